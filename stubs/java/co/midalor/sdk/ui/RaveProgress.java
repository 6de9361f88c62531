// Stand-in for the MidaLor sign-in SDK's RaveProgress: the progress indicator that the app installs.
package co.midalor.sdk.ui;

public interface RaveProgress {
	void show();

	void dismiss();
}
