/*
 * Handles the result of the first CAL permission request that checkCrossAppLogin starts. A network
 * failure is passed straight to the wrapped listener. Otherwise the CAL state decides: if
 * permission is still missing, a second dialog lets the user retry through
 * BigFishRequest2Listener, opt out of CAL, or cancel. Each outcome fires a BF_CAL_EVENT_* event
 * before completing the wrapped listener with null.
 */
package co.midalor.bigfishscenepack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;

class BigFishPrompt1Listener
        implements RaveCompletionListener
{
    /**
     * This is the caller's listener. It may be null, so every call to it is guarded.
     */
    private final RaveCompletionListener listener;
    private final Context context;
    /**
     * Label for the positive button, taken from the first prompt so both prompts read the same.
     */
    private final CharSequence okayText;
    public BigFishPrompt1Listener(RaveCompletionListener completionListener, Context context, CharSequence okayText) {
        this.listener = completionListener;
        this.context = context;
        this.okayText = okayText;
    }

    public void onComplete(final RaveException exception) {
        // Only RaveNoNetworkException is forwarded. Any other exception, and null, fall through to
        // the CAL state check and end with onComplete(null), so the caller never sees them.
        if(!(exception instanceof RaveNoNetworkException)) {
            if (RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                BigFishScenePack.fireCALEvent(BigFishScenePack.BF_CAL_EVENT_PERMISSION_REQUEST_1_DENY);

                // Have the user confirm the deny action.
                CharSequence denyExplanation = RaveAssetsContext.getInstance().getString(context, "BFPermissionPrompt2");

                CharSequence denyDontShow = RaveAssetsContext.getInstance().getString(context, "BFDontShowAgain");

                new AlertDialog.Builder(context)
                        .setMessage(denyExplanation)
                        .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                BigFishScenePack.fireCALEvent(BigFishScenePack.BF_CAL_EVENT_PROMPT_2_OKAY);

                                // The wrapped listener moves on to BigFishRequest2Listener, which
                                // completes it after the retry, so this button does not complete
                                // it here.
                                RaveAuthentication.requestCALPermission(new BigFishRequest2Listener(listener));
                            }
                        })
                        .setNegativeButton(denyDontShow, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                BigFishScenePack.fireCALEvent(BigFishScenePack.BF_CAL_EVENT_PROMPT_2_DONTSHOWAGAIN);

                                // Opt out of CAL.
                                RaveAuthentication.setCALOptOut(true);

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling completes the listener without opting out, unlike the
                                // don't-show-again button.
                                BigFishScenePack.fireCALEvent(BigFishScenePack.BF_CAL_EVENT_PROMPT_2_CANCEL);

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .show();
            } else {
                // The user has granted the CAL permission.
                BigFishScenePack.fireCALEvent(BigFishScenePack.BF_CAL_EVENT_PERMISSION_REQUEST_1_GRANT);

                // A permission state other than STATE_NO_PERMISSION counts as granted here.
                if (listener != null) {
                    listener.onComplete(null);
                }
            }
        } else if(listener != null) {
            listener.onComplete(exception);
        }
    }
}
