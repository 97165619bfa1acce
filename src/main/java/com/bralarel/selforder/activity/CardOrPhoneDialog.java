/*
 * Reuses the password dialog to take a card number or phone number: it relabels the account field,
 * blanks the title and sizes the title text from UiScale.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.view.View;

import com.bralarel.selforder.dialog.PasswordDialog;
import com.bralarel.selforder.theme.UiScale;

final class CardOrPhoneDialog extends PasswordDialog {
  public CardOrPhoneDialog(CheckoutDialog activity, Context context) {
    super(context);
  }

  @Override
  public final View createContentView() {
    View view = super.createContentView();
    this.accountLabel.setText("卡号或手机号：");
    setTitleText("");

    // The title view can be null, so its text size is set only when it exists.
    if (this.titleView != null) {
      this.titleView.setTextSize(UiScale.uiSize1);
    }

    return view;
  }

  /**
   * Confirming marks the dialog confirmed and closes it at once.
   */
  @Override
  protected final void commit() {
    super.commit();
    dismiss();
  }
}
