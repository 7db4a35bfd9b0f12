/*
 * Parses one ship's position report from a JSON object into public fields, and turns a ship type
 * number into a map marker icon. The constructor fills the fields and sets m_bOk only when every
 * key was read. getLatLng wraps the coordinates for the map. getMarkerResId holds the
 * type-to-drawable table, which InfoShipDetail and InfoShipListItem reuse for their icons. The two
 * getMarkerBitmap methods decode that drawable, rotate it by the course and pass it through
 * Utils.getBitmapWithoutSpace.
 */
package com.caldenex.trackaship.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.caldenex.trackaship.R;
import com.caldenex.trackaship.Utils;

import org.json.JSONObject;

public class InfoMarker
{
	/**
	 * Becomes true only when every key below was read. A failure part way leaves the earlier
	 * fields filled and the later ones at their defaults, so callers should check this flag before
	 * using the object.
	 */
	public boolean m_bOk = false;
	public String m_strName;
	public String m_strMmsi;
	public String m_strUpdateDate;
	public String m_strUpdateTime;
	public Double m_dLat;
	public Double m_dLng;
	public int m_nSpeed;
    public int m_nCourse;
	public int m_nShipType;
    public int m_nUnixTimeDifference;

	public InfoMarker(JSONObject jsonInfo)
	{
		m_bOk = false;

		try {
			// Only the name is trimmed of surrounding whitespace; the other strings are kept as
			// received. A missing key, or a value that cannot be converted, throws JSONException,
			// and the catch then leaves m_bOk false.
			m_strName=jsonInfo.getString("name").trim();
			m_strMmsi=jsonInfo.getString("mmsi");
			m_strUpdateDate = jsonInfo.getString("update_date");
			m_strUpdateTime = jsonInfo.getString("update_time");
			m_dLat = jsonInfo.getDouble("lat");
			m_dLng = jsonInfo.getDouble("lng");
			m_nSpeed = jsonInfo.getInt("speed");
			m_nCourse = jsonInfo.getInt("course");
			m_nShipType = jsonInfo.getInt("ship_type");
			m_bOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMMSI()
	{
		return m_strMmsi;
	}

	public LatLng getLatLng ()
	{
		return new LatLng(m_dLat, m_dLng);
	}
	
	/**
	 * Maps a ship type number to a marker drawable. Anything below 20, values 100 to 999 and
	 * above 1000 fall through to marker_not_available.
	 */
	public static int getMarkerResId(int nShipType)
	{
		int nResId = R.drawable.marker_not_available;

        // Branch order matters: each range test such as "< 30" or "< 50" is reached only after all
        // smaller values were handled. So 25 gives marker_winginground, 45 gives
        // marker_high_speed_craft (30 to 39 are taken by the exact matches above), 65 gives
        // marker_passenger and 95 gives marker_other.
        if (nShipType >= 20)
        {
            if (nShipType < 30)
            {
                nResId = R.drawable.marker_winginground;
            }
            else if (nShipType == 30)
            {
                nResId = R.drawable.marker_fishing;
            }
            else if(nShipType == 31)
            {
                nResId = R.drawable.marker_tow;
            }
            else if(nShipType == 32)
            {
                nResId = R.drawable.marker_towplus;
            }
            else if(nShipType == 33)
            {
                nResId = R.drawable.marker_dredging;
            }
            else if(nShipType == 34)
            {
                nResId = R.drawable.marker_diving;
            }
            else if(nShipType == 35)
            {
                nResId = R.drawable.marker_military;
            }
            else if(nShipType == 36)
            {
                nResId = R.drawable.marker_sailing;
            }
            else if(nShipType == 37)
            {
                nResId = R.drawable.marker_pleasure;
            }
            else if(nShipType == 38)
            {
                // 38 and 39 share this drawable, just as 56 and 57 share marker_spare_local_vessel
                // below.
                nResId = R.drawable.marker_reserved;
            }
            else if(nShipType == 39)
            {
                nResId = R.drawable.marker_reserved;
            }
            else if (nShipType < 50)
            {
                nResId = R.drawable.marker_high_speed_craft;
            }
            else if(nShipType == 50)
            {
                nResId = R.drawable.marker_pilot;
            }
            else if(nShipType == 51)
            {
                nResId = R.drawable.marker_searchandrescue;
            }
            else if(nShipType == 52)
            {
                nResId = R.drawable.marker_tug;
            }
            else if(nShipType == 53)
            {
                nResId = R.drawable.marker_port_tender;
            }
            else if(nShipType == 54)
            {
                nResId = R.drawable.marker_anti_pollution_equipment;
            }
            else if(nShipType == 55)
            {
                nResId = R.drawable.marker_law;
            }
            else if(nShipType == 56)
            {
                nResId = R.drawable.marker_spare_local_vessel;
            }
            else if(nShipType == 57)
            {
                nResId = R.drawable.marker_spare_local_vessel;
            }
            else if(nShipType == 58)
            {
                nResId = R.drawable.marker_medical;
            }
            else if(nShipType == 59)
            {
                nResId = R.drawable.marker_noncombatant;
            }
            else if (nShipType < 70)
            {
                nResId = R.drawable.marker_passenger;
            }
            else if (nShipType < 80)
            {
                nResId = R.drawable.marker_cargo;
            }
            else if (nShipType < 90)
            {
                nResId = R.drawable.marker_tanker;
            }
            else if (nShipType < 100)
            {
                nResId = R.drawable.marker_other;
            }
            else if (nShipType == 1000)
            {
                nResId = R.drawable.marker_ship_search_looking_glass;
            }
        }
		
		return nResId;
	}
	
	/**
	 * Looks up the drawable for this marker's ship type, decodes it, rotates it by m_nCourse and
	 * passes it through Utils.getBitmapWithoutSpace. It returns null when decoding gives null.
	 */
	public Bitmap getMarkerBitmap(Context context)
	{
		int nResId = InfoMarker.getMarkerResId(this.m_nShipType);
        Bitmap bitmapRet;
		try {
			Bitmap bitmap = Utils.getSafeDecodeBitmapFromRes(context, nResId, 0);
			if(bitmap == null)
			{
                bitmapRet = null;
			}
			else
			{
                bitmap = Utils.GetRotatedBitmap(bitmap, m_nCourse);
                bitmapRet = Utils.getBitmapWithoutSpace(bitmap);
            }
		} catch (Exception e) {
			e.printStackTrace();
            // If rotating or trimming throws, the drawable is decoded again and returned without
            // rotation, so the caller still gets an icon.
            bitmapRet = Utils.getSafeDecodeBitmapFromRes(context, nResId, 0);
		}
        return bitmapRet;
	}

    /**
     * Takes the same steps as the instance method but receives the ship type and course directly,
     * so a caller without an InfoMarker can still draw the icon.
     */
    public static Bitmap getMarkerBitmap(Context context, int nShipType, int nCourse)
    {
        int nResId = InfoMarker.getMarkerResId(nShipType);
        Bitmap bitmapRet;
        try {
            Bitmap bitmap = Utils.getSafeDecodeBitmapFromRes(context, nResId, 0);
            if(bitmap == null)
            {
                bitmapRet = null;
            }
            else
            {
                bitmap = Utils.GetRotatedBitmap(bitmap, nCourse);
                bitmapRet = Utils.getBitmapWithoutSpace(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmapRet = Utils.getSafeDecodeBitmapFromRes(context, nResId, 0);
        }
        return bitmapRet;
    }
}
