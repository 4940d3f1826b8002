// Stand-in for the Google Maps Android API v2 BitmapDescriptor: holds the drawable id, loads no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }
}
