// Stand-in for the MidaLor sign-in SDK's RaveNoNetworkException: the error of a call that found no
// network.
package co.midalor.sdk;

public class RaveNoNetworkException extends RaveException {
	public RaveNoNetworkException(String message) {
		super(message);
	}
}
