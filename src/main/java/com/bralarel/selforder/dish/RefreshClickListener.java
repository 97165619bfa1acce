package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * Clicking only starts a new search on the page. The byte constructor argument is ignored.
 */
final class RefreshClickListener extends OnClickListenerEx
{
	final FoodSearchPage page;

	private RefreshClickListener(FoodSearchPage page)
	{
		this.page = page;
	}

	RefreshClickListener(FoodSearchPage page, byte byte0)
	{
		this(page);
	}

	@Override
	public final void onClickEx(View v)
	{
		page.startSearch();
	}
}
