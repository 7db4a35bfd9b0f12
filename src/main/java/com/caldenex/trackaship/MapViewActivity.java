/*
 * Shows ships on a map for whatever area is currently visible. The refresh button runs
 * TaskTrackShips: it builds a query from the visible bounds, downloads XML off the UI thread,
 * parses marker and ship_area_info elements into two lists, and then refreshMap clears and redraws
 * everything. A search result is stored in the m_*Detail* fields; the camera then flies to that
 * ship and triggers a refresh, which draws it with its own marker and leaves it out of the normal
 * list. Marker ids are mapped to MMSIs so that tapping an info window opens the ship detail
 * screen. The back key needs a double press within two seconds to leave the task root.
 */
package com.caldenex.trackaship;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.caldenex.trackaship.model.InfoMarker;
import com.caldenex.trackaship.model.InfoShipArea;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MapViewActivity extends FragmentActivity implements GoogleMap.OnMyLocationChangeListener {
	
	/**
	 * Request code for the search screen; onActivityResult acts only when it sees this value.
	 */
	final int REQ_SEARCH = 1;
	
	GoogleMap mGoogleMap = null;
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Both lists are cleared in TaskTrackShips.onPreExecute, filled in onPostExecute and drawn by
	 * refreshMap.
	 */
	List<InfoMarker> m_lstMarkers = new ArrayList<InfoMarker>();
	List<InfoShipArea> m_lstShipAreas = new ArrayList<InfoShipArea>();
	/**
	 * Shared by the refresh task and onDestroy; null whenever no wait dialog is showing.
	 */
	ProgressDialog m_dlgWait;
	/**
	 * Static, so it lasts while the process lives: the camera jumps to the user's location only on
	 * the first fix, even if the activity is created again.
	 */
	static boolean m_bFirstMoved = false; 
	// Back key 로 Exit 을 하기 위한 코드
	private static final int BACKEY_TIMEOUT = 2000;
	private static final int MSG_TIMER_EXPIRED = 1;
	/**
	 * True from the first back press until the timer message arrives or a second press happens.
	 */
	private boolean mIsBackKeyPressed = false;
	private long mCurrentTimeInMillis = 0;
	// Mapped Marker-MMSI
	Map<String, String> mMappedMarkers = new Hashtable<String, String>();
	// From Search
	String m_strDetailMMSI = null;
	/**
	 * Last position of the ship chosen in search; used only while m_strDetailMMSI is non-null.
	 */
	double m_dDetailShipLat, m_dDetailShipLng;
	String m_strDetailShipName;
	int m_nDetailShipType, m_nDetailShipCourse;
	/**
	 * Age of the searched ship's report in minutes; above 30 it is drawn as a last-recorded
	 * position.
	 */
	long m_lDetailDiffMinutes = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapview);
		
		// Starts without a pending search ship, so the first refresh filters nothing out.
		m_strDetailMMSI = null;
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so if the map was not ready earlier it is tried again here.
		setUpMapIfNeeded();
	}

	@Override
	protected void onDestroy() {
		// A refresh still running outlives this window: its wait dialog goes with the window, and
		// the null field keeps the late onPostExecute from dismissing it again.
		if (m_dlgWait != null) {
			m_dlgWait.dismiss();
			m_dlgWait = null;
		}
		super.onDestroy();
	}
	
	private void initView() {
		// Refresh
		findViewById(R.id.imgBtnRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh needs the map, because the task reads its projection to build the
				// query.
				if (mGoogleMap != null) {
					new TaskTrackShips().execute();
				}
			}
		});
		
		findViewById(R.id.imgBtnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		
		// Posted so that syncState runs after the drawer layout has settled.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		
		findViewById(R.id.imgDrawerTop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
			}
		});
		
		findViewById(R.id.txtBtnIcons).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapViewActivity.this, IconsActivity.class);
				startActivity(intent);
				
				mDrawerLayout.closeDrawers();
			}
		});
		
		// Search Screen 
		findViewById(R.id.txtBtnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapViewActivity.this, SearchActivity.class);
				startActivityForResult(intent, REQ_SEARCH);
				
				mDrawerLayout.closeDrawers();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQ_SEARCH) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				
				// Missing extras fall back to 0 or null; a null MMSI means no detail marker is
				// drawn.
				m_dDetailShipLat	= bundle.getDouble(GlobalConst.KEY_LAT);
				m_dDetailShipLng 	= bundle.getDouble(GlobalConst.KEY_LNG);
				m_strDetailMMSI		= bundle.getString(GlobalConst.KEY_MMSI);
				m_strDetailShipName	= bundle.getString(GlobalConst.KEY_SHIP_NAME);
				m_nDetailShipType	= bundle.getInt(GlobalConst.KEY_SHIP_TYPE, 0);
				m_nDetailShipCourse	= bundle.getInt(GlobalConst.KEY_SHIP_COURSE, 0);
				m_lDetailDiffMinutes = bundle.getLong(GlobalConst.KEY_DIFF_MINUTES, 0);
				
				// Map 새로고침
				if (mGoogleMap != null) {
					// Zooms to 14 on the ship and refreshes only when the animation finishes, so
					// the query covers the new visible area. A cancelled animation does not
					// refresh.
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m_dDetailShipLat, m_dDetailShipLng), 14f), new GoogleMap.CancelableCallback() {
						@Override
						public void onCancel() {
						}
						
						@Override
						public void onFinish() {
							// Refresh Data
							findViewById(R.id.imgBtnRefresh).performClick();
						}
					});
				}
			}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, @SuppressWarnings("NullableProblems") KeyEvent event) {
        boolean bRet = false;
        // Back is always consumed here, so returning true stops the default back handling.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Exit App
            if( isTaskRoot() ) {
                // Timer 처리
                procFinalFinish();
            } else {
                // When this is not the task root, a single back press returns to the previous
                // screen.
                finish();
            }
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    /**
     * First press stores the time, shows a toast and starts the timer; a second press clears the
     * flag and finishes only if it comes within BACKEY_TIMEOUT. Example: first press at t=0 and
     * second at t=1500 gives 1500 <= 2000, so the app finishes. If the timer fires at 2000 first,
     * a press at 2500 counts as a new first press.
     */
    private void procFinalFinish() {
    	if ( !mIsBackKeyPressed ) {
        	mIsBackKeyPressed = true;
        	mCurrentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        	Toast.makeText(this, "Press 'Back' once more to exit.", Toast.LENGTH_SHORT).show();
            startTimer();
        } else {
        	mIsBackKeyPressed = false;
        	long lTimeInMillis = Calendar.getInstance().getTimeInMillis();
        	if ( lTimeInMillis <= ( mCurrentTimeInMillis + BACKEY_TIMEOUT ) ) {
        		// Finish App
        		finish();
        	}
        }
    }

    private void startTimer() {
        mExitTimerHander.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACKEY_TIMEOUT);
    }

    /**
     * Created with the activity on the main thread, so the flag reset runs on the UI thread
     * alongside the key handling.
     */
    private Handler mExitTimerHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what ) {
                case MSG_TIMER_EXPIRED:
                    mIsBackKeyPressed = false;
                    break;
            }
        }
    };
	
	@Override
	public void onMyLocationChange(Location location) {
		LatLng latlngMyPosByMap = new LatLng(location.getLatitude(), location.getLongitude());
		// Only the first location fix moves the camera; later fixes are ignored so they do not
		// fight the user's panning.
		if (!m_bFirstMoved) {
			m_bFirstMoved = true;
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlngMyPosByMap, 14f));
		}
	}
	
	private void setUpMapIfNeeded() {
		if (mGoogleMap == null) {
			SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
			// May be null if the map is not available yet; mGoogleMap then stays null and the next
			// onResume tries again.
			mGoogleMap = mapFragment.getMap();
			if (mGoogleMap  != null) {
				mGoogleMap.setMyLocationEnabled(true);
				mGoogleMap.setOnMyLocationChangeListener(this);
				
				// Set Listener
				mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						marker.showInfoWindow();
						// Returning false keeps the map's default marker behaviour as well as the
						// info window shown here.
						return false;
					}
				});
				
				// Set Listener of Info
				mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Only ship markers are entered in mMappedMarkers, so tapping a ship-area
						// marker does nothing.
						String strMmsi = mMappedMarkers.get(marker.getId());
						if (strMmsi != null) {
							// Go to Ship Detail
							Intent intent = new Intent(MapViewActivity.this, ShipDetailActivity.class);
							intent.putExtra(GlobalConst.KEY_MMSI, strMmsi);
							intent.putExtra(GlobalConst.KEY_FROM_SEARCH, false);
							startActivity(intent);
						}
					}
				});
			}
		}
	}
	
	private void refreshMap() {
		if (mGoogleMap != null) {
			// Clearing the map also invalidates every marker id, so the id-to-MMSI map has to be
			// emptied with it.
			mGoogleMap.clear();
			mMappedMarkers.clear();
			
			for (int i = 0; i < m_lstMarkers.size(); i++) {
				addMarker(i);
			}
			
			for (int i = 0; i < m_lstShipAreas.size(); i++) {
				addShipArea(i);
			}
			
			// From Search
			if (m_strDetailMMSI != null) {
				addMarkerDetail();
				m_strDetailMMSI = null;
			}
		}
	}
	
	private void addMarker(final int nIndex) {
		InfoMarker infoMarker = m_lstMarkers.get(nIndex);
		if (mGoogleMap != null) {
			// A ship whose bitmap comes back null is left off the map and has no MMSI mapping.
			Bitmap bmpMarker = infoMarker.getMarkerBitmap(MapViewActivity.this);
			if (bmpMarker != null) {
				Marker marker = mGoogleMap.addMarker(new MarkerOptions()
					.position(infoMarker.getLatLng())
					.title(infoMarker.m_strName)
					.icon(BitmapDescriptorFactory.fromBitmap(bmpMarker))
					.anchor(0.5f, 0.5f)
					.draggable(false));
				mMappedMarkers.put(marker.getId(), infoMarker.m_strMmsi);
			}
		}
	}
	
	private void addMarkerDetail() {
		if (mGoogleMap != null) {
			Marker marker = null;
			// The 30-minute cutoff matches timewindow=30 in the query. For example, 45 minutes
			// shows the looking-glass icon with a "Last position recorded" snippet, while 30
			// minutes uses the type and course icon.
			if (m_lDetailDiffMinutes > 30) {
				// Last position recorded
				marker = mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(m_dDetailShipLat, m_dDetailShipLng))
					.title(m_strDetailShipName)
					.snippet("Last position recorded")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ship_search_looking_glass))
					.anchor(0.5f, 0.5f)
					.draggable(false));
			} else {
				Bitmap bmpMarker = InfoMarker.getMarkerBitmap(this, m_nDetailShipType, m_nDetailShipCourse);
				if (bmpMarker != null) {
					marker = mGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(m_dDetailShipLat, m_dDetailShipLng))
						.title(m_strDetailShipName)
						.icon(BitmapDescriptorFactory.fromBitmap(bmpMarker))
						.anchor(0.5f, 0.5f)
						.draggable(false));
				}
			}
			
			// The marker is null when the type and course bitmap was null; otherwise its info
			// window opens at once so the searched ship stands out.
			if (marker != null) {
				mMappedMarkers.put(marker.getId(), m_strDetailMMSI);
				marker.showInfoWindow();
			}
		}
	}
	
	private void addShipArea(final int nIndex) {
		InfoShipArea infoShipArea = m_lstShipAreas.get(nIndex);
		// Areas reporting no ships, or with m_nInfo equal to 0, get no marker.
		if (infoShipArea.m_nNumberOfShips < 1) {
			return;
		}
		if (infoShipArea.m_nInfo == 0) {
			return;
		}
		if (mGoogleMap != null) {
			mGoogleMap.addMarker(new MarkerOptions()
					.position(infoShipArea.getLatLng())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_search))
					.anchor(0.5f, 0.5f)
					.draggable(false));
		}
	}
	
	// Task : TrackShips
	private class TaskTrackShips extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in either phase of the task; onPostExecute parses only when both phases succeeded.
		 */
		boolean m_bIsFailed = false;
		String m_strRep, m_strParams = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Dismisses any dialog left by an earlier refresh before opening a new one, so dialogs
			// do not stack.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = ProgressDialog.show(MapViewActivity.this, "", getString(R.string.alert_waiting));
			
			try {
				// Cleared before the request, so a failed or empty response leaves the map blank
				// after refreshMap.
				m_lstMarkers.clear();
				m_lstShipAreas.clear();
				
				// Produces, for example,
				// ?horizontal_divide=7&vertical_divide=7&max_ships_in_area=6&slat=..&wlng=..&nlat=..&elng=..&timewindow=30,
				// with the four bounds taken from the visible corners.
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("?");
				strBuilder.append("horizontal_divide=").append(7).append("&");
				strBuilder.append("vertical_divide=").append(7).append("&");
				strBuilder.append("max_ships_in_area=").append(6).append("&");
				// Built here on the UI thread, because the map projection cannot be read from
				// doInBackground.
				VisibleRegion vr = mGoogleMap.getProjection().getVisibleRegion();
				strBuilder.append("slat=").append(vr.latLngBounds.southwest.latitude).append("&");
				strBuilder.append("wlng=").append(vr.latLngBounds.southwest.longitude).append("&");
				strBuilder.append("nlat=").append(vr.latLngBounds.northeast.latitude).append("&");
				strBuilder.append("elng=").append(vr.latLngBounds.northeast.longitude).append("&");
				strBuilder.append("timewindow=").append(30);
				
				m_strParams = strBuilder.toString();
				m_bIsFailed = false;
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception marks the task as failed; m_strRep then stays null and is never
				// parsed.
				m_strRep = Utils.getHttpSSL(MapViewActivity.this, GlobalConst.URL_TRACKASHIP + m_strParams);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may already be gone, because onDestroy dismisses it and sets the field to
			// null.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			// Whatever the outcome, refreshMap runs afterwards; after a failure the lists were
			// already cleared, so the map is emptied.
			if (!m_bIsFailed) {
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					
					// Leading whitespace before an XML declaration makes the pull parser fail,
					// hence the trim.
					xpp.setInput(new StringReader(m_strRep.trim()));
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if(eventType == XmlPullParser.START_TAG) {
							String tagName = xpp.getName();
							if (tagName.equals("marker")) {
								// parse marker
								int nAttrCnt = xpp.getAttributeCount();
								// Every attribute is copied as a string into a JSON object, and
								// InfoMarker builds itself from that, reporting validity through
								// m_bOk.
								JSONObject jsonObj = new JSONObject();
								for (int i = 0; i < nAttrCnt; i++) {
									jsonObj.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
								}
								InfoMarker infoMarker = new InfoMarker(jsonObj);
								if (infoMarker.m_bOk) {
									// Leaves out the searched ship so addMarkerDetail draws it
									// only once. With no search pending, equals(null) is false and
									// every valid marker is kept.
									if (!infoMarker.getMMSI().equals(m_strDetailMMSI)) {
										m_lstMarkers.add(infoMarker);
									}
								}
							} else if (tagName.equals("ship_area_info")) {
								// parse area info
								int nAttrCnt = xpp.getAttributeCount();
								JSONObject jsonObj = new JSONObject();
								for (int i = 0; i < nAttrCnt; i++) {
									jsonObj.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
								}
								InfoShipArea infoShipArea = new InfoShipArea(jsonObj);
								if (infoShipArea.m_bOk) {
									m_lstShipAreas.add(infoShipArea);
								}
							}
						}
						eventType = xpp.next();
					}
				} catch (Exception e) {
					// Markers parsed before the error remain in the lists and are still drawn.
					Toast.makeText(MapViewActivity.this, R.string.msg_response_error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(MapViewActivity.this, R.string.msg_request_error, Toast.LENGTH_SHORT).show();
			}
			
			// Update UI
			refreshMap();
		}
	}
}
