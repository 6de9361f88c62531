/*
 * Narrows ResponseListener to forgot-password answers and adds no methods.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;

public interface ForgotPasswordListener extends ResponseListener<ForgotPasswordResponse>
{
}
