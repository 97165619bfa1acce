/*
 * Base activity that locks each screen to sensor-driven landscape, runs it fullscreen with the
 * soft keyboard hidden, and gives subclasses a short timed message dialog.
 */
package com.bralarel.selforder.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.bralarel.selforder.dialog.TimedDialog;

public class ActivityBase extends Activity
{
	public final void showMessageDlg(final String msg)
	{
		TimedDialog msgDlg = new TimedDialog(this);
		msgDlg.setDuration(1000L);
		msgDlg.setMessage(msg);
		msgDlg.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These settings come right after super.onCreate, so each subclass is already landscape
		// and fullscreen with the keyboard suppressed before it builds its own views.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
