// Stand-in for the MidaLor sign-in SDK's SceneContextView: the view that holds a scene.
package co.midalor.sdk.ui;

import android.content.Context;
import android.widget.FrameLayout;

import co.midalor.sdk.RaveSceneContext;

public class SceneContextView extends FrameLayout {
	private final RaveSceneContext sceneContext;

	public SceneContextView(Context context, RaveSceneContext sceneContext) {
		super(context);
		this.sceneContext = sceneContext;
	}

	public RaveSceneContext getSceneContext() {
		return sceneContext;
	}
}
