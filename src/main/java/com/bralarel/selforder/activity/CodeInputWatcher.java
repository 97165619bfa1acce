/*
 * Watches the search field: once its text is exactly 10 characters, it passes the text to
 * owner.onResult and then clears the field.
 */
package com.bralarel.selforder.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;

final class CodeInputWatcher implements TextWatcher
{
	final OrderBillDialog owner;
	
	CodeInputWatcher(final OrderBillDialog parent) {
		this.owner = parent;
	}
	
	public final void afterTextChanged(final Editable editable) {
		if( null != editable ) {
			final String code = editable.toString();
			if (code != null && code.length() == 10) {
				try
				{
					owner.onResult(code);
				}
				catch (Exception e)
				{
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				// The field is cleared even when onResult throws. The empty text this triggers in
				// afterTextChanged fails the length check, so nothing runs again.
				owner.searchField.setText("");
			}
		}
	}
	
	public final void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
		
	}
	
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
