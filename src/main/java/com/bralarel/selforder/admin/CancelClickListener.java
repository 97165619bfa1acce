/*
 * Closes the admin login dialog on cancel, then sets the host activity's need-reflash flag back to
 * true, undoing what the dialog's onStart set.
 */
package com.bralarel.selforder.admin;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {

    final AdminLoginDialog dialog;

    CancelClickListener(AdminLoginDialog adminlogindialog)
    {
        dialog = adminlogindialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
        dialog.activity.setNeedReflash(true);
    }
}
