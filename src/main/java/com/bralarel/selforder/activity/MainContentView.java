/*
 * Video dialog whose content is the activity's existing ad popup view when one is set, and the
 * default content otherwise.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.view.View;

import com.bralarel.selforder.video.VideoDialog;

final class MainContentView extends VideoDialog
{
	final MainActivity owner;
	
	MainContentView(MainActivity activity, Context context)
	{
		super(context);
		this.owner = activity;
	}
	
	@Override
	public final View createContentView()
	{
		if (this.owner.adPopupView != null)
			return this.owner.adPopupView;
		
		return super.createContentView();
	}
}
