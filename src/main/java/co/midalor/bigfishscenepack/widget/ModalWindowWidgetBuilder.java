/*
 * Builds a vertical, white, round-cornered frame whose first child is a close button and whose
 * second is an empty vertical layout. Scenes find the two children by their tags "close" and
 * "content", so those tag strings and the child order must stay as they are.
 */
package co.midalor.bigfishscenepack.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.ui.RaveViewBuilder;

/**
 * The "modal-window-widget": a framed window with a close button (tag "close") above an empty
 * content area (tag "content") that the scene fills.
 */
public class ModalWindowWidgetBuilder implements RaveViewBuilder {
    @Override
    public View build(Context context) {
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        // setPadding and setCornerRadius take raw pixels, so 24 and 16 are pixel values, not
        // density-independent units.
        frame.setPadding(24, 24, 24, 24);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(16);
        frame.setBackground(background);

        Button close = new Button(context);
        close.setTag("close");
        // The label is the localized string for the "Close" key, looked up through the shared
        // assets context.
        close.setText(RaveAssetsContext.getInstance().getString(context, "Close"));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // END gravity on this child's layout params moves only the button to the trailing side;
        // the content area below keeps start alignment.
        closeParams.gravity = Gravity.END;
        frame.addView(close, closeParams);

        LinearLayout content = new LinearLayout(context);
        content.setTag("content");
        content.setOrientation(LinearLayout.VERTICAL);
        frame.addView(content);
        return frame;
    }
}
