/*
 * When the dialog is dismissed, takes the ad popup view out of its FrameLayout parent and puts it
 * back in the container at wrap-content size, undoing RestoreViewClickListener.
 */
package com.bralarel.selforder.activity;

import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class RestoreViewDismissListener implements DialogInterface.OnDismissListener
{
	final MainActivity owner;
	final LinearLayout container;
	
	RestoreViewDismissListener(MainActivity activity, LinearLayout layout)
	{
		this.owner = activity;
		this.container = layout;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		FrameLayout frame = (FrameLayout)(this.owner.adPopupView.getParent());
		frame.removeView(this.owner.adPopupView);
		
		this.container.addView(this.owner.adPopupView, -2, -2);
	}
}
