/*
 * Holds the server endpoints and the Intent extra keys that the map, search and detail screens use
 * to pass a ship's position, identity and age to one another.
 */
package com.caldenex.trackaship;

public class GlobalConst {
	public static final boolean LOG_ENABLE = true;
	/**
	 * MapViewActivity appends a query string built from the map's visible region to this base
	 * address.
	 */
	public static final String URL_TRACKASHIP = "http://www.shipmap.example/genxml_v4_1.php";
	public static final String URL_SEARCH = "http://www.shipmap.example/namev60.php";
	public static final String URL_SHIP_DETAIL = "https://www.shipmap.example/ship_media/ship_photos/get_ship_data_v4_1.php";
	public static final String AUTH_INFO = "USERNAME:PASSWORD";
	
	/**
	 * Each key must match on both sides: MapViewActivity reads position, name, type, course and
	 * age from a search result and sends KEY_MMSI and KEY_FROM_SEARCH on to ShipDetailActivity.
	 */
	public static final String KEY_LAT = "key_lat";
	public static final String KEY_LNG = "key_lng";
	public static final String KEY_MMSI = "key_mmsi";
	public static final String KEY_SHIP_NAME = "key_ship_name";
	public static final String KEY_SHIP_TYPE = "key_ship_type";
	public static final String KEY_SHIP_COURSE = "key_ship_course";
	public static final String KEY_DIFF_MINUTES = "key_diff_minutes";
	public static final String KEY_FROM_SEARCH = "key_from_search";
}
