/*
 * An ImageView that darkens its drawable while pressed and calls performClick on release unless
 * the finger left the view first. With no drawable, touches are not consumed.
 */
package com.caldenex.trackaship.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView extends ImageView {
	private Rect rect;
	/**
	 * Set once a move leaves the bounds; after that, moves are not consumed and release gives no
	 * click.
	 */
	boolean m_bOutOf = false;

	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnvalue = false;

		if (this.getDrawable() == null) { // 이미지 전경이 없을 경우 효과 주지 않음
		} else { // 이미지가 있을 경우 터치 효과

			switch (event.getAction()) {
			// 눌러졌을 때
			case MotionEvent.ACTION_DOWN:
				// Translucent black overlay, drawn only over the image's opaque pixels by
				// SRC_ATOP.
				this.getDrawable().setColorFilter(0x30000000,
						PorterDuff.Mode.SRC_ATOP);
				this.invalidate();
				rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
				m_bOutOf = false;

				returnvalue = true;
				
				break;
			// 좌표 이탈
			case MotionEvent.ACTION_MOVE:
				if(!m_bOutOf) {
					// Event coordinates are view-local, so adding getLeft and getTop matches the
					// rect, e.g. left 100, x 20 gives 120.
					if (!rect.contains(getLeft() + (int) event.getX(), getTop()
							+ (int) event.getY())) {
						this.getDrawable().clearColorFilter();
						this.invalidate();
						
						m_bOutOf = true;
					}
					
					returnvalue = true;
				}

				break;
			// Cancel
			case MotionEvent.ACTION_CANCEL:
				// Cancel only removes the tint and never clicks.
				this.getDrawable().clearColorFilter();
				this.invalidate();
				
				returnvalue = true;

				break;
			// UP
			case MotionEvent.ACTION_UP:
				this.getDrawable().clearColorFilter();
				this.invalidate();
				
				if(!m_bOutOf) {
					this.performClick();
				}

				returnvalue = true;

				break;
			}

		}

		return returnvalue;
	}

}
