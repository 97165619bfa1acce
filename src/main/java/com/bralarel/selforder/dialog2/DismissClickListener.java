/*
 * Closes the category dialog, and LoadCategoryTask attaches it to the back button at the front of
 * the grid.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final  class DismissClickListener extends OnClickListenerEx {
  final CategoryDlg dlg;

  DismissClickListener(CategoryDlg categoryDlg) {
    super();
    dlg = categoryDlg;
  }

  @Override
  public final void onClickEx(View view) {
    dlg.dismiss();
  }
}
