package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SusiResponse;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.net.SocketTimeoutException;

/**
 * Signs in to an existing account with email and password, then logs in through the "BigFish"
 * plugin. A refusal is shown in the scene, which stays open.
 */
public class RaveLoginScene extends ModalWindowScene {
    protected EditText email;
    protected EditText password;

    public RaveLoginScene(Activity activity) {
        super(activity);
    }

    @Override
    protected void buildContent(LinearLayout content) {
        addText(content, getString("BFSignInTitle"));
        addFields(content);
        addButton(content, "signIn", "Sign in", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(email.getText().toString(), password.getText().toString(), false);
            }
        });
    }

    protected void addFields(LinearLayout content) {
        email = addField(content, "email", "Email", false);
        password = addField(content, "password", "Password", true);
    }

    /** Signs in, hands the account to the "BigFish" plugin and logs in through it. */
    protected void signIn(final String email, String password, final boolean optIn) {
        MidaLor.getProgress().show();
        SusiAPI.getInstance().signIn(email, password, new SignInListener() {
            @Override
            public void onResponse(SignInResponse response, SocketTimeoutException exception) {
                if (!isOk(response, exception)) {
                    return;
                }
                ((BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish")).setSignIn(response);
                MidaLor.loginWith("BigFish", new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        MidaLor.getProgress().dismiss();
                        if (exception != null) {
                            showErrorAlertDialog(exception.getMessage());
                        } else {
                            complete(RaveCallbackResult.RESULT_SUCCESSFUL, new BigFishSignUpData(email, optIn), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * True for an "ok" answer. Otherwise dismisses the progress and shows the service's message,
     * or the timeout's key, or "BFServerUnavailableStr" when no answer came.
     */
    protected boolean isOk(SusiResponse response, SocketTimeoutException exception) {
        if (response != null && "ok".equals(response.getStatus())) {
            return true;
        }
        MidaLor.getProgress().dismiss();
        showErrorAlertDialog(response != null && response.getMessage() != null ? response.getMessage() : exception != null ? exception.getMessage() : "BFServerUnavailableStr");
        return false;
    }
}
