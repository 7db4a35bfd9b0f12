// Stand-in for Google Maps' SupportMapFragment: Google Play services and Google's map servers
// don't run here, so the map is a plain area that shows the markers; see stubs/ in README.md.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap = new GoogleMap(inflater.getContext());
		return mMap.view;
	}

	/** The map, once the fragment's view exists; null before. */
	public GoogleMap getMap() {
		return mMap;
	}
}
