/*
 * Each build returns a new badge: white bold text centred on a red oval drawable.
 */
package co.midalor.bigfishscenepack.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import co.midalor.sdk.ui.RaveViewBuilder;

/**
 * The "messages-badge-widget": a small red round label for a count, hidden until it is given one.
 */
public class MessagesBadgeWidgetBuilder implements RaveViewBuilder {
    @Override
    public View build(Context context) {
        TextView badge = new TextView(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        badge.setBackground(background);
        badge.setTextColor(Color.WHITE);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setGravity(Gravity.CENTER);
        // With a minimum of 40 by 40 px, a one-digit count stays a circle. Longer text widens the
        // bounds, and the oval stretches to fill them.
        badge.setMinWidth(40);
        badge.setMinHeight(40);
        // GONE, so the badge takes no layout space until it is made visible.
        badge.setVisibility(View.GONE);
        return badge;
    }
}
