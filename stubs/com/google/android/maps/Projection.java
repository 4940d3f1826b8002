// Stand-in for the Google Maps API v1 Projection: Web-Mercator (256-px tiles) around the MapView's centre, which lands mid-view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView view;

	Projection(MapView view) { this.view = view; }

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		double world = 256 * Math.pow(2, view.zoom);
		out.x = (int) Math.round((x(in) - x(view.center)) * world) + view.width / 2;
		out.y = (int) Math.round((y(in) - y(view.center)) * world) + view.height / 2;
		return out;
	}

	private static double x(GeoPoint p) { return (p.getLongitudeE6() / 1E6 + 180) / 360; }

	private static double y(GeoPoint p) {
		double s = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
