package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;
import com.bralarel.lib.widget.EditField;

final class SelectAllListener extends ClickListener {
    final AmountDialog owner;
    EditField input;

    public SelectAllListener(AmountDialog owner, EditField input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void handleClick(View view) {
        // Refocuses the field, so keypad input continues after tapping this button.
        input.selectAll();
        input.requestFocus();
    }
}
