// Stand-in for the AIR runtime's FREContext: the host that loads the extension hands it its
// activity and takes the status events that it dispatches.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	/** The host's side of dispatchStatusEventAsync. */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Called by the host once it has created the context. */
	public void attach(Activity activity, StatusEventListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (listener != null) {
			listener.onStatusEvent(code, level);
		}
	}
}
