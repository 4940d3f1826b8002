// Stand-in for the Google Maps Android API v2 LatLng: an immutable value, printed as "lat,lon".
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() { return latitude + "," + longitude; }
}
