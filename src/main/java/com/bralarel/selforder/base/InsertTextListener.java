/*
 * Acts as an on-screen keypad key: it inserts a fixed string into the dialog's focused EditText,
 * replacing any selected text.
 */
package com.bralarel.selforder.base;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public final class InsertTextListener implements View.OnClickListener {
	final BaseDialog dialog;
	private String text;

	public InsertTextListener(BaseDialog dialog, String text) {
		this.dialog = dialog;
		this.text = text;
	}

	@Override
	public final void onClick(View view) {
		View focus = this.dialog.getCurrentFocus();
		if ((focus instanceof EditText)) {
			EditText editText = (EditText) focus;
			// Min and max cover a selection made backwards; for example, selecting from 5 back to
			// 2 replaces characters 2 to 5.
			int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
			int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
			Editable editable = editText.getText();
			editable.delete(start, end);
			editable.insert(start, this.text);

			if (!editText.getText().equals(""))
				editText.setSelection(start + this.text.length());
		}
	}
}
