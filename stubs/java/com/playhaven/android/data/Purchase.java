// Stand-in for the placements ad service SDK's Purchase: the result a tracked purchase carries.
package com.playhaven.android.data;

public class Purchase {
	public enum Result {
		Bought
	}
}
