/*
 * Stand-in for the ad service's request settings: no ads are requested, so the settings that
 * Main chains onto it are taken and dropped.
 */
package com.google.ads;

public class AdSenseSpec {

	public enum AdType { TEXT_IMAGE }

	public AdSenseSpec(String clientId) {
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		return this;
	}

	public AdSenseSpec setWebEquivalentUrl(String url) {
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean enabled) {
		return this;
	}
}
