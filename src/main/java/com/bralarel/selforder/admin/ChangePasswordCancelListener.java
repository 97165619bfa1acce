/*
 * Dismisses the change-password dialog without saving anything; as an OnClickListenerEx subclass
 * it implements onClickEx rather than onClick.
 */
package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ChangePasswordCancelListener extends OnClickListenerEx
{

    final ChangePasswordDialog dialog;

    ChangePasswordCancelListener(ChangePasswordDialog changepassworddialog)
    {
        dialog = changepassworddialog;
    }

    @Override
    public final void onClickEx(View view)
    {
        dialog.dismiss();
    }
}
