/*
 * Click handler that dismisses its TimedDialog; TimedDialog attaches it to the message text, so a
 * tap closes the dialog in either mode.
 */
package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class DismissListener extends OnClickListenerEx {
    final TimedDialog owner;

    DismissListener(TimedDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClickEx(View view) {
        owner.dismiss();
    }
}
