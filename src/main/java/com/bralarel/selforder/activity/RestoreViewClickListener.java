/*
 * Moves the ad popup view from the container back into the ad popup and shows it, with refreshing
 * turned off.
 */
package com.bralarel.selforder.activity;

import android.view.View;
import android.widget.LinearLayout;

final class RestoreViewClickListener implements View.OnClickListener
{
	final MainActivity owner;
	final LinearLayout container;
	
	RestoreViewClickListener(MainActivity activity, LinearLayout layout)
	{
		this.owner = activity;
		this.container = layout;
	}
	
	@Override
	public final void onClick(View view)
	{
		this.owner.setNeedReflash(Boolean.valueOf(false));
		
		// Android allows one parent per view, so removal must come before setContentView.
		this.container.removeView(this.owner.adPopupView);
		this.owner.adPopup.setContentView(this.owner.adPopupView);
		this.owner.adPopup.show();
	}
}
