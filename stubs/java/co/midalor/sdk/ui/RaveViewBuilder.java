// Stand-in for the MidaLor sign-in SDK's RaveViewBuilder: builds the view of a custom scene tag.
package co.midalor.sdk.ui;

import android.content.Context;
import android.view.View;

public interface RaveViewBuilder {
	View build(Context context);
}
