// Stand-in for the Google Maps API v1 MapView (not a View here): a centre, a zoom and a size in pixels, for its Projection.
package com.google.android.maps;

public class MapView {
	final GeoPoint center;
	final int zoom, width, height;

	public MapView(GeoPoint center, int zoom, int width, int height) {
		this.center = center;
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	public Projection getProjection() { return new Projection(this); }
}
