/*
 * Builds a dialog with two payment buttons and a cancel button over a background image. Each
 * payment button gets its own PayClickListener, which reads the bill ID from the owning bill
 * dialog and later closes or refreshes it. Layouts are built by filling a helper along one axis
 * and rendering it into a LinearLayout. The helper's axis is then switched so that rendered row
 * can be nested inside it.
 */
package com.bralarel.selforder.pay;

import android.view.Gravity;
import android.graphics.Color;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.OrderBillDialog;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.ImageTextButton;
import com.bralarel.selforder.theme.UiScale;

public final class PayTypeDialog extends BaseDialog
{
  private TextView titleView;
  /**
   * Owning bill dialog; it is null until setActivity runs, and PayClickListener reads it after the
   * user confirms.
   */
  OrderBillDialog activity;

  public PayTypeDialog(Context context)
  {
    super(context, 520, 580);
  }

  @Override
  public final View createContentView()
  {
    AbsoluteLayoutEx dialogLayout = new AbsoluteLayoutEx();
    dialogLayout.setOrientation(1);
    this.titleView = new TextViewEx(getContext());
    this.titleView.setText("请选择支付方式");
    this.titleView.setTextColor(Color.BLACK);
    this.titleView.setTextSize(UiScale.uiSize4 + 5);
    this.titleView.setGravity(Gravity.CENTER);
    dialogLayout.add(this.titleView, 55);
    dialogLayout.addGlue(70);
    // Each PayClickListener queries the database in its constructor, so both lookups happen while
    // this view is built, not on click.
    ImageTextButton wxPayButton = new ImageTextButton(this, new PayClickListener(this, PayType.WXZF), "微信支付", R.drawable.wxlogo, R.drawable.wxlogo);
    ImageTextButton alipayButton = new ImageTextButton(this, new PayClickListener(this, PayType.ZFB), "支付宝", R.drawable.zfb, R.drawable.zfb);
    GridBagLayout payLayout = new GridBagLayout();
    payLayout.setOrientation(0);
    // Glue and buttons alternate with weights 1, 2, 1, 2, 1, so the two buttons sit symmetrically
    // with equal gaps between and around them.
    payLayout.addGlue(1);
    payLayout.add(wxPayButton, 2);
    payLayout.addGlue(1);
    payLayout.add(alipayButton, 2);
    payLayout.addGlue(1);
    LinearLayout payButtonRow = new LinearLayout(getContext());
    payLayout.doLayout(payButtonRow);
    // The helper is reused once the row is rendered into payButtonRow; this second pass places
    // that row between two equal glue entries on the other axis.
    payLayout.setOrientation(1);
    payLayout.addGlue(1);
    payLayout.add(payButtonRow, 2);
    payLayout.addGlue(1);
    LinearLayout payPanel = new LinearLayout(getContext());
    payLayout.doLayout(payPanel);
    dialogLayout.add(payPanel, 325);
    ImageButtonEx cancelButton = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
    cancelButton.setOnClickListener(new CancelClickListener(this));
    cancelButton.setText("取消");
    cancelButton.setTextColor(Color.BLACK);
    cancelButton.setTextSize(UiScale.uiSize4);
    AbsoluteLayoutEx buttonLayout = new AbsoluteLayoutEx();
    // The 230, 380, 410 sequence matches the one around the back button in QrPayDialog, so the
    // cancel button takes the same place.
    buttonLayout.addGlue(230);
    buttonLayout.add(cancelButton, 380);
    buttonLayout.addGlue(410);
    LinearLayout buttonRow = new LinearLayout(getContext());
    buttonLayout.doLayout(buttonRow);
    buttonLayout.setOrientation(1);
    buttonLayout.addGlue(20);
    buttonLayout.add(buttonRow, 95);
    buttonLayout.addGlue(115);
    LinearLayout buttonPanel = new LinearLayout(getContext());
    buttonLayout.doLayout(buttonPanel);
    dialogLayout.add(buttonPanel, 420);
    dialogLayout.addGlue(420);
    LinearLayout dialogView = new LinearLayout(getContext());
    dialogView.setBackgroundResource(R.drawable.adm_login_bg);
    dialogLayout.doLayout(dialogView);
    return dialogView;
  }

  public final void setActivity(OrderBillDialog activity)
  {
    this.activity = activity;
  }
}
