// Stand-in for Google Maps' VisibleRegion (Google Play services can't run here); see stubs/ in README.md.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	/**
	 * Only the bounds, whereas Google Maps' VisibleRegion also gives the four corner points.
	 */
	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
