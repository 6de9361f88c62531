/*
 * Sign-up callback; LoginThirdPartyScene signs in after an "ok" answer.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.SignUpResponse;

public interface SignUpListener extends ResponseListener<SignUpResponse>
{
}
