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
		// 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. Returning false lets the click listener still fire.
		if (event.getAction() == 0){
			this.button.image.setImageResource(this.button.pressedImageRes);
		}
		else{
			if (event.getAction() == 1 || event.getAction() == 3){
				this.button.image.setImageResource(this.button.normalImageRes);
			}
		}
		return false;
	}
}
