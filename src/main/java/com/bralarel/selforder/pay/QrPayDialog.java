package com.bralarel.selforder.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.OrderBillDialog;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a QR code for payUrl and lets PayPollThread watch for the bill to close. billId, payUrl
 * and amount must be set before the dialog starts.
 */
public final class QrPayDialog extends BaseDialog
{
  private static Set<String> validTypes;
  OrderBillDialog activity;
  String billId;
  Double amount;
  String payUrl;
  /**
   * Set to 1 when payment is confirmed and 0 on return or undo. It is read only after the nested
   * loop ends.
   */
  int result;
  PayPollThread poller;
  /**
   * Null unless showAndWait has run. Without it, the listeners and tasks skip the exit
   * message.
   */
  Handler handler;
  ImageView qrView;
  TextViewEx hintView;
  TextViewEx amountView;

  public QrPayDialog(Context paramContext)
  {
    super(paramContext, 728, 696);
  }

  @Override
  public final View createContentView()
  {
    AbsoluteLayoutEx localFixedLayout1 = new AbsoluteLayoutEx();
    localFixedLayout1.setOrientation(1);
    this.hintView = new TextViewEx(getContext());
    this.hintView.setGravity(17);
    this.hintView.setTextSize(30.0F);
    this.hintView.setTextColor(-16777216);
    localFixedLayout1.add(this.hintView, 55);
    localFixedLayout1.addGlue(70);
    this.amountView = new TextViewEx(getContext());
    // -65536 is opaque red (0xFFFF0000).
    this.amountView.setTextColor(-65536);
    this.amountView.setTextSize(35.0F);
    this.amountView.setGravity(17);
    this.qrView = new ImageView(getContext());
    this.qrView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    GridBagLayout localWeightLayout = new GridBagLayout();
    localWeightLayout.setOrientation(1);
    localWeightLayout.add(this.qrView, 8);
    localWeightLayout.add(this.amountView, 2);
    LinearLayout localLinearLayout1 = new LinearLayout(getContext());
    localWeightLayout.doLayout(localLinearLayout1);
    localFixedLayout1.add(localLinearLayout1, 325);
    ImageButtonEx localStateButton1 = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
    localStateButton1.setOnClickListener(new UndoClickListener(this));
    localStateButton1.setText("撤销");
    localStateButton1.setTextColor(-16777216);
    localStateButton1.setTextSize(UiScale.uiSize4);
    ImageButtonEx localStateButton2 = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
    localStateButton2.setOnClickListener(new QrCancelListener(this));
    localStateButton2.setText("返回");
    localStateButton2.setTextColor(-16777216);
    localStateButton2.setTextSize(UiScale.uiSize4);
    AbsoluteLayoutEx localFixedLayout2 = new AbsoluteLayoutEx();
    localFixedLayout2.addGlue(25);
    localFixedLayout2.add(localStateButton1, 185);
    localFixedLayout2.addGlue(230);
    localFixedLayout2.add(localStateButton2, 380);
    localFixedLayout2.addGlue(410);
    LinearLayout localLinearLayout2 = new LinearLayout(getContext());
    localFixedLayout2.doLayout(localLinearLayout2);
    localFixedLayout2.setOrientation(1);
    localFixedLayout2.addGlue(20);
    localFixedLayout2.add(localLinearLayout2, 95);
    localFixedLayout2.addGlue(115);
    LinearLayout localLinearLayout3 = new LinearLayout(getContext());
    localFixedLayout2.doLayout(localLinearLayout3);
    localFixedLayout1.add(localLinearLayout3, 420);
    localFixedLayout1.addGlue(420);
    LinearLayout localLinearLayout4 = new LinearLayout(getContext());
    localLinearLayout4.setBackgroundResource(R.drawable.adm_login_bg);
    localFixedLayout1.doLayout(localLinearLayout4);
    return localLinearLayout4;
  }

  public final void setActivity(OrderBillDialog paramOrderBillDialog)
  {
    this.activity = paramOrderBillDialog;
  }

  public final void setAmount(Double paramDouble)
  {
    this.amount = paramDouble;
  }

  /**
   * Stores the bill id sent by the CheckPay and WCUndoPay requests.
   */
  public final void setBillId(String paramString)
  {
    this.billId = paramString;
  }

  // Shows the dialog and blocks in a nested message loop until a message to the handler ends it.
  public final int showAndWait()
  {
    // The no-argument Handler binds to this thread's Looper. It is created before show() so that
    // any listener that ends the wait finds it already set.
    this.handler = new LoopExitHandler(this);
    super.show();
    // The RuntimeException thrown by LoopExitHandler ends up here. The senders set result before
    // they post, so the value returned is current.
    try
    {
      Looper.loop();
    }
    catch (RuntimeException localRuntimeException)
    {
    }
    return this.result;
  }

  public final void setPayUrl(String paramString)
  {
    this.payUrl = paramString;
  }

  @Override
  public final void dismiss()
  {
    super.dismiss();
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    // A poll thread ends once the dialog is dismissed or paid, so each showing starts one unless
    // the last is still running.
    if ((this.poller == null) || (!this.poller.isAlive()))
    {
      this.poller = new PayPollThread(this);
      this.poller.start();
    }
    // The background step is empty, so all rendering happens in onPostExecute on the UI thread.
    new QrRenderTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
  }

  /**
   * Type codes kept in a static set. Nothing in this class reads it.
   */
  static
  {
    Set<String> localSet = new HashSet<>();
    validTypes = localSet;
    validTypes.add("FX");
    validTypes.add("MF");
    validTypes.add("PD");
    validTypes.add("ZFB");
    validTypes.add("WXZF");
  }
}
