// Stand-in for the MidaLor sign-in SDK's RaveSceneViewManager: the scene views shown, in the order
// they were added.
package co.midalor.sdk.ui;

import java.util.ArrayList;
import java.util.List;

public class RaveSceneViewManager {
	private final List<SceneContextView> views = new ArrayList<SceneContextView>();

	public void addSceneView(SceneContextView view) {
		views.add(view);
	}

	public void removeSceneView(SceneContextView view) {
		views.remove(view);
	}

	public SceneContextView getTopNonDialogView() {
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}
}
