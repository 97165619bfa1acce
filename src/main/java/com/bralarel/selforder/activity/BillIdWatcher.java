/*
 * Watches the checkout dialog's bill input and, once its text is exactly 10 characters, passes it
 * to the dialog's onResult as a member card number, logging any exception it throws.
 */
package com.bralarel.selforder.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.LogUtils;

final class BillIdWatcher implements TextWatcher {
    final CheckoutDialog owner;

    BillIdWatcher(CheckoutDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s == null) return;
        String input = s.toString();
        if (input == null) return;
        // 输入满10位时作为会员卡号结账
        if (input.length() == 10) {
            try {
                owner.onResult(input);
            } catch (Exception e) {
                LogUtils.e(StackTraceToString.getExceptionTrace(e));
            }
            // The box is cleared even when onResult throws; the empty text fires this watcher
            // again but fails the length check, so there is no loop.
            owner.billInput.setText("");
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
