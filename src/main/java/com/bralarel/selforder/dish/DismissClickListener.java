package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

/**
 * Closes the search page when clicked.
 */
final class DismissClickListener extends ClickListener
{
	final FoodSearchPage page;

	private DismissClickListener(FoodSearchPage page)
	{
		this.page = page;
	}

	/**
	 * The byte argument is ignored; only this constructor is visible outside the class.
	 */
	DismissClickListener(FoodSearchPage page, byte byte0)
	{
		this(page);
	}

	@Override
	public final void onClicked(View v)
	{
		page.dismiss();
	}
}
