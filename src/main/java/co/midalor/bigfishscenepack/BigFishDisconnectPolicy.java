/*
 * Decides what happens when the user disconnects one connect plugin, using the connected types
 * from BigFishScenePack.getConnectedTypes. When the plugin being removed is the user's only
 * connection, the disconnect becomes a full log out, or is blocked with an error if the user has
 * no email. Every path calls finishDisconnectHandling exactly once, and passes false whenever that
 * last connection is involved.
 */
package co.midalor.bigfishscenepack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.SceneContextView;

import java.util.List;

public class BigFishDisconnectPolicy implements RaveAuthenticationManager.RaveDisconnectPolicy {
    private final Context context;

    public BigFishDisconnectPolicy(Context context) {
        this.context = context;
    }

    @Override
    public void onDisconnect(String connectPluginKey, RaveAuthenticationManager.RaveDisconnectResolutionCallback disconnectResolutionCallback) {
        List<String> connectedTypes = BigFishScenePack.getConnectedTypes();

        // Only a single connected type equal to the key is special. With [Facebook] and key
        // Facebook this branch runs; with [Facebook, Twitter], or a key not in the list, the else
        // branch runs.
        if (connectedTypes.size() == 1 && connectedTypes.contains(connectPluginKey)) {
            RaveUser currentUser = MidaLor.getCurrentUser();
            if (currentUser.getEmail() == null) {
                // Must have an email address to log out.
                SceneContextView sceneView = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
                RaveSceneContext scene = null;
                if (sceneView != null) {
                    scene = sceneView.getSceneContext();
                    // A ModalWindowScene on top shows the error itself, and the return skips the
                    // Android dialog below so the message is not shown twice.
                    if (scene instanceof ModalWindowScene) {
                        ((ModalWindowScene)scene).showErrorAlertDialog("RSDisconnectNoEmail");
                        disconnectResolutionCallback.finishDisconnectHandling(false, null);
                        return;
                    }
                }
                // This is the fallback when there is no top view or it is not a ModalWindowScene,
                // and it uses the context given to the constructor.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                alertDialog.setMessage(RaveAssetsContext.getInstance().getString(context, "RSDisconnectNoEmail"));

                alertDialog.setPositiveButton(RaveAssetsContext.getInstance().getString(context, "Ok"), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }); // Cancel flow; don't log out.
                AlertDialog appError = alertDialog.create();
                appError.show();

                // This runs right after show, without waiting for the Ok tap.
                disconnectResolutionCallback.finishDisconnectHandling(false, null);
            } else {
                // Log out.
                MidaLor.logOut();
                disconnectResolutionCallback.finishDisconnectHandling(false, null);
            }
        } else {
            // This is true while any connected type remains and false for an empty list; for
            // example, two types that include the key give true.
            disconnectResolutionCallback.finishDisconnectHandling(connectedTypes.size() > 0, null);
        }
    }
}
