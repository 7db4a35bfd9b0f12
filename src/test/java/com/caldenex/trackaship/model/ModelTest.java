/*
 * Checks the model classes that parse ship JSON. Each model reports m_bOk only when all of its
 * keys are present. Ship types map to marker drawables by range, and detail values yield an age
 * text, an age in minutes and a whole-number course.
 */
package com.caldenex.trackaship.model;

import static org.junit.Assert.*;

import com.caldenex.trackaship.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	/**
	 * These are the keys InfoShipDetail needs. Unlike the marker and list models, it uses
	 * ship_name rather than name.
	 */
	private static final String[] DETAIL_KEYS = { "ship_name", "mmsi", "update_date", "update_time", "lat", "lng",
			"speed", "course", "to_bow", "to_stern", "to_starboard", "to_port", "draught", "Destination", "ETA_Month",
			"ETA_Day", "ETA_Hour", "IMO", "ship_type", "nav_stat", "rate_of_turn", "call_sign", "true_heading",
			"time_stamp", "maneuver", "length", "breadth", "fix_type", "ETA_Minute", "dte", "number_of_ship_photos",
			"country", "owner", "unix_time_difference" };

	/**
	 * Maps every key to the string 1, which the tests expect each model to accept as a complete
	 * record.
	 */
	private static JSONObject every(String... keys) throws Exception {
		JSONObject json = new JSONObject();
		for (String key : keys) {
			json.put(key, "1");
		}
		return json;
	}

	/**
	 * Passes with all keys present, then drops one key at a time and expects a failure each time.
	 * The missing key is named in the failure message.
	 */
	private static void assertOkOnlyWithEveryKey(Function<JSONObject, Boolean> ok, String... keys) throws Exception {
		assertTrue(ok.apply(every(keys)));
		for (String key : keys) {
			JSONObject json = every(keys);
			json.remove(key);
			assertFalse(key, ok.apply(json));
		}
	}

	@Test
	public void eachModelIsOkOnlyWithEveryKey() throws Exception {
		assertOkOnlyWithEveryKey(json -> new InfoMarker(json).m_bOk, "name", "mmsi", "update_date", "update_time",
				"lat", "lng", "speed", "course", "ship_type");
		assertOkOnlyWithEveryKey(json -> new InfoShipArea(json).m_bOk, "lat", "lng", "number_of_ships_in_area",
				"ship_area_info");
		assertOkOnlyWithEveryKey(json -> new InfoShipListItem(json).m_bOk, "name", "mmsi", "update_date",
				"update_time", "lat", "lng", "speed", "course", "to_bow", "to_stern", "to_starboard", "to_port",
				"draught", "Destination", "ETA_Month", "ETA_Day", "ETA_Hour", "IMO", "ship_type");
		assertOkOnlyWithEveryKey(json -> new InfoShipDetail(json).m_bOk, DETAIL_KEYS);
	}

	@Test
	public void shipTypeLadderRanges() {
		// Each pair is a type and its drawable, taken at the range edges. The ranges 20–29, 40–49,
		// 60–69, 70–79, 80–89 and 90–99 each share one drawable, and most types from 30 to 59 get
		// their own. Types 19 and 100–999 fall back to not available, and 1000 alone gives the
		// looking glass.
		int[][] cases = { { 19, R.drawable.marker_not_available }, { 20, R.drawable.marker_winginground },
				{ 29, R.drawable.marker_winginground }, { 30, R.drawable.marker_fishing }, { 31, R.drawable.marker_tow },
				{ 32, R.drawable.marker_towplus }, { 33, R.drawable.marker_dredging }, { 34, R.drawable.marker_diving },
				{ 35, R.drawable.marker_military }, { 36, R.drawable.marker_sailing }, { 37, R.drawable.marker_pleasure },
				{ 38, R.drawable.marker_reserved }, { 39, R.drawable.marker_reserved },
				{ 40, R.drawable.marker_high_speed_craft }, { 49, R.drawable.marker_high_speed_craft },
				{ 50, R.drawable.marker_pilot }, { 51, R.drawable.marker_searchandrescue }, { 52, R.drawable.marker_tug },
				{ 53, R.drawable.marker_port_tender }, { 54, R.drawable.marker_anti_pollution_equipment },
				{ 55, R.drawable.marker_law }, { 56, R.drawable.marker_spare_local_vessel },
				{ 57, R.drawable.marker_spare_local_vessel }, { 58, R.drawable.marker_medical },
				{ 59, R.drawable.marker_noncombatant }, { 60, R.drawable.marker_passenger },
				{ 69, R.drawable.marker_passenger }, { 70, R.drawable.marker_cargo }, { 79, R.drawable.marker_cargo },
				{ 80, R.drawable.marker_tanker }, { 89, R.drawable.marker_tanker }, { 90, R.drawable.marker_other },
				{ 99, R.drawable.marker_other }, { 100, R.drawable.marker_not_available },
				{ 999, R.drawable.marker_not_available }, { 1000, R.drawable.marker_ship_search_looking_glass },
				{ 1001, R.drawable.marker_not_available } };
		for (int[] c : cases) {
			assertEquals("type " + c[0], c[1], InfoMarker.getMarkerResId(c[0]));
		}
	}

	private static InfoShipDetail detail(String key, String value) throws Exception {
		// Starts from a complete record and replaces one value, so only that field differs.
		JSONObject json = every(DETAIL_KEYS);
		json.put(key, value);
		return new InfoShipDetail(json);
	}

	@Test
	public void detailAgeTextMinutesAndCourseFallback() throws Exception {
		// 90061 seconds is 86400 + 3600 + 60 + 1, which reads as one day, one hour, one minute and
		// one second.
		assertEquals("1 days, 1 hours, 1 minutes, 1 seconds ago",
				detail("unix_time_difference", "90061").getLatestUpdate(RuntimeEnvironment.getApplication()));
		// 119 seconds gives 1 minute, so minutes are rounded down.
		assertEquals(1, detail("unix_time_difference", "119").getDiffTimeInMinutes());
		assertEquals(45, detail("course", "45").getShip_course());
		// A course with a fraction does not parse as a whole number and falls back to 0, while
		// "45" comes back as 45.
		assertEquals(0, detail("course", "123.4").getShip_course());
	}
}
