/*
 * Shows an ImageTextButton's pressed icon while a finger is down and restores the normal icon on
 * release or cancel.
 */
package com.bralarel.selforder.base;

import android.view.MotionEvent;
import android.view.View;

final class PressFeedbackListener implements View.OnTouchListener {
	final ImageTextButton button;

	private PressFeedbackListener(ImageTextButton button) {
		this.button = button;
	}

	PressFeedbackListener(ImageTextButton button, byte ignored) {
		this(button);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the click listener still fire.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			this.button.image.setImageResource(this.button.pressedImageRes);
		}
		else{
			// Move events leave the image unchanged, so sliding off the button keeps the pressed
			// icon until the finger lifts or the touch is cancelled.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				this.button.image.setImageResource(this.button.normalImageRes);
			}
		}
		return false;
	}
}
