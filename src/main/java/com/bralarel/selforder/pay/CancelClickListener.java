package com.bralarel.selforder.pay;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

/**
 * Only closes the pay-type dialog. The OrderBillDialog behind it stays open.
 */
final class CancelClickListener extends ClickListener
{
  final PayTypeDialog dialog;

  CancelClickListener(PayTypeDialog paramPayTypeDialog)
  {
    this.dialog = paramPayTypeDialog;
  }

  @Override
  public final void onViewClick(View paramView)
  {
    this.dialog.dismiss();
  }
}
