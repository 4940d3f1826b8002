// Stand-in for the Google Maps Android API v2 CameraUpdateFactory: works out the target camera; for bounds, a Web-Mercator fit at 256-px tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private static final float MIN_ZOOM = 0, MAX_ZOOM = 21;

	private CameraUpdateFactory() {}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}

	/** Centre of the bounds, and the largest zoom at which they fit in (width-2*padding) x (height-2*padding) px. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		double dLon = ne.longitude - sw.longitude;
		if (dLon < 0) dLon += 360;                         // crosses the antimeridian
		double lon = sw.longitude + dLon / 2;
		if (lon > 180) lon -= 360;
		// Rounded to 1e-9 degrees so that, say, 40.0 and 40.01 give 40.005 and not 40.004999999999995.
		LatLng centre = new LatLng(Math.rint((sw.latitude + ne.latitude) / 2 * 1E9) / 1E9, Math.rint(lon * 1E9) / 1E9);
		// Extent as fractions of the world square, which is 256 * 2^zoom px wide.
		double fx = dLon / 360, fy = Math.abs(mercatorY(ne.latitude) - mercatorY(sw.latitude));
		double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
		double zx = fx > 0 ? log2(w / (256 * fx)) : MAX_ZOOM;
		double zy = fy > 0 ? log2(h / (256 * fy)) : MAX_ZOOM;
		float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
		return new CameraUpdate(new CameraPosition(centre, zoom, 0, 0));
	}

	/** Web-Mercator y as a fraction of the world height, 0 at the top. */
	private static double mercatorY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	private static double log2(double v) { return Math.log(v) / Math.log(2); }
}
