// Stand-in for Google Maps' Marker (Google Play services can't run here); see stubs/ in README.md.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

import java.util.function.Consumer;

/** One marker on the map: an image view of its icon, placed by the map at its position. */
public final class Marker {
	private final String mId;
	private final Consumer<Marker> mInfoWindow;
	public final MarkerOptions options;
	public final ImageView view;

	public Marker(String id, MarkerOptions options, ImageView view, Consumer<Marker> infoWindow) {
		mId = id;
		this.options = options;
		this.view = view;
		mInfoWindow = infoWindow;
		if (options.icon != null) {
			options.icon.showIn(view);
		}
	}

	public String getId() {
		return mId;
	}

	public void showInfoWindow() {
		mInfoWindow.accept(this);
	}
}
