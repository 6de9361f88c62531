/*
 * initializeProgressDialog registers one instance with MidaLor. show and dismiss both check the
 * held dialog, so repeated shows keep a single dialog and repeated dismisses do nothing. The
 * context is static and shared by all instances: initialization sets it and setContext can replace
 * it later.
 */
package co.midalor.bigfishscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.ui.RaveProgress;
import co.midalor.sdk.ui.RaveViewBuilder;

/**
 * The SDK's progress indicator: a dialog holding the "progress-widget" view, shown over the
 * activity given to setContext (or the SDK's current activity while the context is not one).
 */
public class BigFishProgressDialog implements RaveProgress {
    /**
     * Read at each show that creates a dialog, so a setContext call affects only the next dialog
     * built.
     */
    private static Context context;
    private Dialog dialog;

    public static void initializeProgressDialog(Context context) {
        BigFishProgressDialog.context = context;
        MidaLor.setProgress(new BigFishProgressDialog());
    }

    public static void setContext(Context context) {
        BigFishProgressDialog.context = context;
    }

    @Override
    public void show() {
        // When the stored context is null or not an Activity, this falls back to the SDK's current
        // activity. With neither available, show does nothing.
        Context activity = context instanceof Activity ? context : MidaLor.getManager().getCurrentActivity();
        if (dialog == null && activity != null) {
            dialog = new Dialog(activity);
            // Not cancelable, so the back key cannot close it and only dismiss removes it.
            dialog.setCancelable(false);
            dialog.setContentView(MidaLor.buildCustomView(activity, "progress-widget"));
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that the next show builds a fresh dialog, possibly over a different
            // activity.
            dialog = null;
        }
    }

    /** The "progress-widget": a spinner above a "Loading..." text. */
    public static class Builder implements RaveViewBuilder {
        @Override
        public View build(Context context) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // setPadding takes raw pixels, so this padding is 32 px on each side and is not scaled
            // for screen density.
            layout.setPadding(32, 32, 32, 32);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(RaveAssetsContext.getInstance().getString(context, "Loading..."));
            layout.addView(text);
            return layout;
        }
    }
}
