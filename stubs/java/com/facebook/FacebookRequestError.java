// Stand-in for the social network SDK's FacebookRequestError: why a Graph request failed.
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorUserMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + message + "}";
	}
}
