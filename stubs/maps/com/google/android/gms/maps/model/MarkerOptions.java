// Stand-in for Google Maps' MarkerOptions (Google Play services can't run here); see stubs/ in README.md.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	// Read by the map that draws the marker.
	public LatLng position;
	public String title;
	public String snippet;
	public BitmapDescriptor icon;
	public float anchorU = 0.5f;
	public float anchorV = 1f;

	public MarkerOptions position(LatLng latlng) {
		position = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	/** Markers of this stand-in are never dragged. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
