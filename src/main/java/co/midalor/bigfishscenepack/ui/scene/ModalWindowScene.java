package co.midalor.bigfishscenepack.ui.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.SceneContextView;

/**
 * A scene shown as a modal window (a dialog in the "modal-window-widget" frame) over the
 * activity. While shown it is a scene view of the SDK's scene view manager. The listener is
 * completed once: by complete(), or with RESULT_CANCELED when the window is closed first.
 */
public abstract class ModalWindowScene implements RaveSceneContext {
    protected final Activity activity;
    private BigFishSignUpListener listener;
    private Dialog dialog;
    private SceneContextView sceneView;
    private LinearLayout content;
    private boolean completed;

    public ModalWindowScene(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BigFishSignUpListener listener) {
        this.listener = listener;
    }

    /** Fills the window's content area. */
    protected abstract void buildContent(LinearLayout content);

    public void show() {
        View window = MidaLor.buildCustomView(activity, "modal-window-widget");
        content = (LinearLayout) window.findViewWithTag("content");
        buildContent(content);
        window.findViewWithTag("close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        sceneView = new SceneContextView(activity, this);
        sceneView.addView(window);
        dialog = new Dialog(activity);
        dialog.setContentView(sceneView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                MidaLor.getManager().getSceneViewManager().removeSceneView(sceneView);
                completeOnce(RaveCallbackResult.RESULT_CANCELED, null, null);
            }
        });
        MidaLor.getManager().getSceneViewManager().addSceneView(sceneView);
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }

    /** Completes the listener and closes the window. */
    protected void complete(RaveCallbackResult result, BigFishSignUpData data, RaveException exception) {
        completeOnce(result, data, exception);
        close();
    }

    private void completeOnce(RaveCallbackResult result, BigFishSignUpData data, RaveException exception) {
        if (!completed) {
            completed = true;
            if (listener != null) {
                listener.onSceneComplete(result, data, exception);
            }
        }
    }

    /** Rebuilds the content area, e.g. after what it shows has changed. */
    protected void refresh() {
        content.removeAllViews();
        buildContent(content);
    }

    /** An alert over the scene with the localized text of key (a text that is no key shows as is). */
    public void showErrorAlertDialog(String key) {
        new AlertDialog.Builder(activity)
                .setMessage(getString(key))
                .setPositiveButton(getString("Ok"), null)
                .show();
    }

    protected String getString(String key) {
        return RaveAssetsContext.getInstance().getString(activity, key);
    }

    protected TextView addText(ViewGroup parent, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    /** A text field tagged tag, with the localized hint of key. */
    protected EditText addField(ViewGroup parent, String tag, String key, boolean password) {
        EditText field = new EditText(activity);
        field.setTag(tag);
        field.setHint(getString(key));
        field.setInputType(InputType.TYPE_CLASS_TEXT | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        parent.addView(field);
        return field;
    }

    protected Button addButton(ViewGroup parent, String tag, String key, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setTag(tag);
        button.setText(getString(key));
        button.setOnClickListener(onClick);
        parent.addView(button);
        return button;
    }
}
