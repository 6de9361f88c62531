// Stand-in for the social network SDK's CallbackManager: what routes a dialog's outcome to its
// callback (the stand-in's dialogs call back directly).
package com.facebook;

public interface CallbackManager {
	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
			};
		}
	}
}
