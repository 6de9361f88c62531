// Stand-in for the MidaLor sign-in SDK's RaveLocale: the language and region the SDK runs in.
package co.midalor.sdk.core;

import java.util.Locale;

public class RaveLocale {
	private final Locale locale;

	public RaveLocale(Locale locale) {
		this.locale = locale;
	}

	public String getLanguage() {
		return locale.getLanguage();
	}

	public String getRegion() {
		return locale.getCountry();
	}
}
