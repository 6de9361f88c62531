// Stand-in for the AIR runtime's FREExtension: the class that the runtime loads for an extension.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
