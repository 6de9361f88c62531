package co.midalor.bigfishscenepack.widget;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import co.midalor.sdk.ui.RaveViewBuilder;

/**
 * The "switch" tag: an on/off switch, off at first.
 */
public class SwitchWidgetBuilder implements RaveViewBuilder {
    @Override
    public View build(Context context) {
        return new Switch(context);
    }
}
