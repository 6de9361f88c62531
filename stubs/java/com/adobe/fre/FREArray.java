// Stand-in for the AIR runtime's FREArray: an ActionScript Array of FREObjects.
package com.adobe.fre;

import java.util.Arrays;

public class FREArray extends FREObject {
	private FREArray(int length) {
		super(new FREObject[length]);
	}

	/**
	 * Never throws FREWrongThreadException, whatever the calling thread, unlike AIR.
	 */
	public static FREArray newArray(int numElements) throws FREWrongThreadException {
		return new FREArray(numElements);
	}

	private FREObject[] elements() {
		return (FREObject[]) value;
	}

	public long getLength() throws FREWrongThreadException {
		return elements().length;
	}

	public FREObject getObjectAt(long index) throws FREWrongThreadException {
		return elements()[(int) index];
	}

	public void setObjectAt(long index, FREObject element) throws FREWrongThreadException {
		elements()[(int) index] = element;
	}

	@Override
	public String toString() {
		return Arrays.toString(elements());
	}
}
