// Stand-in for the MidaLor sign-in SDK's RaveManager: the activity and application that the SDK
// runs in, and its scene views.
package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;

import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.ui.RaveSceneViewManager;

public class RaveManager {
	private final RaveSceneViewManager sceneViewManager = new RaveSceneViewManager();
	Activity currentActivity;
	Context applicationContext;

	public RaveSceneViewManager getSceneViewManager() {
		return sceneViewManager;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public RaveUsersManager getUsersManager() {
		return MidaLor.usersManager;
	}
}
