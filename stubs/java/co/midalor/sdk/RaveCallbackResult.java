// Stand-in for the MidaLor sign-in SDK's RaveCallbackResult: how a scene ended.
package co.midalor.sdk;

public enum RaveCallbackResult {
	RESULT_SUCCESSFUL, RESULT_CANCELED, RESULT_ERROR
}
