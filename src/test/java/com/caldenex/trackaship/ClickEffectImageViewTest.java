/*
 * Drives the icon legend's back button with raw touch events and checks both its pressed look and
 * its click. A press puts a color filter on its drawable, and a release inside clears the filter
 * and finishes the screen. A move outside clears the filter, so the later release clicks nothing.
 */
package com.caldenex.trackaship;

import static com.caldenex.trackaship.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickEffectImageViewTest {
	/**
	 * Builds the legend screen straight from an intent instead of going through the map's drawer.
	 */
	private static IconsActivity icons() {
		return follow(new Intent(RuntimeEnvironment.getApplication(), IconsActivity.class), IconsActivity.class);
	}

	@Test
	public void darkerWhilePressedAndClicksWhenReleasedInside() {
		IconsActivity icons = icons();
		ImageView back = icons.findViewById(R.id.imgBtnBack);
		touch(back, MotionEvent.ACTION_DOWN, 0, 0);
		assertNotNull(back.getDrawable().getColorFilter());
		assertFalse(icons.isFinishing());
		touch(back, MotionEvent.ACTION_UP, 0, 0);
		assertNull(back.getDrawable().getColorFilter());
		assertTrue(icons.isFinishing());
	}

	@Test
	public void releasedOutsideGivesNoClick() {
		IconsActivity icons = icons();
		ImageView back = icons.findViewById(R.id.imgBtnBack);
		touch(back, MotionEvent.ACTION_DOWN, 0, 0);
		touch(back, MotionEvent.ACTION_MOVE, back.getWidth() * 2, 0);
		assertNull(back.getDrawable().getColorFilter());
		touch(back, MotionEvent.ACTION_UP, back.getWidth() * 2, 0);
		assertFalse(icons.isFinishing());
	}
}
