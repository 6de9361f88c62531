// Stand-in for the MidaLor sign-in SDK's RaveCompletionListener: completes a call, null when it
// succeeded.
package co.midalor.sdk;

public interface RaveCompletionListener {
	void onComplete(RaveException exception);
}
