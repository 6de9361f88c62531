/*
 * Reuses the sign-in scene's email and password fields and adds a newsletter switch and a
 * create-account button. The click reads the fields at that moment and carries the switch state
 * through sign-up into signIn. There it ends up in the BigFishSignUpData that the listener
 * receives.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.sdk.MidaLor;

import java.net.SocketTimeoutException;

/**
 * Creates an account with email, password and the newsletter choice, then signs in to it and
 * logs in through the "BigFish" plugin.
 */
public class LoginThirdPartyScene extends RaveLoginScene {
    private CompoundButton optIn;

    public LoginThirdPartyScene(Activity activity) {
        super(activity);
    }

    @Override
    protected void buildContent(LinearLayout content) {
        addText(content, getString("BFCreateAccountTitle"));
        addFields(content);
        // The SDK's custom view builder registered as "switch" must return a CompoundButton for
        // this cast to hold. The "optIn" tag lets a host find it and tap it.
        optIn = (CompoundButton) MidaLor.buildCustomView(activity, "switch");
        optIn.setTag("optIn");
        optIn.setText(getString("BFNewsletterOptIn"));
        content.addView(optIn);
        addButton(content, "createAccount", "Create account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount(email.getText().toString(), password.getText().toString(), optIn.isChecked());
            }
        });
    }

    /**
     * The progress shown here stays up into signIn, where isOk or the login listener dismisses it.
     * A refused or missing sign-up answer stops at isOk, which has already dismissed the progress
     * and shown the alert.
     */
    private void createAccount(final String email, final String password, final boolean optIn) {
        MidaLor.getProgress().show();
        SusiAPI.getInstance().signUp(email, password, optIn, new SignUpListener() {
            @Override
            public void onResponse(SignUpResponse response, SocketTimeoutException exception) {
                if (isOk(response, exception)) {
                    signIn(email, password, optIn);
                }
            }
        });
    }
}
