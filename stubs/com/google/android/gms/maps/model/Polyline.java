// Stand-in for the Google Maps Android API v2 Polyline: keeps colour and points, logs them under tag "GoogleMap" on setPoints; draws nothing.
package com.google.android.gms.maps.model;

import android.util.Log;
import com.google.android.gms.maps.GoogleMap;
import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final int color;
	private List<LatLng> points = new ArrayList<LatLng>();

	public Polyline(PolylineOptions options) { color = options.color; }

	/** Logs e.g. "polyline color -16711681 points [40.0,-3.0; 40.001,-3.0]". */
	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		StringBuilder sb = new StringBuilder("polyline color ").append(color).append(" points [");
		for (int i = 0; i < this.points.size(); i++) sb.append(i == 0 ? "" : "; ").append(this.points.get(i));
		Log.i(GoogleMap.LOG_TAG, sb.append(']').toString());
	}
}
