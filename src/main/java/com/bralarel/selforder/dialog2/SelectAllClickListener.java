/*
 * Select button handler: selects all of one input's text and focuses it, so the next keypad press
 * replaces the whole value.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;
import android.widget.EditText;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class SelectAllClickListener extends OnClickListenerEx {
	
	final HandwrittenDishDialog dialog;
	
	EditText input;

	public SelectAllClickListener(final HandwrittenDishDialog dialog, final EditText input) {
		super();
		this.dialog = dialog;
		this.input = input;
	}
	
	@Override
	public final void onClickEx(final View item) {
		// Does nothing for a disabled field, such as the name after setNameEnabled(false) or the
		// price with the keypad off.
		if(input.isEnabled()) {
			input.selectAll();
			input.requestFocus();
		}
	}
}
