// Stand-in for the social network SDK's AccessToken: a token that the network granted, and the user
// it was granted to; the current one is the SDK's login.
package com.facebook;

public class AccessToken {
	private static AccessToken current;
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
