/*
 * Opens the icon legend the way a user does, from the map's drawer button, and checks its title,
 * its rows and its back button.
 */
package com.caldenex.trackaship;

import static com.caldenex.trackaship.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconsActivityTest {
	@Test
	public void legendListsThe26IconsWithDescriptionsAndBackCloses() throws Exception {
		MapViewActivity map = (MapViewActivity) launch();
		tap(map.findViewById(R.id.txtBtnIcons));
		// The drawer tap only records an intent, so follow builds the legend from it and the test
		// can then look at its views.
		IconsActivity icons = follow(shadowOf(map).getNextStartedActivity(), IconsActivity.class);
		assertEquals("Icons", ((TextView) icons.findViewById(R.id.txtTopTitle)).getText().toString());
		ListView list = icons.findViewById(R.id.lstView);
		assertEquals(26, list.getAdapter().getCount());
		// Row 14 is the pilot entry. Because sameAs compares pixels, the row must show the same
		// bitmap that the marker_pilot resource decodes to.
		View row = list.getAdapter().getView(14, null, list);
		assertEquals("Pilot", ((TextView) row.findViewById(R.id.txtDesc)).getText().toString());
		assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(icons.getResources(), R.drawable.marker_pilot)));
		tap(icons.findViewById(R.id.imgBtnBack));
		assertTrue(icons.isFinishing());
	}
}
