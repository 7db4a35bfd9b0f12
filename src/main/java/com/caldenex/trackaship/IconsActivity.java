/*
 * Shows a fixed legend that pairs each ship marker drawable with a text caption in a scrolling
 * list. onCreate sets the title, fills the icon list, then attaches the adapter, which reads that
 * list directly. Rows are recycled through a tag-held view holder, and the back button simply
 * closes the screen.
 */
package com.caldenex.trackaship;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IconsActivity extends Activity {
	/**
	 * Read by the adapter on every getCount and getView call, so it must be filled before the
	 * adapter is attached.
	 */
	List<InfoIcon> m_lstIcons = new ArrayList<InfoIcon>();
	IconsAdapter m_adapterIcons = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._activity_list);
		
		TextView txtTopTitle = findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_icons);
		
		// Must run before showListview so the first layout pass sees all entries instead of an
		// empty list.
		initIcons();
		showListview();
		
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Order here is the display order, because row position indexes this list directly.
	 */
	private void initIcons() {
		m_lstIcons.add(new InfoIcon(R.drawable.marker_anti_pollution_equipment, "Anti pollution equipment"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_cargo, "Cargo"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_diving, "Diving ops"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_dredging, "Dredging or underwater ops"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_fishing, "Fishing"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_high_speed_craft, "High Speed Craft"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_law, "Law enforcement"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_medical, "Medical transport"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_military, "Military ops"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_noncombatant, "Noncombatant ship according to RR Resolution No. 18"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_other, "Other ship type"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_passenger, "Passenger"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_pleasure, "Pleasure craft"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_port_tender, "Port tender"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_pilot, "Pilot"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_reserved, "Reserved"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_sailing, "Sailing"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_searchandrescue, "Search and rescue"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_ship_search_looking_glass, "Ship search last recorded position"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_not_available, "Ship type not available"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_spare_local_vessel, "Spare local vessel"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_tanker, "Tanker"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_tow, "Towing"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_towplus, "Towing, length exceeds 200m or breadth exceeds 25m"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_tug, "Tug"));
		m_lstIcons.add(new InfoIcon(R.drawable.marker_winginground, "Wing in ground"));
	}
	
	/**
	 * A new adapter is attached only the first time; any later call just tells the existing
	 * adapter to re-read m_lstIcons.
	 */
	private void showListview() {
		ListView lstView = findViewById(R.id.lstView);
		
		if (m_adapterIcons == null) {
			m_adapterIcons = new IconsAdapter();
			lstView.setAdapter(m_adapterIcons);
		} else {
			m_adapterIcons.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stored as the row view's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		public TextView	txtDesc;
		public ImageView	imgIcon;
	}
	
	/**
	 * Pairs a drawable resource id with the caption shown beside it.
	 */
	private class InfoIcon {
		int m_nResId;
		String m_strDesc;
		
		public InfoIcon(int nResId, String strDesc) {
			m_nResId = nResId;
			m_strDesc = strDesc;
		}
	}
	
	/**
	 * Inner class, so it reads the outer m_lstIcons and uses the activity's layout inflater.
	 */
	class IconsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_lstIcons.size();
		}
	
		/**
		 * Returns the position itself rather than the InfoIcon; getView reads the list directly
		 * instead of using this value.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A null convertView means there is no recycled row to reuse, so a new one is inflated
			// and its holder created.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_icons, parent, false);
				
				holder = new ViewHolder();
				holder.txtDesc	= convertView.findViewById(R.id.txtDesc);
				holder.imgIcon	= convertView.findViewById(R.id.imgIcon);
				
				convertView.setTag(holder);
			} else {
				// Recycled rows always carry the holder set when they were first inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rebinds both text and image on every call, because a recycled row still shows its
			// previous entry.
			InfoIcon infoIcon = m_lstIcons.get(position);
			holder.txtDesc.setText(infoIcon.m_strDesc);
			holder.imgIcon.setImageResource(infoIcon.m_nResId);
			
			return convertView;
		}
	}
}
