/*
 * Close button of the pay dialog; dismissing it runs the dialog's onStop, which hands card input
 * back to the order dialog.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CloseClickListener extends OnClickListenerEx
{
	final PayDialog owner;
	
	private CloseClickListener(PayDialog dialog)
	{
		this.owner = dialog;
	}
	
	CloseClickListener(PayDialog dialog, byte unused)
	{
		this(dialog);
	}
	
	@Override
	public final void onClickEx(View v)
	{
		this.owner.dismiss();
	}
}
