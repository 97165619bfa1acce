package com.bralarel.selforder.dish;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Every edit of the search text restarts the page's dismiss timer; no other reaction to the text
 * is made here.
 */
final class SearchTextWatcher implements TextWatcher
{
	final FoodSearchPage page;

	SearchTextWatcher(FoodSearchPage foodsearchpage)
	{
		page = foodsearchpage;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		page.resetDismissTimer();
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
