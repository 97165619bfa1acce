/*
 * Dismisses the owning search page on click; the byte argument of the package-visible constructor
 * is ignored.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class DismissClickListener extends OnClickListenerEx
{
	final FoodSearchPage page;

	private DismissClickListener(FoodSearchPage page)
	{
		this.page = page;
	}

	DismissClickListener(FoodSearchPage page, byte byte0)
	{
		this(page);
	}

	@Override
	public final void onClickEx(View v)
	{
		page.dismiss();
	}
}
