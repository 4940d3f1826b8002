// Stand-in for the Google Maps Android API v2 GoogleMap: keeps camera, markers and lines, logs each change under tag "GoogleMap", draws nothing.
package com.google.android.gms.maps;

import android.util.Log;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final String LOG_TAG = "GoogleMap";
	public static final int MAP_TYPE_SATELLITE = 2;

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private int mapType = 1;

	GoogleMap() {}

	public void setMapType(int type) {
		mapType = type;
		Log.i(LOG_TAG, "map type " + type);
	}

	public UiSettings getUiSettings() { return uiSettings; }

	/** Moves at once (no animation) and logs e.g. "camera 40.0,-3.0 zoom 18.0". */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		Log.i(LOG_TAG, "camera " + camera.target + " zoom " + camera.zoom
				+ (camera.tilt != 0 || camera.bearing != 0 ? " tilt " + camera.tilt + " bearing " + camera.bearing : ""));
	}

	public CameraPosition getCameraPosition() { return camera; }

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		Log.i(LOG_TAG, m.toString());
		return m;
	}

	/** The line is logged by Polyline.setPoints, which the app calls right after. */
	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		return p;
	}
}
