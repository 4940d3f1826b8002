// Stand-in for the Google Maps Android API v2 LatLngBounds: an immutable pair of corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest, northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
