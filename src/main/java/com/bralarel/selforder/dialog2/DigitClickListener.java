/*
 * Keypad key for HandwrittenDishDialog: replaces the focused EditText's selection with this key's
 * text, or inserts it at the caret, and then puts the caret just after it.
 */
package com.bralarel.selforder.dialog2;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public final class DigitClickListener implements View.OnClickListener {

	final HandwrittenDishDialog dialog;

	private String digit;

	public DigitClickListener(HandwrittenDishDialog dialog, String digit) {
		this.dialog = dialog;
		this.digit = digit;
	}

	@Override
	public final void onClick(View v) {
		if(dialog.keypadEnabled) {
			View currentView = dialog.getCurrentFocus();
			if (currentView instanceof EditText) {
				EditText editText = (EditText) currentView;
				int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
				int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
				Editable editable = editText.getText();
				// "12" with the caret at 2 and key "5" gives "125" with the caret at 3; with all
				// of "12" selected the same key gives "5".
				editable.delete(start, end);
				editable.insert(start, digit);
				if(!editText.getText().equals("")) {
					editText.setSelection(start + digit.length());
				}
			}
		}
	}
}
