/*
 * Confirm action for the exit dialog: after the same empty and password checks as login, a match
 * ends the whole process with System.exit(0).
 */
package com.bralarel.selforder.admin;

import android.view.View;

final class ExitClickListener implements android.view.View.OnClickListener
{

    final ExitLoginDialog dialog;

    ExitClickListener(ExitLoginDialog exitlogindialog)
    {
        dialog = exitlogindialog;
    }

    @Override
    public final void onClick(View view)
    {
        if(dialog.isPasswordEntered() && dialog.checkPassword())
            System.exit(0);
    }
}
