/*
 * Selects all text in one of KaiTaiDialog's inputs and focuses it. Disabled inputs are ignored, so
 * in auto mode the account and password select buttons do nothing.
 */
package com.bralarel.selforder.kaitai;

import android.view.View;
import android.widget.EditText;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class SelectAllClickListener extends OnClickListenerEx
{
  EditText input;
  final KaiTaiDialog dialog;

  public SelectAllClickListener(KaiTaiDialog dialog, EditText input)
  {
    this.dialog = dialog;
    this.input = input;
  }

  @Override
  public final void onClickEx(View view)
  {
    if (this.input.isEnabled())
    {
      this.input.selectAll();
      this.input.requestFocus();
    }
  }
}
