/*
 * Sign-in callback; RaveLoginScene passes an "ok" answer on to the plugin.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.SignInResponse;

public interface SignInListener extends ResponseListener<SignInResponse>
{
}
