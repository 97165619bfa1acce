/*
 * Keypad backspace for HandwrittenDishDialog: deletes the selected text in the focused EditText,
 * or the character before the caret when nothing is selected.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;
import android.widget.EditText;

public final class BackspaceClickListener implements View.OnClickListener {

	final HandwrittenDishDialog dialog;

	public BackspaceClickListener(HandwrittenDishDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if(dialog.keypadEnabled) {
			View currentView = dialog.getCurrentFocus();
			if (currentView instanceof EditText) {
				EditText editText = (EditText) currentView;
				int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
				int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
				// With a bare caret, start moves one left: "123" with the caret at 2 deletes index
				// 1 to give "13". A caret at 0 makes start -1, so nothing is deleted.
				if (start == end) {
					start--;
				}
				if (start != -1) {
					editText.getText().delete(start, end);
					editText.setSelection(start);
				}
			}
		}
	}
}
