/*
 * Parses one JSON object for a map area (its position, its ship count and an info code) into
 * public fields. m_bOk turns true only if all four keys were read, and getLatLng wraps the
 * coordinates for the map.
 */
package com.caldenex.trackaship.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class InfoShipArea
{
	public boolean m_bOk = false;
	public Double m_dLat;
	public Double m_dLng;
	public int m_nNumberOfShips;
	public int m_nInfo;
	
	public InfoShipArea(JSONObject jsonInfo)
	{
		m_bOk = false;
		try {
			m_dLat = jsonInfo.getDouble("lat");
			m_dLng = jsonInfo.getDouble("lng");
			m_nNumberOfShips = jsonInfo.getInt("number_of_ships_in_area");
			m_nInfo = jsonInfo.getInt("ship_area_info");
			
			m_bOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LatLng getLatLng ()
	{
		return new LatLng(m_dLat, m_dLng);
	}
}
