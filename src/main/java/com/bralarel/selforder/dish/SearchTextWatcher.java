package com.bralarel.selforder.dish;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Every edit of the search text starts a new search on the page; no other reaction to the text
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
		page.startSearch();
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
