/*
 * Click handler for AmountDialog's select button: selects the whole field text and focuses it, the
 * same state onStart leaves the field in.
 */
package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.EditTextEx;

final class SelectAllListener extends OnClickListenerEx {
    final AmountDialog owner;
    EditTextEx input;

    public SelectAllListener(AmountDialog owner, EditTextEx input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void onClickEx(View view) {
        input.selectAll();
        input.requestFocus();
    }
}
