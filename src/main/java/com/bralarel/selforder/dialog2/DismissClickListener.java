package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

/**
 * Closes the category dialog without choosing a category.
 */
final  class DismissClickListener extends ClickListener {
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
