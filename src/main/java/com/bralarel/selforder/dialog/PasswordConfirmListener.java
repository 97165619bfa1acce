/*
 * Confirm button of PasswordDialog: it calls commit() and nothing else, so whether the dialog
 * closes depends on commit(), which subclasses may override.
 */
package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class PasswordConfirmListener extends OnClickListenerEx {

    final PasswordDialog dialog;

    private PasswordConfirmListener(PasswordDialog dlg) {
        dialog = dlg;
    }

    PasswordConfirmListener(PasswordDialog dlg, byte ignored) {
        this(dlg);
    }

    @Override
    public final void onClickEx(View v) {
        dialog.commit();
    }
}
