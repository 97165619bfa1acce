/*
 * Closes the owning KaiTaiDialog on click; KaiTaiDialog attaches it to its cancel button and
 * passes a throwaway byte to reach the private constructor.
 */
package com.bralarel.selforder.kaitai;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CancelClickListener extends OnClickListenerEx
{
  final KaiTaiDialog dialog;

  private CancelClickListener(KaiTaiDialog dialog)
  {
    this.dialog = dialog;
  }

  CancelClickListener(KaiTaiDialog dialog, byte ignored)
  {
    this(dialog);
  }

  @Override
  public final void onClickEx(View view)
  {
    this.dialog.dismiss();
  }
}
