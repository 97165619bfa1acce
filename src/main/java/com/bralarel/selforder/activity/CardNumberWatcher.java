/*
 * Watches the pay dialog's card field and, at exactly ten characters, passes the text to the
 * dialog's member-card payment in onResult, then clears the field.
 */
package com.bralarel.selforder.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;

final class CardNumberWatcher implements TextWatcher
{
	final PayDialog owner;
	
	CardNumberWatcher(PayDialog dialog)
	{
		this.owner = dialog;
	}
	
	@Override
	public final void afterTextChanged(Editable editable)
	{
		if (editable == null)
			return;
		
		String input = editable.toString();
		// Shorter or longer text is ignored, so partial input waits until the tenth character
		// arrives.
		if (input == null || input.length() != 10)
			return;
		
		try
		{
			this.owner.onResult(input);
		}
		catch (Exception e)
		{
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
		
		this.owner.cardInput.setText("");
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
