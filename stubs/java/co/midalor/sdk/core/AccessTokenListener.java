// Stand-in for the MidaLor sign-in SDK's AccessTokenListener: receives the session's access token.
package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

public interface AccessTokenListener {
	void onComplete(String accessToken, RaveException exception);
}
