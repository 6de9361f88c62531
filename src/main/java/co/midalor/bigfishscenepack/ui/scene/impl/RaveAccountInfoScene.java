/*
 * Builds its content from MidaLor's current user each time buildContent runs, so the refresh after
 * a disconnect redraws the list of connected types. With no current user, only the title shows.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import co.midalor.bigfishscenepack.BigFishDisconnectPolicy;
import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveUser;

/**
 * Shows the current user's name, email and connected types, each with a Disconnect that goes
 * through BigFishDisconnectPolicy. Closing completes the listener.
 */
public class RaveAccountInfoScene extends ModalWindowScene {
    public RaveAccountInfoScene(Activity activity) {
        super(activity);
    }

    @Override
    protected void buildContent(LinearLayout content) {
        addText(content, getString("BFAccountTitle"));
        RaveUser user = MidaLor.getCurrentUser();
        if (user == null) {
            return;
        }
        addText(content, user.getDisplayName()).setTag("name");
        addText(content, user.getEmail()).setTag("email");
        // Each row's button is tagged "disconnect:" plus the type, so a host can tap one
        // connection by its tag. The final type is captured for the click.
        for (final String type : BigFishScenePack.getConnectedTypes()) {
            LinearLayout row = new LinearLayout(activity);
            addText(row, type);
            addButton(row, "disconnect:" + type, "Disconnect", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disconnect(type);
                }
            });
            content.addView(row);
        }
    }

    /**
     * The content is rebuilt whether the disconnect succeeds or fails, so the list shows whatever
     * getConnectedTypes then returns. A failure also shows its message as an alert under the
     * rebuilt content.
     */
    private void disconnect(String type) {
        MidaLor.authenticationManager.disconnectFrom(type, new BigFishDisconnectPolicy(activity), new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                if (exception != null) {
                    showErrorAlertDialog(exception.getMessage());
                }
                refresh();
            }
        });
    }
}
