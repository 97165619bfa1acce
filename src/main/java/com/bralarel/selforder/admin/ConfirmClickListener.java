/*
 * Runs the login check on confirm: && skips checkPassword when the field is empty, and only a
 * matching password opens the settings dialog.
 */
package com.bralarel.selforder.admin;

import android.view.View;

final class ConfirmClickListener implements android.view.View.OnClickListener
{

    final AdminLoginDialog dialog;

    ConfirmClickListener(AdminLoginDialog adminlogindialog)
    {
        dialog = adminlogindialog;
    }

    @Override
    public final void onClick(View view)
    {
        if(dialog.isPasswordEntered() && dialog.checkPassword())
            dialog.proceedToAdmin();
    }
}
