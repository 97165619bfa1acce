package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class PasswordCancelListener extends OnClickListenerEx {

    final PasswordDialog dialog;

    private PasswordCancelListener(PasswordDialog dlg) {
        dialog = dlg;
    }

    PasswordCancelListener(PasswordDialog dlg, byte ignored) {
        this(dlg);
    }

    /**
     * Closes without confirming, so isConfirmed() is still false unless confirm was pressed
     * earlier.
     */
    @Override
    public final void onClickEx(View v) {
        dialog.dismiss();
    }
}
