/*
 * Loads and shows one ship's details, using the MMSI taken from the starting intent. onCreate
 * wires the buttons and starts TaskShipDetail. That task shows a wait dialog, requests the detail
 * in the background and, back on the UI thread, parses each ship_info element into InfoShipDetail.
 * A valid result is stored in m_infoShipDetail and shown through showInfo. The map button appears
 * only when the intent marks the caller as search; it packs the loaded ship's position, age, type,
 * name and course into an OK result and closes.
 */
package com.caldenex.trackaship;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldenex.trackaship.model.InfoShipDetail;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShipDetailActivity extends Activity {
	
	Map<Integer, String> m_mapIcons = new Hashtable<Integer, String>();
	/**
	 * MMSI from the intent; sent as the request key and passed back with the map result.
	 */
	String m_strMMSI = "";
	/**
	 * Defaults to true when the intent lacks the flag, so the map button is shown unless a caller
	 * passes false.
	 */
	boolean m_bFromSearch = true;
	/**
	 * Stays null until a valid ship_info element is parsed; both the map button and showInfo
	 * depend on it.
	 */
	InfoShipDetail m_infoShipDetail = null;
	ProgressDialog m_dlgWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipdetail);
		
		m_strMMSI = getIntent().getStringExtra(GlobalConst.KEY_MMSI);
		m_bFromSearch = getIntent().getBooleanExtra(GlobalConst.KEY_FROM_SEARCH, true);
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_detail);
		
		initIcons();

		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// GONE rather than INVISIBLE, so the hidden button also takes no space in the layout.
		findViewById(R.id.imgBtnMap).setVisibility(m_bFromSearch?View.VISIBLE:View.GONE);
		findViewById(R.id.imgBtnMap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nothing to show on the map until the details have loaded
				if (m_infoShipDetail == null) {
					return;
				}
				// The extras go into one Bundle under the GlobalConst keys; SearchActivity passes
				// this Intent on unchanged as its own result.
				Intent in = new Intent();
				Bundle b = new Bundle();
				b.putString(GlobalConst.KEY_MMSI, m_strMMSI);
				b.putDouble(GlobalConst.KEY_LAT, Double.valueOf(m_infoShipDetail.getLat()));
				b.putDouble(GlobalConst.KEY_LNG, Double.valueOf(m_infoShipDetail.getLng()));
				b.putLong(GlobalConst.KEY_DIFF_MINUTES, m_infoShipDetail.getDiffTimeInMinutes());
				b.putInt(GlobalConst.KEY_SHIP_TYPE, m_infoShipDetail.getShip_type());
				b.putString(GlobalConst.KEY_SHIP_NAME, m_infoShipDetail.getShip_name());
				b.putInt(GlobalConst.KEY_SHIP_COURSE, m_infoShipDetail.getShip_course());
				in.putExtras(b);
				// RESULT_OK is what makes SearchActivity also finish and pass these extras on.
				setResult(Activity.RESULT_OK, in);
				finish();
			}
		});
		
		// Started straight from onCreate; until it finishes, the fields keep whatever text the
		// layout gives them.
		new TaskShipDetail().execute();
	}
	
	
	/**
	 * The same id-to-label table as on the search screen, used by showInfo for the ship type text.
	 */
	private void initIcons() {		
		m_mapIcons.put(R.drawable.marker_anti_pollution_equipment, "Anti pollution equipment");
		m_mapIcons.put(R.drawable.marker_cargo, "Cargo");
		m_mapIcons.put(R.drawable.marker_diving, "Diving ops");
		m_mapIcons.put(R.drawable.marker_dredging, "Dredging or underwater ops");
		m_mapIcons.put(R.drawable.marker_fishing, "Fishing");
		m_mapIcons.put(R.drawable.marker_high_speed_craft, "High Speed Craft");
		m_mapIcons.put(R.drawable.marker_law, "Law enforcement");
		m_mapIcons.put(R.drawable.marker_medical, "Medical transport");
		m_mapIcons.put(R.drawable.marker_military, "Military ops");
		m_mapIcons.put(R.drawable.marker_noncombatant, "Noncombatant ship according to RR Resolution No. 18");
		m_mapIcons.put(R.drawable.marker_other, "Other ship type");
		m_mapIcons.put(R.drawable.marker_passenger, "Passenger");
		m_mapIcons.put(R.drawable.marker_pleasure, "Pleasure craft");
		m_mapIcons.put(R.drawable.marker_port_tender, "Port tender");
		m_mapIcons.put(R.drawable.marker_pilot, "Pilot");
		m_mapIcons.put(R.drawable.marker_reserved, "Reserved");
		m_mapIcons.put(R.drawable.marker_sailing, "Sailing");
		m_mapIcons.put(R.drawable.marker_searchandrescue, "Search and rescue");
		m_mapIcons.put(R.drawable.marker_ship_search_looking_glass, "Ship search last recorded position");
		m_mapIcons.put(R.drawable.marker_not_available, "Ship type not available");
		m_mapIcons.put(R.drawable.marker_spare_local_vessel, "Spare local vessel");
		m_mapIcons.put(R.drawable.marker_tanker, "Tanker");
		m_mapIcons.put(R.drawable.marker_tow, "Towing");
		m_mapIcons.put(R.drawable.marker_towplus, "Towing, length exceeds 200m or breadth exceeds 25m");
		m_mapIcons.put(R.drawable.marker_tug, "Tug");
		m_mapIcons.put(R.drawable.marker_winginground, "Wing in ground");
	}
	
	/**
	 * Fills every field from m_infoShipDetail and replaces the screen title with the trimmed ship
	 * name. The four distances to bow, stern, port and starboard go through String.valueOf,
	 * because TextView.setText given an int looks it up as a string resource id.
	 */
	private void showInfo() {
		if (m_infoShipDetail!=null) {
			((TextView)findViewById(R.id.txtTopTitle)).setText(m_infoShipDetail.getShipName().trim());
			((TextView)findViewById(R.id.txtLatestUpdate)).setText(m_infoShipDetail.getLatestUpdate(this));
			((TextView)findViewById(R.id.txtMMSI)).setText(m_infoShipDetail.getMmsi());
			((TextView)findViewById(R.id.txtIMO)).setText(m_infoShipDetail.getIMO());
			((TextView)findViewById(R.id.txtCallsign)).setText(m_infoShipDetail.getCall_sign());
			((TextView)findViewById(R.id.txtShipType)).setText(m_mapIcons.get(m_infoShipDetail.getShipIconResId()) + ", No additional information");
			((TextView)findViewById(R.id.txtRateOfTurn)).setText(m_infoShipDetail.getRate_of_turn());
			((TextView)findViewById(R.id.txtSpeed)).setText(m_infoShipDetail.getSpeed());
			((TextView)findViewById(R.id.txtTrueHeading)).setText(m_infoShipDetail.getTrue_heading());
			((TextView)findViewById(R.id.txtCourse)).setText(m_infoShipDetail.getCourse());
			((TextView)findViewById(R.id.txtLatitude)).setText(m_infoShipDetail.getLat());
			((TextView)findViewById(R.id.txtLongitude)).setText(m_infoShipDetail.getLng());
			((TextView)findViewById(R.id.txtDestination)).setText(m_infoShipDetail.getDestination());
			((TextView)findViewById(R.id.txtETAMonth)).setText(m_infoShipDetail.getETA_Month());
			((TextView)findViewById(R.id.txtETADay)).setText(m_infoShipDetail.getETA_Day());
			((TextView)findViewById(R.id.txtETAHour)).setText(m_infoShipDetail.getETA_Hour());
			((TextView)findViewById(R.id.txtLength)).setText(m_infoShipDetail.getLength());
			((TextView)findViewById(R.id.txtWidth)).setText(m_infoShipDetail.getWidth());
			((TextView)findViewById(R.id.txtDraught)).setText(m_infoShipDetail.getDraught());
			((TextView)findViewById(R.id.txtToBow)).setText(String.valueOf(m_infoShipDetail.getTo_bow()));
			((TextView)findViewById(R.id.txtToStern)).setText(String.valueOf(m_infoShipDetail.getTo_stern()));
			((TextView)findViewById(R.id.txtToPort)).setText(String.valueOf(m_infoShipDetail.getTo_port()));
			((TextView)findViewById(R.id.txtToStartboard)).setText(String.valueOf(m_infoShipDetail.getTo_starboard()));
		}
	}
	
	@Override
	protected void onDestroy() {
		// As on the map: a request still running outlives this window, so its wait dialog goes
		// with the window.
		if (m_dlgWait != null) {
			m_dlgWait.dismiss();
			m_dlgWait = null;
		}
		super.onDestroy();
	}

	/**
	 * One detail request. m_bIsFailed is set when the request throws; it skips parsing and shows
	 * the request error toast instead.
	 */
	private class TaskShipDetail extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		String m_strParams = "";
		String m_strRep;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes any dialog still open from an earlier request before showing the new one.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = ProgressDialog.show(ShipDetailActivity.this, "", getString(R.string.alert_waiting));
			Utils.hide_keyboard(ShipDetailActivity.this);
			try {
				StringBuilder strBuilder = new StringBuilder("?");
				// The query is just the MMSI appended as given; an MMSI of 123456789 gives
				// ?mmsi=123456789.
				strBuilder.append("mmsi=").append(m_strMMSI);

				m_strParams = strBuilder.toString();
				m_bIsFailed = false;
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Unlike the search, this request goes through Utils.getHttpWithAuth; on an
				// exception m_strRep stays null and the failure flag is set.
				m_strRep = Utils.getHttpWithAuth(ShipDetailActivity.this, GlobalConst.URL_SHIP_DETAIL + m_strParams);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			if (!m_bIsFailed) {
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(m_strRep.trim())); 
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if(eventType == XmlPullParser.START_TAG) {
							// Each ship_info start tag is turned into an InfoShipDetail from its
							// attributes; if several are valid, each replaces the last and
							// redraws, so the final one stays on screen.
							if (xpp.getName().equals("ship_info")) {
								int nAttrCnt = xpp.getAttributeCount();
								JSONObject jsonObj = new JSONObject();
								for (int i = 0; i < nAttrCnt; i++) {
									jsonObj.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
								}
								InfoShipDetail infoShipDetail = new InfoShipDetail(jsonObj);
								// An invalid element leaves any earlier detail, and the screen, as
								// they were.
								if (infoShipDetail.m_bOk) {
									m_infoShipDetail = infoShipDetail;
									showInfo();
								}
							}
						}
						eventType = xpp.next();
					}
					
				} catch (Exception e) {
					// On a parse error the toast appears, but a detail already shown from an
					// earlier element stays.
					Toast.makeText(ShipDetailActivity.this, R.string.msg_response_error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				// The request threw, so nothing was parsed; the fields stay unfilled and the map
				// button returns early.
				Toast.makeText(ShipDetailActivity.this, R.string.msg_request_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
