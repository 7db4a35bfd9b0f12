// Stand-in for Google Maps' BitmapDescriptor (Google Play services can't run here); see stubs/ in README.md.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** A marker image: a bitmap, or a drawable resource. */
public final class BitmapDescriptor {
	private final Bitmap mBitmap;
	private final int mResId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		mBitmap = bitmap;
		mResId = resId;
	}

	void showIn(ImageView view) {
		if (mBitmap != null) {
			view.setImageBitmap(mBitmap);
		} else {
			view.setImageResource(mResId);
		}
	}
}
