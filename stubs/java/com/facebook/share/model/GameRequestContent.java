// Stand-in for the social network SDK's GameRequestContent: a game request's message and recipients.
package com.facebook.share.model;

import java.util.List;

/**
 * Carries only a message and recipients, while the SDK's class also has a title, data and filters.
 */
public class GameRequestContent {
	private final String message;
	private final List<String> recipients;

	private GameRequestContent(Builder builder) {
		message = builder.message;
		recipients = builder.recipients;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	@Override
	public String toString() {
		return "GameRequestContent{message=" + message + ", recipients=" + recipients + "}";
	}

	public static class Builder {
		private String message;
		private List<String> recipients;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
