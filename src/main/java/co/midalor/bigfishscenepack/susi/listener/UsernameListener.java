/*
 * ResponseListener typed to username answers, and it declares nothing further.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.UsernameResponse;

public interface UsernameListener extends ResponseListener<UsernameResponse>
{
}
