// Stand-in for the Google Maps Android API v2 Marker: keeps position and icon, printed as "marker lat,lon icon resId"; draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}

	@Override
	public String toString() { return "marker " + position + " icon " + (icon == null ? "default" : icon.resourceId); }
}
