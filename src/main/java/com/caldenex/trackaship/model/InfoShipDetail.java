/*
 * Parses the full detail JSON for one ship into package-private fields and exposes them through
 * getters for display. Most values stay as the strings the JSON gave; the hull offsets and ship
 * type are ints, and the time since the last update is a long. m_bOk is set only when every key
 * was read. Derived values come from getLatestUpdate, which splits the elapsed seconds into days
 * down to seconds, from the length and width getters, which add opposite offsets, and from
 * getShipIconResId, which reuses InfoMarker's type-to-drawable mapping.
 */
package com.caldenex.trackaship.model;

import android.content.Context;

import com.caldenex.trackaship.R;

import org.json.JSONObject;

public class InfoShipDetail
{
	public boolean m_bOk = false;
	String ship_name,  mmsi, update_date, update_time, lat, lng, speed, course,
			draught, Destination, ETA_Month, ETA_Day, ETA_Hour, IMO, nav_stat,
			rate_of_turn, call_sign, true_heading, time_stamp, maneuver, length,
			breadth, fix_type, ETA_Minute, dte, number_of_ship_photos, country, owner;
	int to_bow, to_stern, to_starboard, to_port, ship_type;
    /**
     * Elapsed time since the last update, treated as seconds by getLatestUpdate and
     * getDiffTimeInMinutes.
     */
    long unix_time_difference;

	public InfoShipDetail(JSONObject jsonInfo)
	{
		m_bOk = false;
		// Any missing or non-convertible key stops the remaining reads, leaves m_bOk false and
		// leaves the later fields unset.
		try {
			ship_name = jsonInfo.getString("ship_name");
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
			nav_stat = jsonInfo.getString("nav_stat");
			rate_of_turn = jsonInfo.getString("rate_of_turn");
			call_sign = jsonInfo.getString("call_sign");
			true_heading = jsonInfo.getString("true_heading");
			time_stamp = jsonInfo.getString("time_stamp");
			maneuver = jsonInfo.getString("maneuver");
			length = jsonInfo.getString("length");
			breadth = jsonInfo.getString("breadth");
			fix_type = jsonInfo.getString("fix_type");
			ETA_Minute = jsonInfo.getString("ETA_Minute");
			dte = jsonInfo.getString("dte");
			number_of_ship_photos = jsonInfo.getString("number_of_ship_photos");
			country = jsonInfo.getString("country");
			owner = jsonInfo.getString("owner");
            unix_time_difference = jsonInfo.getLong("unix_time_difference");

			m_bOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public String getShipName() {
        return ship_name;
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds by successive division and
     * remainder. For example, 93784 gives sec 4, min 1563 and h 26, then min 3, days 1 and h 2,
     * producing "1 days, 2 hours, 3 minutes, 4 seconds ago" with the labels taken from string
     * resources. A negative difference yields negative parts, because Java's % keeps the sign of
     * the dividend.
     */
    public String getLatestUpdate(Context ctx)
    {
        long sec = unix_time_difference % 60;
        long min = unix_time_difference / 60;
        long h = min / 60;
        min = min % 60;
        long days = h / 24;
        h = h % 24;

        StringBuilder sb = new StringBuilder();
        sb.append(days).append(" ").append(ctx.getString(R.string.lbl_detail_days)).append(", ");
        sb.append(h).append(" ").append(ctx.getString(R.string.lbl_detail_hours)).append(", ");
        sb.append(min).append(" ").append(ctx.getString(R.string.lbl_detail_minutes)).append(", ");
        sb.append(sec).append(" ").append(ctx.getString(R.string.lbl_detail_seconds)).append(" ").append(ctx.getString(R.string.lbl_detail_ago));

        return sb.toString();
    }

    public long getDiffTimeInMinutes() {
        // Integer division drops the leftover seconds, so 119 seconds gives 1.
        return unix_time_difference / 60;
    }

    public String getMmsi() {
        return mmsi;
    }

    public String getIMO() {
        return IMO;
    }
    public String getCall_sign() {
        return call_sign;
    }

    public int getShipIconResId() {
        return InfoMarker.getMarkerResId(ship_type);
    }

    public String getRate_of_turn() {
        return rate_of_turn;
    }

    public String getSpeed() {
        return speed;
    }

    public String getCourse() {
        return course;
    }

    public String getTrue_heading() {
        return true_heading;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDestination() {
        return Destination;
    }

    public String getETA_Month() {
        return ETA_Month;
    }

    public String getETA_Day() {
        return ETA_Day;
    }

    public String getETA_Hour() {
        return ETA_Hour;
    }

    public String getDraught() {
        return draught;
    }

    public int getTo_bow() {
        return to_bow;
    }

    public int getTo_stern() {
        return to_stern;
    }

    public int getTo_starboard() {
        return to_starboard;
    }

    public int getTo_port() {
        return to_port;
    }

    public String getLength() {
        // Built from the bow and stern offsets rather than from the length field, with no unit:
        // 120 and 30 give "150".
        return (to_bow + to_stern) + "";
    }

    public String getWidth() {
        // Adds the starboard and port offsets in the same way.
        return (to_starboard + to_port) + "";
    }

    public int getShip_type() {
        return ship_type;
    }

    public String getShip_name() {
        return ship_name;
    }

    public int getShip_course() {
        // Integer.valueOf throws on text that is not a whole number, such as "12.5" or an empty
        // string, and the catch returns 0 instead.
        try {
            return Integer.valueOf(this.course);
        }catch (Exception e)
        {
            return 0;
        }
    }
}
