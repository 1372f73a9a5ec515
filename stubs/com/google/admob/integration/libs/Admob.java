// Stand-in for the ad service's interstitials: it shows no ad and calls no network.
package com.google.admob.integration.libs;

public class Admob {

	private static final Admob INSTANCE = new Admob();

	public static Admob get() {
		return INSTANCE;
	}

	public void skShowInterstitial() {
	}
}
