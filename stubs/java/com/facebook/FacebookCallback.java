// Stand-in for the social network SDK's FacebookCallback: how a dialog ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
