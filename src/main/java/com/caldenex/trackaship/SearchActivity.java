/*
 * Lets the user search ships by free text and pick one from the results. The search button or the
 * keyboard's search action copies the typed text into m_stSearchKey and runs TaskSearchShips. That
 * task builds the query on the UI thread, fetches the response in the background, and parses each
 * marker element back on the UI thread into m_lstItems. showListview then binds that list through
 * ShipListAdapter, whose rows look up a type label in m_mapIcons. Tapping a row opens
 * ShipDetailActivity for a result; when that returns OK, its data is handed on as this activity's
 * result and the activity closes.
 */
package com.caldenex.trackaship;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldenex.trackaship.model.InfoShipListItem;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchActivity extends Activity {
	
	/**
	 * Request code for the detail screen; onActivityResult acts only on results that carry it.
	 */
	final int REQ_DETAIL = 2;
	
	/**
	 * Maps a marker drawable resource id to a readable ship type label; filled once by initIcons
	 * and read by each list row through the item's icon resource id.
	 */
	Map<Integer, String> m_mapIcons = new Hashtable<Integer, String>();

	/**
	 * Shared by the task and the adapter: cleared in onPreExecute, appended to while parsing, and
	 * read by position in getView and the row click handler, all on the UI thread.
	 */
	List<InfoShipListItem> m_lstItems = new ArrayList<InfoShipListItem>();
	/**
	 * Stays null until the first search finishes, which is how showListview tells the first
	 * binding from a refresh.
	 */
	ShipListAdapter m_adapterShipList = null;
	
	/**
	 * Snapshot of the edit box taken when a search starts, so the query uses the text as it was at
	 * that moment.
	 */
	String m_stSearchKey = "";
	/**
	 * Only one wait dialog at a time: the task replaces it before a request and clears it once the
	 * response is handled.
	 */
	ProgressDialog m_dlgWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_search);

		initIcons();
		
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.imgBtnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both triggers read the text before starting the task, because onPreExecute
				// encodes m_stSearchKey rather than reading the edit box.
				m_stSearchKey = ((EditText)findViewById(R.id.editSearchKey)).getText().toString();
				new TaskSearchShips().execute();
			}
		});
		((EditText)findViewById(R.id.editSearchKey)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	// Returning false for any other editor action leaves it to the default handling.
	        	boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	m_stSearchKey = ((EditText)findViewById(R.id.editSearchKey)).getText().toString();
					new TaskSearchShips().execute();
		        	handled = true;
		        }
				return handled;
	        }
		});
	}
	
	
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
	 * Binds the adapter and item click listener once; later searches reuse them and only signal
	 * that m_lstItems changed. It runs after every search, failed or not, so the list on screen
	 * matches the cleared or refilled m_lstItems.
	 */
	private void showListview() {
		ListView lstView = findViewById(R.id.lstView);
		if (m_adapterShipList == null) {
			m_adapterShipList = new ShipListAdapter();
			lstView.setAdapter(m_adapterShipList);
			lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent inDetail = new Intent(SearchActivity.this, ShipDetailActivity.class);
					// The position indexes m_lstItems directly, the same way getView does.
					inDetail.putExtra(GlobalConst.KEY_MMSI, m_lstItems.get(position).getMmsi());
					inDetail.putExtra(GlobalConst.KEY_FROM_SEARCH, true);
					// The detail screen is told it came from search, which shows its map button;
					// choosing that button returns the RESULT_OK handled in onActivityResult.
					startActivityForResult(inDetail, REQ_DETAIL);
				}
			});
		} else {
			m_adapterShipList.notifyDataSetChanged();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK from the detail screen closes this screen, passing the detail's Intent on as
		// this screen's result; going back from the detail leaves the results in place.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_DETAIL) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}


	/**
	 * One request per search. Its fields are written in onPreExecute and doInBackground and read
	 * in onPostExecute; if either of the first two sets m_bIsFailed, parsing is skipped and the
	 * request error is shown instead.
	 */
	private class TaskSearchShips extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		String m_strParams = "";
		String m_strRep;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A second search started before the first finishes would otherwise leave the earlier
			// dialog on screen with no field pointing to it.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = ProgressDialog.show(SearchActivity.this, "", getString(R.string.alert_waiting));
			Utils.hide_keyboard(SearchActivity.this);
			try {
				// Old results are dropped before the request, so a failed search ends with an
				// empty list.
				m_lstItems.clear();
				StringBuilder strBuilder = new StringBuilder("?");
				// The bounds cover the whole globe (latitude -90 to 90, longitude -180 to 180), so
				// only the search text narrows the results, capped at 100 ships.
				strBuilder.append("maxshipreturned=").append(100).append("&");
				strBuilder.append("slat=").append(-90).append("&");
				strBuilder.append("wlng=").append(-180).append("&");
				strBuilder.append("nlat=").append(90).append("&");
				strBuilder.append("elng=").append(180).append("&");
				strBuilder.append("timewindow=").append(3).append("&");
				// UTF-8 URL encoding keeps spaces, ampersands and other reserved characters from
				// breaking the query; a key of "sea star" ends the query with searchtext=sea+star.
				strBuilder.append("searchtext=").append(URLEncoder.encode(m_stSearchKey, "utf-8"));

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
				// Runs off the UI thread; on any exception m_strRep stays null and the failure
				// flag stops onPostExecute from parsing it.
				m_strRep = Utils.getHttpSSL(SearchActivity.this, GlobalConst.URL_SEARCH + m_strParams);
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
							// Every marker start tag, at any depth, becomes one candidate item:
							// its attributes are copied as name/value strings into a JSONObject
							// for InfoShipListItem, and items whose m_bOk is false are dropped.
							if (xpp.getName().equals("marker")) {
								int nAttrCnt = xpp.getAttributeCount();
								JSONObject jsonObj = new JSONObject();
								for (int i = 0; i < nAttrCnt; i++) {
									jsonObj.put(xpp.getAttributeName(i), xpp.getAttributeValue(i) );
								}
								InfoShipListItem infoShipListItem = new InfoShipListItem(jsonObj);
								if (infoShipListItem.m_bOk) {
									m_lstItems.add(infoShipListItem);
								}
							}
						}
						eventType = xpp.next();
					}
					
				} catch (Exception e) {
					// A parse error ends the loop, but items added before it stay in m_lstItems
					// and are still shown.
					Toast.makeText(SearchActivity.this, R.string.msg_response_error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(SearchActivity.this, R.string.msg_request_error, Toast.LENGTH_SHORT).show();
			}
			
			// Runs on both the success and the error paths, so the list view is refreshed either
			// way.
			showListview();
		}
	}
	
	/**
	 * Holds a row's text views so recycled rows skip the findViewById lookups; it is stored as the
	 * row view's tag.
	 */
	class ViewHolder {
		public TextView txtShipName;
		public TextView txtDestination;
		public TextView txtETA;
		public TextView txtShipType;
		public TextView txtLength;
		public TextView txtWidth;
		public TextView txtDraught;
	}
	
	class ShipListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_lstItems.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the item; the click handler and getView read m_lstItems
			// themselves.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// holder attached; otherwise the holder is taken back from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_searchlist, parent, false);
				holder = new ViewHolder();
				holder.txtShipName = convertView.findViewById(R.id.txtShipName);
				holder.txtDestination = convertView.findViewById(R.id.txtDestination);
				holder.txtETA = convertView.findViewById(R.id.txtEstimatedArrival);
				holder.txtShipType = convertView.findViewById(R.id.txtShipType);
				holder.txtLength = convertView.findViewById(R.id.txtLength);
				holder.txtWidth = convertView.findViewById(R.id.txtWidth);
				holder.txtDraught = convertView.findViewById(R.id.txtDraught);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			InfoShipListItem infoShipListItem = m_lstItems.get(position);
			holder.txtShipName.setText(infoShipListItem.getName());
			holder.txtDestination.setText(infoShipListItem.getDestination());
			holder.txtETA.setText(infoShipListItem.getEstimatedArrival(SearchActivity.this));
			// The label is looked up in m_mapIcons by the item's icon resource id; an id that is
			// not in the map makes the Hashtable lookup return null.
			holder.txtShipType.setText(m_mapIcons.get(infoShipListItem.getShipIconResId()));
			holder.txtLength.setText(infoShipListItem.getLength());
			holder.txtWidth.setText(infoShipListItem.getWidth());
			holder.txtDraught.setText(infoShipListItem.getDraught());
			return convertView;
		}
	    
	}
}
