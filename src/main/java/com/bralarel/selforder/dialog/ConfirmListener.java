/*
 * Confirm button handler for AmountDialog: stores the parsed field value and closes the dialog, or
 * keeps it open on unparsable input.
 */
package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

import java.math.BigDecimal;

final class ConfirmListener extends OnClickListenerEx {
    final AmountDialog owner;

    ConfirmListener(AmountDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClickEx(View view) {
        try {
            // Text is parsed through Double and then BigDecimal.valueOf, so "12.5" gives 12.5 and
            // "1e3" gives 1000.0. Empty text, "." or "NaN" throw; the text is reselected and
            // confirmed stays unchanged.
            owner.amount = BigDecimal.valueOf(Double.valueOf(owner.amountInput.getText().toString()).doubleValue());
        } catch (Exception e) {
            owner.amountInput.selectAll();
            owner.amountInput.requestFocus();
            return;
        }

        owner.confirmed = true;
        owner.dismiss();
    }
}
