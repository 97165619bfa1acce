/*
 * Closes the pay-type dialog when the cancel button it is attached to is clicked, with no other
 * effect.
 */
package com.bralarel.selforder.pay;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CancelClickListener extends OnClickListenerEx
{
  final PayTypeDialog dialog;

  CancelClickListener(PayTypeDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onClickEx(View view)
  {
    this.dialog.dismiss();
  }
}
