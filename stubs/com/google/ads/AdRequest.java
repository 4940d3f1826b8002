// Stand-in for the Google AdMob SDK AdRequest: keeps the test device ids.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
	final Set<String> testDevices = new LinkedHashSet<String>();

	public AdRequest addTestDevice(String deviceId) {
		testDevices.add(deviceId);
		return this;
	}
}
