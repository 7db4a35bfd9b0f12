/*
 * Parses one entry of a ship list from JSON into string and int fields, with m_bOk set only on
 * success. It then formats those fields for a list row: an arrival line built from month, day and
 * hour labels, a length and width summed from the hull offsets with a metre suffix, and an icon
 * from InfoMarker's type mapping.
 */
package com.caldenex.trackaship.model;

import android.content.Context;

import com.caldenex.trackaship.R;

import org.json.JSONObject;

public class InfoShipListItem
{
	public boolean m_bOk = false;
	String name;
    String mmsi;
    String update_date;
    String update_time;
    String lat;
    String lng;
    String speed;
    String course;
    String draught;
    String Destination;
    String ETA_Month;
    String ETA_Day;
    String ETA_Hour;
    String IMO;
    int to_bow, to_stern, to_starboard, to_port, ship_type;


	public InfoShipListItem(JSONObject jsonInfo)
	{
		m_bOk = false;
		try {
			name = jsonInfo.getString("name");
            mmsi = jsonInfo.getString("mmsi");
            update_date = jsonInfo.getString("update_date");
            update_time = jsonInfo.getString("update_time");
            lat = jsonInfo.getString("lat");
            lng = jsonInfo.getString("lng");
            speed = jsonInfo.getString("speed");
            course = jsonInfo.getString("course");
            to_bow = jsonInfo.getInt("to_bow");
            to_stern = jsonInfo.getInt("to_stern");
            to_starboard = jsonInfo.getInt("to_starboard");
            to_port = jsonInfo.getInt("to_port");
            draught = jsonInfo.getString("draught");
            Destination = jsonInfo.getString("Destination");
            ETA_Month = jsonInfo.getString("ETA_Month");
            ETA_Day = jsonInfo.getString("ETA_Day");
            ETA_Hour = jsonInfo.getString("ETA_Hour");
            IMO = jsonInfo.getString("IMO");
            ship_type = jsonInfo.getInt("ship_type");
			
			m_bOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    public String getName() {
        return name;
    }

    public String getMmsi()
    {
        return mmsi;
    }

    public String getDestination() {
        return Destination;
    }

    /**
     * Joins each label with its raw ETA value, separated by a comma and four spaces. Month "3",
     * day "14" and hour "8" give the month label then 3, the day label then 14, and the time label
     * then 8.
     */
    public String getEstimatedArrival(Context ctx)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ctx.getString(R.string.lbl_month)).append(ETA_Month);
        sb.append(",    ");
        sb.append(ctx.getString(R.string.lbl_day)).append(ETA_Day);
        sb.append(",    ");
        sb.append(ctx.getString(R.string.lbl_time)).append(ETA_Hour);
        return sb.toString();
    }

    public int getShipIconResId() {
        return InfoMarker.getMarkerResId(ship_type);
    }

    // meters
    public String getLength() {
        // Sums the bow and stern offsets, so 120 and 30 give "150m".
        return (to_bow + to_stern) + "m";
    }

    // meters
    public String getWidth() {
        return (to_starboard + to_port) + "m";
    }

    public String getDraught() {
        // The suffix is appended to the draught string as received, without parsing it.
        return draught + "m";
    }
}
