// Stand-in for the MidaLor sign-in SDK's RaveLoginStatusListener: told each login and logout.
package co.midalor.sdk.login;

import co.midalor.sdk.RaveException;

public interface RaveLoginStatusListener {
	enum RaveLoginStatus { LOGGED_IN, LOGGED_OUT }

	void onLoginStatusChanged(RaveLoginStatus status, RaveException exception);
}
