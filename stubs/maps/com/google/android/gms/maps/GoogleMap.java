// Stand-in for Google Maps' GoogleMap: Google Play services and Google's map servers don't run
// here. No tiles and no map data: a plain area in which each marker is an image view of its icon at
// its projected position; see stubs/ in README.md.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Places each marker's image view on every layout pass by projecting its position from the current
 * camera target and zoom, and keeps the info window just above its marker.
 */
public class GoogleMap {
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	final FrameLayout view;
	private final TextView mInfoWindow;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mNextId = 0;
	private Marker mInfoMarker;
	private LatLng mTarget = new LatLng(0, 0);
	private float mZoom = 2;
	private OnMyLocationChangeListener mMyLocationListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private LocationListener mLocationListener;

	GoogleMap(Context context) {
		view = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				placeMarkers();
			}
		};
		view.setBackgroundColor(0xFFAAD3DF);
		mInfoWindow = new TextView(context);
		mInfoWindow.setBackgroundColor(Color.WHITE);
		mInfoWindow.setTextColor(Color.BLACK);
		mInfoWindow.setPadding(12, 8, 12, 8);
		mInfoWindow.setVisibility(View.GONE);
		mInfoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null) {
					mInfoWindowClickListener.onInfoWindowClick(mInfoMarker);
				}
			}
		});
		view.addView(mInfoWindow, wrap());
	}

	private static FrameLayout.LayoutParams wrap() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void placeMarkers() {
		float density = view.getResources().getDisplayMetrics().density;
		Projection projection = getProjection();
		for (Marker marker : mMarkers) {
			double[] p = projection.toView(marker.options.position);
			int w = marker.view.getMeasuredWidth(), h = marker.view.getMeasuredHeight();
			int left = (int) Math.round(p[0] * density - marker.options.anchorU * w);
			int top = (int) Math.round(p[1] * density - marker.options.anchorV * h);
			marker.view.layout(left, top, left + w, top + h);
		}
		if (mInfoMarker != null) {
			int w = mInfoWindow.getMeasuredWidth(), h = mInfoWindow.getMeasuredHeight();
			int left = (mInfoMarker.view.getLeft() + mInfoMarker.view.getRight() - w) / 2;
			mInfoWindow.layout(left, mInfoMarker.view.getTop() - h, left + w, mInfoMarker.view.getTop());
		}
	}

	public final Marker addMarker(MarkerOptions options) {
		ImageView markerView = new ImageView(view.getContext());
		final Marker marker = new Marker("m" + mNextId++, options, markerView, this::showInfoWindow);
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike Google Maps, which by default also moves the camera to the marker when no
				// listener takes the click, this stub only shows the info window.
				if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
			}
		});
		mMarkers.add(marker);
		// Below the info window, which stays the last child.
		view.addView(markerView, 0, wrap());
		return marker;
	}

	/** One info window at a time, over its marker: the title, and the snippet under it. */
	private void showInfoWindow(Marker marker) {
		if (marker.options.title == null) {
			return;
		}
		mInfoMarker = marker;
		mInfoWindow.setText(marker.options.snippet == null ? marker.options.title
				: marker.options.title + "\n" + marker.options.snippet);
		mInfoWindow.setVisibility(View.VISIBLE);
		view.requestLayout();
	}

	public final void clear() {
		for (Marker marker : mMarkers) {
			view.removeView(marker.view);
		}
		mMarkers.clear();
		mInfoMarker = null;
		mInfoWindow.setVisibility(View.GONE);
	}

	public final void animateCamera(CameraUpdate update) {
		animateCamera(update, null);
	}

	/**
	 * The camera jumps to the new target at once and onFinish is posted to the main looper,
	 * whereas Google Maps animates first; this stub never calls onCancel.
	 */
	public final void animateCamera(CameraUpdate update, final CancelableCallback callback) {
		mTarget = update.target;
		mZoom = update.zoom;
		view.requestLayout();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	public final Projection getProjection() {
		float density = view.getResources().getDisplayMetrics().density;
		return new Projection(mTarget, mZoom, view.getWidth() / density, view.getHeight() / density);
	}

	/** Listens to the GPS provider and hands each fix to the OnMyLocationChangeListener. */
	public final void setMyLocationEnabled(boolean enabled) {
		// This stub only listens for GPS fixes; unlike Google Maps, it draws no my-location dot or
		// button.
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (enabled && mLocationListener == null) {
			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (mMyLocationListener != null) {
						mMyLocationListener.onMyLocationChange(location);
					}
				}
			};
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		} else if (!enabled && mLocationListener != null) {
			manager.removeUpdates(mLocationListener);
			mLocationListener = null;
		}
	}

	public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mMyLocationListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}
}
