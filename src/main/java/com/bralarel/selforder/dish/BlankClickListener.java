/*
 * Click listener that keeps a search page reference and does nothing when clicked.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class BlankClickListener extends OnClickListenerEx
{
	final FoodSearchPage page;

	BlankClickListener(FoodSearchPage page)
	{
		this.page = page;
	}

	@Override
	public final void onClickEx(View v)
	{
	}
}
