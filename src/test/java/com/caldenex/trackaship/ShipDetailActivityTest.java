/*
 * Checks the ship detail screen in three cases. Opened from a search row, it fills every field,
 * its title and the age of the last update. With credentials the service rejects, it shows only a
 * response-error toast. Turning the screen while it loads closes its wait dialog.
 */
package com.caldenex.trackaship;

import static com.caldenex.trackaship.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import shipservice.ShipService;

@RunWith(RobolectricTestRunner.class)
public class ShipDetailActivityTest {
	@Before
	public void setUp() throws Exception {
		startShipService();
	}

	private static String text(ShipDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void searchRowOpensDetailWithEveryFieldTitleAndAge() throws Exception {
		SearchActivity search = SearchActivityTest.openSearch();
		((EditText) search.findViewById(R.id.editSearchKey)).setText("weekender");
		tap(search.findViewById(R.id.imgBtnSearch));
		ListView list = SearchActivityTest.results(search);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShipDetailActivity detail = follow(shadowOf(search).getNextStartedActivityForResult().intent, ShipDetailActivity.class);
		// The title changes to the ship's name once the detail has loaded, so it signals that the
		// request has finished.
		waitUntil(() -> "WEEKENDER".equals(text(detail, R.id.txtTopTitle)));
		assertEquals("0 days, 0 hours, 9 minutes, 0 seconds ago", text(detail, R.id.txtLatestUpdate));
		// Each expected string is paired by index with the view id at the same position in ids,
		// and both arrays hold 21 entries.
		String[] expected = { "244123010", "0", "PDWK", "Pleasure craft, No additional information", "0", "7", "52",
				"50", "51.95103", "4.10702", "HOEK VAN HOLLAND", "12", "12", "20", "12", "4", "1.2", "8", "4", "2", "2" };
		int[] ids = { R.id.txtMMSI, R.id.txtIMO, R.id.txtCallsign, R.id.txtShipType, R.id.txtRateOfTurn, R.id.txtSpeed,
				R.id.txtTrueHeading, R.id.txtCourse, R.id.txtLatitude, R.id.txtLongitude, R.id.txtDestination,
				R.id.txtETAMonth, R.id.txtETADay, R.id.txtETAHour, R.id.txtLength, R.id.txtWidth, R.id.txtDraught,
				R.id.txtToBow, R.id.txtToStern, R.id.txtToPort, R.id.txtToStartboard };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(detail, ids[i]));
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgBtnMap).getVisibility());
	}

	@Test
	public void wrongCredentialsShowNothingAndToastResponseError() throws Exception {
		stopShipService();
		// Starts a service whose credentials differ from the GlobalConst.AUTH_INFO that the normal
		// service uses, so the app's request is refused.
		shipService = ShipService.start("127.0.0.1", 80, 443, KEYS, "someone:else", Paths.get("stubs/ships.tsv"));
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipDetailActivity.class);
			intent.putExtra(GlobalConst.KEY_MMSI, "244123010");
			ShipDetailActivity detail = follow(intent, ShipDetailActivity.class);
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(detail.getString(R.string.msg_response_error), ShadowToast.getTextOfLatestToast());
			// The title keeps its default and the fields stay empty, because no detail was parsed.
			assertEquals("Ship Detail", text(detail, R.id.txtTopTitle));
			assertEquals("", text(detail, R.id.txtMMSI));
		} finally {
			// Stops this service so that the next test's setUp starts the normal one.
			stopShipService();
		}
	}

	@Test
	public void turningTheScreenWhileDetailLoadsClosesItsWaitDialog() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipDetailActivity.class);
		intent.putExtra(GlobalConst.KEY_MMSI, "244123010");
		// Holds port 443 silent, where the detail's request waits, unlike the map refresh, which
		// uses port 80.
		turnWhileRequestWaits(443, () -> follow(intent, ShipDetailActivity.class));
	}
}
