/*
 * Confirm button handler for HandwrittenDishDialog: checks the name and price inputs, copies them
 * into dishName and price, then sets confirmed and dismisses. On a bad value it shows a message
 * and refocuses that field instead.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

import java.math.BigDecimal;

final class ConfirmClickListener extends OnClickListenerEx {
	
	final HandwrittenDishDialog dialog;

	ConfirmClickListener(final HandwrittenDishDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public final void onClickEx(final View view) {
		if (HandwrittenDishDialog.isBlank(dialog.nameInput)) {
			dialog.showMessage("请您输入菜品名称，谢谢！");
			dialog.nameInput.requestFocus();
		} else {
			// The name is stored before the price is parsed, so a rejected price still leaves this
			// name in dishName.
			dialog.dishName = dialog.nameInput.getText().toString();
			try {
				// Any text Double.valueOf rejects, such as "" or "1.2.", goes to the catch; "12.5"
				// becomes 12.5.
				dialog.price = BigDecimal.valueOf(Double.valueOf(dialog.priceInput.getText().toString()));
			} catch(Exception ex) {
				dialog.showMessage("请您输入正确的价格，谢谢！");
				dialog.priceInput.selectAll();
				dialog.priceInput.requestFocus();
				return;
			}
			dialog.confirmed = true;
			dialog.dismiss();
		}
	}
}
