/*
 * Adds one to the dialog's quantity on each click and redraws the price and quantity text for the
 * current unit, unit price and per-unit fee. The click itself writes nothing to the database.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

import java.math.BigDecimal;

final class IncrementClickListener  extends OnClickListenerEx {
	final ConfirmOrderDialog dialog;
	
	IncrementClickListener(ConfirmOrderDialog dialog) {
		this.dialog = dialog;
	}

	 @Override
	 public final void onClickEx(View view) {
		dialog.quantity = dialog.quantity.add(BigDecimal.ONE);
		dialog.updatePriceText(dialog.quantity, dialog.unitName, dialog.unitPrice, dialog.feePerUnit);
	 }
}
