/*
 * Stand-in for the ad service's request, which no registry here serves: it carries nothing,
 * since the stand-in AdView serves no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
