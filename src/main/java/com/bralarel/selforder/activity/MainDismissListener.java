/*
 * Resumes the activity's ad popup whenever the dialog it is attached to is dismissed.
 */
package com.bralarel.selforder.activity;

import android.content.DialogInterface;

final class MainDismissListener implements DialogInterface.OnDismissListener
{
	final MainActivity owner;
	
	MainDismissListener(MainActivity activity)
	{
		this.owner = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		this.owner.adPopup.resume();
	}
}
