// Stand-in for the Google Maps Android API v2 PolylineOptions: fluent colour.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
	int color = 0xff000000;

	public PolylineOptions color(int color) { this.color = color; return this; }
}
