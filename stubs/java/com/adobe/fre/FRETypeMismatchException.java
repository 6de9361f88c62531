// Stand-in for the AIR runtime's FRETypeMismatchException: a getter asked for another type than
// the object holds.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String message) {
		super(message);
	}
}
