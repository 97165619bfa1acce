package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

/**
 * Closes whatever hosts the panel: the page if one is set, otherwise the dialog.
 */
final class PanelDismissListener extends ClickListener
{
	final DishDetailPanel panel;

	private PanelDismissListener(DishDetailPanel panel)
	{
		this.panel = panel;
	}

	/**
	 * The byte argument is ignored.
	 */
	PanelDismissListener(DishDetailPanel panel, byte byte0)
	{
		this(panel);
	}

	@Override
	public final void onClicked(View v)
	{
		if (panel.getPage() != null)
			panel.getPage().dismiss();
		else
			panel.getDialog().dismiss();
	}
}
