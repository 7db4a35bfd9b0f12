// Stand-in for Google Maps' Projection (Google Play services can't run here); see stubs/ in README.md.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator with 256 dp tiles: at zoom z the world is 256 * 2^z dp wide. Points are in dp from
 * the world's top left corner.
 */
public final class Projection {
	private final LatLng mTarget;
	private final double mWorld;
	private final double mWidthDp, mHeightDp;

	Projection(LatLng target, float zoom, double widthDp, double heightDp) {
		mTarget = target;
		mWorld = 256 * Math.pow(2, zoom);
		mWidthDp = widthDp;
		mHeightDp = heightDp;
	}

	double x(LatLng latLng) {
		return (latLng.longitude + 180) / 360 * mWorld;
	}

	double y(LatLng latLng) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorld;
	}

	/** Offset in dp of a point from the view's top left corner; the camera target is the middle. */
	double[] toView(LatLng latLng) {
		return new double[] { x(latLng) - x(mTarget) + mWidthDp / 2, y(latLng) - y(mTarget) + mHeightDp / 2 };
	}

	private LatLng fromWorld(double x, double y) {
		x = Math.max(0, Math.min(mWorld, x));
		y = Math.max(0, Math.min(mWorld, y));
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorld))));
		return new LatLng(lat, x / mWorld * 360 - 180);
	}

	/**
	 * Google Maps' Projection also has toScreenLocation and fromScreenLocation, but here only this
	 * is public.
	 */
	public VisibleRegion getVisibleRegion() {
		double cx = x(mTarget), cy = y(mTarget);
		return new VisibleRegion(new LatLngBounds(fromWorld(cx - mWidthDp / 2, cy + mHeightDp / 2),
				fromWorld(cx + mWidthDp / 2, cy - mHeightDp / 2)));
	}
}
