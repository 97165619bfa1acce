package com.bralarel.selforder.kaitai;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CancelClickListener extends OnClickListenerEx
{
  final KaiTaiDialog dialog;

  private CancelClickListener(KaiTaiDialog paramKaiTaiDialog)
  {
    this.dialog = paramKaiTaiDialog;
  }

  /**
   * The byte argument is ignored; only this package-visible constructor is callable.
   */
  CancelClickListener(KaiTaiDialog paramKaiTaiDialog, byte paramByte)
  {
    this(paramKaiTaiDialog);
  }

  @Override
  public final void onClickEx(View paramView)
  {
    // Nothing is sent; Dialog.dismiss leads to onStop, which re-enables the main activity.
    this.dialog.dismiss();
  }
}
