/*
 * Handles the result of the second CAL permission request, made after the user confirmed the
 * second prompt. Without network it forwards the exception; otherwise it fires a grant or deny
 * event, opts out of CAL on denial, and completes the wrapped listener with null.
 */
package co.midalor.bigfishscenepack;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;

class BigFishRequest2Listener
        implements RaveCompletionListener
{
    private final RaveCompletionListener listener;
    public BigFishRequest2Listener(RaveCompletionListener completionListener) {
        listener = completionListener;
    }

    public void onComplete(final RaveException exception) {
        if(!(exception instanceof RaveNoNetworkException)) {
            if (RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                BigFishScenePack.fireCALEvent(BigFishScenePack.BF_CAL_EVENT_PERMISSION_REQUEST_2_DENY);

                RaveAuthentication.setCALOptOut(true);
            } else {
                BigFishScenePack.fireCALEvent(BigFishScenePack.BF_CAL_EVENT_PERMISSION_REQUEST_2_GRANT);
            }

            // The listener gets null whether permission was granted or denied; callers read the
            // CAL state for the outcome.
            if (listener != null) {
                listener.onComplete(null);
            }
        } else if(listener != null) {
            listener.onComplete(exception);
        }
    }
}
