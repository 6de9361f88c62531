// Stand-in for the MidaLor sign-in SDK's RaveException: the error that its calls complete with.
package co.midalor.sdk;

public class RaveException extends Exception {
	public RaveException(String message) {
		super(message);
	}
}
