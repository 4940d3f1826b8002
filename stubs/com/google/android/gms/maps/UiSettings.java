// Stand-in for the Google Maps Android API v2 UiSettings: logs the two switches the app sets, draws nothing.
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings {
	UiSettings() {}

	public void setCompassEnabled(boolean on) {
		Log.i(GoogleMap.LOG_TAG, "compass " + on);
	}

	public void setMyLocationButtonEnabled(boolean on) {
		Log.i(GoogleMap.LOG_TAG, "my location button " + on);
	}
}
