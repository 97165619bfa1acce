/*
 * Acts as an on-screen backspace key: it deletes text in whichever EditText has focus in the
 * dialog.
 */
package com.bralarel.selforder.base;

import android.view.View;
import android.widget.EditText;

public final class BackspaceListener implements View.OnClickListener {
	final BaseDialog dialog;

	public BackspaceListener(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		View focus = this.dialog.getCurrentFocus();
		if ((focus instanceof EditText)) {
			EditText editText = (EditText) focus;
			int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
			int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
			// With no selection, reach back one character; at position 0, start becomes -1 and
			// nothing is deleted.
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
