package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

/**
 * Closes the checkout dialog on click.
 */
final class DismissListener extends ClickListener {
  final CheckoutDialog activity;

  DismissListener(CheckoutDialog activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.dismiss();
  }
}
