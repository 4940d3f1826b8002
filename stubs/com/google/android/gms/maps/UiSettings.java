// Stand-in for the Google Maps Android API v2 UiSettings: keeps the two switches the app sets and logs them, draws nothing.
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings {
	private boolean compass, myLocationButton;

	UiSettings() {}

	public void setCompassEnabled(boolean on) {
		compass = on;
		Log.i(GoogleMap.LOG_TAG, "compass " + on);
	}

	public void setMyLocationButtonEnabled(boolean on) {
		myLocationButton = on;
		Log.i(GoogleMap.LOG_TAG, "my location button " + on);
	}
}
