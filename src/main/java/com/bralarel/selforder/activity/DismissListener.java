/*
 * Click handler that only calls dismiss on the checkout dialog it was created with.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class DismissListener extends OnClickListenerEx {
  final CheckoutDialog activity;

  DismissListener(CheckoutDialog activity) {
    this.activity = activity;
  }

  @Override
  public final void onClickEx(View view) {
    activity.dismiss();
  }
}
