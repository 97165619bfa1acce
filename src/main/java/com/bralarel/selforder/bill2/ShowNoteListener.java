/*
 * Opens the admin login dialog from the bill's status line, but only when ClickThrottle reports
 * the click as rapid.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.admin.AdminLoginDialog;
import com.bralarel.selforder.theme.ClickThrottle;

final class ShowNoteListener extends OnClickListenerEx
{

    final BillDialog dialog;

    ShowNoteListener(BillDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClickEx(View view)
    {
        // Any other click does nothing. The dialog is bound to MainActivity.getInstance(), not to
        // this dialog's context.
        if (ClickThrottle.isRapidClick())
        {
            AdminLoginDialog ld = new AdminLoginDialog(MainActivity.getInstance());
            ld.show();
        }
    }
}
