/*
 * Drives the search screen, opened from the map's drawer, against the local ship service. A query
 * started by the button or by the keyboard's search action fills a list whose rows carry each
 * listed field. No match gives an empty list without a toast, and a missing server gives an empty
 * list with a request-error toast. openSearch and results are also used by the detail tests.
 */
package com.caldenex.trackaship;

import static com.caldenex.trackaship.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	@Before
	public void setUp() throws Exception {
		startShipService();
	}

	/** The search screen as the map's drawer opens it. */
	static SearchActivity openSearch() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		tap(map.findViewById(R.id.txtBtnSearch));
		// The drawer starts search for a result, so the intent is taken from the for-result record
		// and the screen is built from it.
		return follow(shadowOf(map).getNextStartedActivityForResult().intent, SearchActivity.class);
	}

	static ListView results(SearchActivity search) throws Exception {
		ListView list = search.findViewById(R.id.lstView);
		// Waits until the list has an adapter, which the tests treat as the sign that the search
		// has answered.
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchButtonListsMatchingShipsWithEveryField() throws Exception {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.editSearchKey)).setText("tug");
		tap(search.findViewById(R.id.imgBtnSearch));
		ListView list = results(search);
		// The query "tug" matches two ships. Row 0 is HARBOUR TUG ONE, with month, day and hour of
		// arrival on one line and sizes in metres.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("HARBOUR TUG ONE", text(row, R.id.txtShipName));
		assertEquals("ROTTERDAM", text(row, R.id.txtDestination));
		assertEquals("Month: 12,    Day: 12,    Time: 18", text(row, R.id.txtEstimatedArrival));
		assertEquals("Tug", text(row, R.id.txtShipType));
		assertEquals("30m", text(row, R.id.txtLength));
		assertEquals("10m", text(row, R.id.txtWidth));
		assertEquals("4.0m", text(row, R.id.txtDraught));
	}

	@Test
	public void keyboardSearchActionSearchesToo() throws Exception {
		SearchActivity search = openSearch();
		EditText field = search.findViewById(R.id.editSearchKey);
		field.setText("244123004");
		// Sends the keyboard's search action instead of tapping the button. An MMSI used as the
		// query matches exactly one ship.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = results(search);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("SEA BREEZE", text(list.getAdapter().getView(0, null, list), R.id.txtShipName));
	}

	@Test
	public void noMatchGivesEmptyList() throws Exception {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.editSearchKey)).setText("no such ship");
		tap(search.findViewById(R.id.imgBtnSearch));
		assertEquals(0, results(search).getAdapter().getCount());
		// An empty result is not an error, so no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverNotAnsweringToastsRequestError() throws Exception {
		SearchActivity search = openSearch();
		stopShipService();
		tap(search.findViewById(R.id.imgBtnSearch));
		// The list still gets an adapter, with zero rows, when the request fails.
		assertEquals(0, results(search).getAdapter().getCount());
		assertEquals(search.getString(R.string.msg_request_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turningTheScreenDuringSearchClosesItsWaitDialog() throws Exception {
		SearchActivity search = openSearch();
		turnWhileRequestWaits(80, () -> {
			tap(search.findViewById(R.id.imgBtnSearch));
			return search;
		});
	}
}
