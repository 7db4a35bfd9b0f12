/*
 * Checks two bitmap helpers: cropping away transparent margins, and rotating a bitmap about its
 * centre.
 */
package com.caldenex.trackaship;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * Paints the inclusive rectangle from (left, top) to (right, bottom) red on an otherwise
	 * transparent bitmap.
	 */
	private static Bitmap withOpaque(int width, int height, int left, int top, int right, int bottom) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = left; x <= right; x++) {
			for (int y = top; y <= bottom; y++) {
				bitmap.setPixel(x, y, Color.RED);
			}
		}
		return bitmap;
	}

	@Test
	public void cropKeepsTheWholeOpaqueArea() {
		// Columns 2 to 5 and rows 3 to 7 give a 4 by 5 result. A one-column line from row 1 to row
		// 3 gives 1 by 3.
		Bitmap cropped = Utils.getBitmapWithoutSpace(withOpaque(10, 10, 2, 3, 5, 7));
		assertEquals(4, cropped.getWidth());
		assertEquals(5, cropped.getHeight());
		Bitmap line = Utils.getBitmapWithoutSpace(withOpaque(5, 5, 2, 1, 2, 3));
		assertEquals(1, line.getWidth());
		assertEquals(3, line.getHeight());
	}

	@Test
	public void rotationTurnsAroundTheMiddle() {
		Bitmap upper = withOpaque(10, 20, 0, 0, 9, 9);
		assertSame(upper, Utils.GetRotatedBitmap(upper, 0));
		Bitmap turned = Utils.GetRotatedBitmap(upper, 90);
		assertEquals(20, turned.getWidth());
		assertEquals(10, turned.getHeight());
		// Turning by 90 moves the red upper half to the right half, so (15, 5) is red and (4, 5)
		// stays transparent.
		assertEquals(Color.RED, turned.getPixel(15, 5));
		assertEquals(Color.TRANSPARENT, turned.getPixel(4, 5));
	}
}
