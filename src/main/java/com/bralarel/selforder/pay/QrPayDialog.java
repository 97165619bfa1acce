/*
 * Shows a QR code for paying a bill and waits for the outcome. Callers set the owning bill dialog,
 * bill ID, amount and pay URL before showing. onStart then starts a PayPollThread that polls the
 * server and a QrRenderTask that draws the code, hint and amount. Paid, back and a successful undo
 * each dismiss this dialog and store result, 1 for paid and 0 otherwise. If showAndWait created
 * the handler, they also post a message whose handling throws, which ends the nested loop so
 * showAndWait returns that result.
 */
package com.bralarel.selforder.pay;

import android.view.Gravity;
import android.graphics.Color;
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

public final class QrPayDialog extends BaseDialog
{
  /**
   * Filled once in the static initializer with five type codes.
   */
  private static Set<String> validTypes;
  OrderBillDialog activity;
  String billId;
  Double amount;
  String payUrl;
  /**
   * Outcome returned by showAndWait: 1 when polling saw the bill closed, 0 after back or a
   * successful undo; it starts at 0.
   */
  int result;
  /**
   * Kept so onStart can tell whether a poll thread from an earlier showing is still alive.
   */
  PayPollThread poller;
  /**
   * Null unless showAndWait has run. Without it, the listeners and tasks skip the exit
   * message.
   */
  Handler handler;
  ImageView qrView;
  TextViewEx hintView;
  TextViewEx amountView;

  public QrPayDialog(Context context)
  {
    super(context, 728, 696);
  }

  @Override
  public final View createContentView()
  {
    AbsoluteLayoutEx dialogLayout = new AbsoluteLayoutEx();
    dialogLayout.setOrientation(1);
    this.hintView = new TextViewEx(getContext());
    this.hintView.setGravity(Gravity.CENTER);
    this.hintView.setTextSize(30.0F);
    this.hintView.setTextColor(Color.BLACK);
    dialogLayout.add(this.hintView, 55);
    dialogLayout.addGlue(70);
    this.amountView = new TextViewEx(getContext());
    this.amountView.setTextColor(Color.RED);
    this.amountView.setTextSize(35.0F);
    this.amountView.setGravity(Gravity.CENTER);
    this.qrView = new ImageView(getContext());
    this.qrView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    GridBagLayout qrLayout = new GridBagLayout();
    qrLayout.setOrientation(1);
    // The QR image and the amount text share this panel in an 8:2 split.
    qrLayout.add(this.qrView, 8);
    qrLayout.add(this.amountView, 2);
    LinearLayout qrPanel = new LinearLayout(getContext());
    qrLayout.doLayout(qrPanel);
    dialogLayout.add(qrPanel, 325);
    ImageButtonEx undoButton = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
    undoButton.setOnClickListener(new UndoClickListener(this));
    undoButton.setText("撤销");
    undoButton.setTextColor(Color.BLACK);
    undoButton.setTextSize(UiScale.uiSize4);
    ImageButtonEx backButton = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
    backButton.setOnClickListener(new QrCancelListener(this));
    backButton.setText("返回");
    backButton.setTextColor(Color.BLACK);
    backButton.setTextSize(UiScale.uiSize4);
    AbsoluteLayoutEx buttonLayout = new AbsoluteLayoutEx();
    buttonLayout.addGlue(25);
    buttonLayout.add(undoButton, 185);
    buttonLayout.addGlue(230);
    buttonLayout.add(backButton, 380);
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

  public final void setAmount(Double amount)
  {
    this.amount = amount;
  }

  public final void setBillId(String billId)
  {
    this.billId = billId;
  }

  // Shows the dialog and blocks in a nested message loop until a message to the handler ends it.
  public final int showAndWait()
  {
    // Created before show so every exit path can post to it; a Handler built this way binds to the
    // calling thread's Looper, which is the one loop() runs below.
    this.handler = new LoopExitHandler(this);
    super.show();
    try
    {
      // Runs this thread's message queue here, so UI events keep being handled while the method
      // blocks. LoopExitHandler's RuntimeException is caught below to return. A RuntimeException
      // from any other message handled in this loop also ends the wait the same way.
      Looper.loop();
    }
    catch (RuntimeException e)
    {
    }
    // Holds whatever value the exit path set before it posted the exit message.
    return this.result;
  }

  public final void setPayUrl(String payUrl)
  {
    this.payUrl = payUrl;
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
    // A new render task runs on every start, so the QR image and texts are redrawn from payUrl and
    // amount each time the dialog is shown; both must be set beforehand.
    new QrRenderTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
  }

  static
  {
    // The set is built once per class load, before any dialog exists.
    Set<String> types = new HashSet<>();
    validTypes = types;
    validTypes.add("FX");
    validTypes.add("MF");
    validTypes.add("PD");
    validTypes.add("ZFB");
    validTypes.add("WXZF");
  }
}
