/*
 * Opens the exit-login dialog from the bill's total line, but only when ClickThrottle reports the
 * click as rapid.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.admin.ExitLoginDialog;
import com.bralarel.selforder.theme.ClickThrottle;

final class ShowDetailListener extends OnClickListenerEx
{

    final BillDialog dialog;

    ShowDetailListener(BillDialog dialog)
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
            ExitLoginDialog ld = new ExitLoginDialog(MainActivity.getInstance());
            ld.show();
        }
    }
}
