/*
 * On click, closes the panel's page if one is set, otherwise its dialog; the byte constructor
 * argument is ignored.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class PanelDismissListener extends OnClickListenerEx
{
	final DishDetailPanel panel;

	private PanelDismissListener(DishDetailPanel panel)
	{
		this.panel = panel;
	}

	PanelDismissListener(DishDetailPanel panel, byte byte0)
	{
		this(panel);
	}

	@Override
	public final void onClickEx(View v)
	{
		if (panel.getPage() != null)
			panel.getPage().dismiss();
		else
			panel.getDialog().dismiss();
	}
}
