package com.bralarel.selforder.pay;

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

/**
 * Lets the user settle the bill with WXZF or ZFB. setActivity must be called before a pay button
 * is clicked, because the click reads the bill id from it.
 */
public final class PayTypeDialog extends BaseDialog
{
  private TextView titleView;
  OrderBillDialog activity;

  public PayTypeDialog(Context paramContext)
  {
    super(paramContext, 520, 580);
  }

  @Override
  public final View createContentView()
  {
    AbsoluteLayoutEx localFixedLayout1 = new AbsoluteLayoutEx();
    localFixedLayout1.setOrientation(1);
    this.titleView = new TextViewEx(getContext());
    this.titleView.setText("请选择支付方式");
    // -16777216 is opaque black (0xFF000000); gravity 17 is Gravity.CENTER.
    this.titleView.setTextColor(-16777216);
    this.titleView.setTextSize(UiScale.uiSize4 + 5);
    this.titleView.setGravity(17);
    localFixedLayout1.add(this.titleView, 55);
    localFixedLayout1.addGlue(70);
    // Each PayClickListener queries its payment id when it is created, so the lookup runs once
    // while the content is built, not on every click.
    ImageTextButton localImageTextButton1 = new ImageTextButton(this, new PayClickListener(this, PayType.WXZF), "微信支付", R.drawable.wxlogo, R.drawable.wxlogo);
    ImageTextButton localImageTextButton2 = new ImageTextButton(this, new PayClickListener(this, PayType.ZFB), "支付宝", R.drawable.zfb, R.drawable.zfb);
    GridBagLayout localWeightLayout = new GridBagLayout();
    localWeightLayout.setOrientation(0);
    // Weights 1,2,1,2,1 give each button two of seven shares of the row, with equal gaps at both
    // edges and between the buttons.
    localWeightLayout.addGlue(1);
    localWeightLayout.add(localImageTextButton1, 2);
    localWeightLayout.addGlue(1);
    localWeightLayout.add(localImageTextButton2, 2);
    localWeightLayout.addGlue(1);
    LinearLayout localLinearLayout1 = new LinearLayout(getContext());
    localWeightLayout.doLayout(localLinearLayout1);
    // The same builder makes a second pass that wraps the finished row between equal spacers, so
    // the row stays centred on both axes.
    localWeightLayout.setOrientation(1);
    localWeightLayout.addGlue(1);
    localWeightLayout.add(localLinearLayout1, 2);
    localWeightLayout.addGlue(1);
    LinearLayout localLinearLayout2 = new LinearLayout(getContext());
    localWeightLayout.doLayout(localLinearLayout2);
    localFixedLayout1.add(localLinearLayout2, 325);
    ImageButtonEx localStateButton = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
    localStateButton.setOnClickListener(new CancelClickListener(this));
    localStateButton.setText("取消");
    localStateButton.setTextColor(-16777216);
    localStateButton.setTextSize(UiScale.uiSize4);
    AbsoluteLayoutEx localFixedLayout2 = new AbsoluteLayoutEx();
    // The cancel button sits between fixed spacers, 230 + 380 + 410 = 1020 units across, and 20 +
    // 95 + 115 = 230 units down.
    localFixedLayout2.addGlue(230);
    localFixedLayout2.add(localStateButton, 380);
    localFixedLayout2.addGlue(410);
    LinearLayout localLinearLayout3 = new LinearLayout(getContext());
    localFixedLayout2.doLayout(localLinearLayout3);
    localFixedLayout2.setOrientation(1);
    localFixedLayout2.addGlue(20);
    localFixedLayout2.add(localLinearLayout3, 95);
    localFixedLayout2.addGlue(115);
    LinearLayout localLinearLayout4 = new LinearLayout(getContext());
    localFixedLayout2.doLayout(localLinearLayout4);
    localFixedLayout1.add(localLinearLayout4, 420);
    localFixedLayout1.addGlue(420);
    LinearLayout localLinearLayout5 = new LinearLayout(getContext());
    localLinearLayout5.setBackgroundResource(R.drawable.adm_login_bg);
    localFixedLayout1.doLayout(localLinearLayout5);
    return localLinearLayout5;
  }

  public final void setActivity(OrderBillDialog paramOrderBillDialog)
  {
    this.activity = paramOrderBillDialog;
  }
}
