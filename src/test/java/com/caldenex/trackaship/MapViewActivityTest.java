/*
 * Exercises the map screen against the local ship service that setUp starts. It covers the
 * camera's move to the first GPS fix, refresh drawing markers, the info window leading to a ship's
 * detail, error toasts, the drawer, the two-press back exit, and the round trip from search
 * through detail back to the map. Markers and the info window are child views of the map
 * fragment's view, so tests find markers by comparing bitmaps. Later screens are built by hand
 * from the intents the earlier ones record.
 */
package com.caldenex.trackaship;

import static com.caldenex.trackaship.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldenex.trackaship.model.InfoMarker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {
	@Before
	public void setUp() throws Exception {
		startShipService();
		// This is a static flag on the activity, cleared so that each test begins as if the camera
		// had not yet moved to a first fix.
		MapViewActivity.m_bFirstMoved = false;
	}

	/** The marker that shows this icon, or null. */
	private static ImageView showing(List<ImageView> markers, Bitmap icon) {
		// Matches on pixels rather than identity and returns the first hit, so two markers with
		// the same icon cannot be told apart here.
		for (ImageView marker : markers) {
			if (((BitmapDrawable) marker.getDrawable()).getBitmap().sameAs(icon)) {
				return marker;
			}
		}
		return null;
	}

	private static void assertRegionAround(MapViewActivity map, double lat, double lng) {
		VisibleRegion region = map.mGoogleMap.getProjection().getVisibleRegion();
		double widthDp = mapView(map).getWidth() / map.getResources().getDisplayMetrics().density;
		// The latitude check is looser because under Mercator the midpoint of the south and north
		// edges is not exactly the camera's latitude.
		assertEquals(lat, (region.latLngBounds.southwest.latitude + region.latLngBounds.northeast.latitude) / 2, 1e-4);
		assertEquals(lng, (region.latLngBounds.southwest.longitude + region.latLngBounds.northeast.longitude) / 2, 1e-6);
		// At zoom 14 the world is 256 × 2^14 = 4,194,304 dp wide, so a view widthDp wide spans 360
		// × widthDp / 4,194,304 degrees of longitude. For a 360 dp view that is about 0.0309
		// degrees.
		assertEquals(360 * widthDp / (256 * Math.pow(2, 14)),
				region.latLngBounds.northeast.longitude - region.latLngBounds.southwest.longitude, 1e-9);
	}

	/**
	 * Launches the map, gives it a fix near the stub ships and refreshes, then returns once any
	 * marker has been drawn.
	 */
	private static MapViewActivity refreshedNearShips() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		locate(map, 51.95, 4.10);
		tap(map.findViewById(R.id.imgBtnRefresh));
		waitUntil(() -> !markers(map).isEmpty());
		return map;
	}

	@Test
	public void startShowsTopBarMapAndClosedDrawer() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		assertEquals(View.VISIBLE, map.findViewById(R.id.imgBtnMenu).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.imgBtnRefresh).getVisibility());
		assertNotNull(map.mGoogleMap);
		assertFalse(map.mDrawerLayout.isDrawerVisible(Gravity.LEFT));
	}

	@Test
	public void firstLocationFixMovesCameraThereAtZoom14OnlyOnce() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		locate(map, 51.95, 4.10);
		assertRegionAround(map, 51.95, 4.10);
		// A second, distant fix must leave the camera where the first fix put it.
		locate(map, 40.0, -70.0);
		assertRegionAround(map, 51.95, 4.10);
	}

	@Test
	public void refreshDrawsEachShipWithItsTurnedTypeIconAndACrowdedAreaAsOneIcon() throws Exception {
		MapViewActivity map = refreshedNearShips();
		List<ImageView> markers = markers(map);
		// Five ships seen within 30 minutes stand alone; seven crowd into one grid cell.
		assertEquals(6, markers.size());
		// Each expected bitmap is rebuilt by getMarkerBitmap from a ship type and a second value.
		// It therefore matches only a marker that the app built from the same pair.
		assertNotNull(showing(markers, InfoMarker.getMarkerBitmap(map, 70, 45)));
		assertNotNull(showing(markers, InfoMarker.getMarkerBitmap(map, 80, 270)));
		assertNotNull(showing(markers, InfoMarker.getMarkerBitmap(map, 50, 180)));
		assertNotNull(showing(markers, InfoMarker.getMarkerBitmap(map, 60, 90)));
		assertNotNull(showing(markers, InfoMarker.getMarkerBitmap(map, 0, 135)));
		// The crowded cell is drawn with the search drawable, not with a type icon.
		assertNotNull(showing(markers, BitmapFactory.decodeResource(map.getResources(), R.drawable.icon_search)));
	}

	@Test
	public void tappingShipShowsItsNameAndTappingThatOpensDetailWithoutMapButton() throws Exception {
		MapViewActivity map = refreshedNearShips();
		tap(showing(markers(map), InfoMarker.getMarkerBitmap(map, 50, 180)));
		assertEquals(View.VISIBLE, infoWindow(map).getVisibility());
		assertEquals("PILOT SEVEN", infoWindow(map).getText().toString());
		// Tapping the info window records an intent that carries the ship's MMSI as a string
		// extra.
		tap(infoWindow(map));
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals("244123003", intent.getStringExtra(GlobalConst.KEY_MMSI));
		ShipDetailActivity detail = follow(intent, ShipDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.imgBtnMap).getVisibility());
	}

	@Test
	public void refreshToastsRequestErrorWithoutServerAndResponseErrorOnNonXml() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		// With the service stopped nothing listens, so the refresh fails at the request stage.
		stopShipService();
		tap(map.findViewById(R.id.imgBtnRefresh));
		waitUntil(() -> map.getString(R.string.msg_request_error).equals(ShadowToast.getTextOfLatestToast()));
		// A bare server on port 80 answers 200 with plain text, which the app must report as a
		// response error. The port is free because the service was stopped above.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		broken.createContext("/", exchange -> {
			byte[] body = "Service unavailable".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		try {
			tap(map.findViewById(R.id.imgBtnRefresh));
			waitUntil(() -> map.getString(R.string.msg_response_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Frees port 80 even on a timeout, so that later tests can start the ship service
			// again.
			broken.stop(0);
		}
	}

	@Test
	public void turningTheScreenDuringRefreshClosesItsWaitDialog() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		// Holds port 80 silent while refreshing. The helper then checks that the wait dialog
		// closes when the screen turns.
		turnWhileRequestWaits(80, () -> {
			tap(map.findViewById(R.id.imgBtnRefresh));
			return map;
		});
	}

	@Test
	public void drawerOpensFromMenuClosesFromItsTopAndOpensLegendAndSearch() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		DrawerLayout drawer = map.findViewById(R.id.drawer_layout);
		tap(map.findViewById(R.id.imgBtnMenu));
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		tap(map.findViewById(R.id.imgDrawerTop));
		settle(drawer);
		assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
		tap(map.findViewById(R.id.txtBtnIcons));
		assertEquals(IconsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		tap(map.findViewById(R.id.txtBtnSearch));
		assertEquals(SearchActivity.class.getName(),
				shadowOf(map).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	private static void settle(DrawerLayout drawer) {
		// Sixty steps of 16 ms give the drawer about 960 ms to finish sliding. Each computeScroll
		// call advances its settle animation by one step.
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press 'Back' once more to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
	}

	@Test
	public void secondBackAfterTwoSecondsOnlyWarnsAgain() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Waiting 2100 ms passes the two-second window. Clearing the toasts makes the next
		// assertion see a new warning instead of the first one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press 'Back' once more to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
	}

	/** From the map's drawer to search, a row's detail, its map button, and back to the map. */
	private static MapViewActivity showOnMapFromSearch(String text) throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		tap(map.findViewById(R.id.txtBtnSearch));
		Intent searchIntent = shadowOf(map).getNextStartedActivityForResult().intent;
		SearchActivity search = follow(searchIntent, SearchActivity.class);
		((EditText) search.findViewById(R.id.editSearchKey)).setText(text);
		tap(search.findViewById(R.id.imgBtnSearch));
		ListView list = search.findViewById(R.id.lstView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detailIntent = shadowOf(search).getNextStartedActivityForResult().intent;
		ShipDetailActivity detail = follow(detailIntent, ShipDetailActivity.class);
		waitUntil(() -> detail.m_infoShipDetail != null);
		tap(detail.findViewById(R.id.imgBtnMap));
		assertTrue(detail.isFinishing());
		// Robolectric does not pass results between separately built activities. Each finished
		// screen's result is therefore delivered by hand to the screen below it: detail to search,
		// then search to map.
		shadowOf(search).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(search.isFinishing());
		shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitUntil(() -> infoWindow(map).getVisibility() == View.VISIBLE);
		return map;
	}

	@Test
	public void detailMapButtonShowsShipOnMapWithItsIconAndInfoWindow() throws Exception {
		MapViewActivity map = showOnMapFromSearch("pilot seven");
		assertRegionAround(map, 51.9460, 4.1040);
		assertEquals("PILOT SEVEN", infoWindow(map).getText().toString());
		assertNotNull(showing(markers(map), InfoMarker.getMarkerBitmap(map, 50, 180)));
	}

	@Test
	public void shipOlderThan30MinutesIsShownWithLookingGlass() throws Exception {
		// For OLD TIMER the map uses the looking-glass drawable and adds a last-position note to
		// the info window, unlike a recent ship such as PILOT SEVEN.
		MapViewActivity map = showOnMapFromSearch("old timer");
		assertEquals("OLD TIMER\nLast position recorded", infoWindow(map).getText().toString());
		assertNotNull(showing(markers(map),
				BitmapFactory.decodeResource(map.getResources(), R.drawable.marker_ship_search_looking_glass)));
	}
}
