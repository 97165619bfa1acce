/*
 * Treats ten characters typed into the main search field as a card number, opens that card's bill
 * through MainActivity, then clears the field.
 */
package com.bralarel.selforder.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;

final class CardInputWatcher implements TextWatcher
{
	final MainActivity owner;
	
	CardInputWatcher(MainActivity activity)
	{
		this.owner = activity;
	}
	
	@Override
	public final void afterTextChanged(Editable data)
	{
		if (data == null)
			return;
		
		String input = data.toString();
		if (MainActivity.isBlank(input) || input.length() != 10)
			return;
		
		try
		{
			MainActivity.openBillByCard(this.owner, input);
		}
		catch (Exception e)
		{
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
		
		// Runs even when opening failed; setting empty text re-enters this method, where the
		// length check makes it return at once.
		this.owner.searchField.setText("");
	}
	
	@Override
	public final void beforeTextChanged(CharSequence data, int start, int length, int index)
	{
	}
	
	@Override
	public final void onTextChanged(CharSequence data, int start, int befor, int count)
	{
	}
}
