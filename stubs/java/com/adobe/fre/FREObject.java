// Stand-in for the AIR runtime's FREObject: an ActionScript value, which is a boolean, int,
// Number, String, an "Object" with named properties, or an array (FREArray).
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {
	final Object value;

	FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** An instance of the named ActionScript class, which holds named properties. */
	public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException {
		// Class name and arguments are ignored, giving an empty property map, where AIR constructs
		// the named class.
		return new FREObject(new LinkedHashMap<String, FREObject>());
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException("not a " + type.getSimpleName() + ": " + this);
		}
		return type.cast(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREWrongThreadException {
		return as(String.class);
	}

	public int getAsInt() throws FRETypeMismatchException, FREWrongThreadException {
		return as(Integer.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREWrongThreadException {
		return as(Boolean.class);
	}

	@SuppressWarnings("unchecked")
	public FREObject getProperty(String name) throws FRETypeMismatchException, FREWrongThreadException {
		// An unset property gives null here, whereas AIR throws FRENoSuchNameException.
		return ((Map<String, FREObject>) as(Map.class)).get(name);
	}

	@SuppressWarnings("unchecked")
	public void setProperty(String name, FREObject propertyValue) throws FRETypeMismatchException, FREWrongThreadException {
		((Map<String, FREObject>) as(Map.class)).put(name, propertyValue);
	}

	@Override
	public String toString() {
		return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
	}
}
