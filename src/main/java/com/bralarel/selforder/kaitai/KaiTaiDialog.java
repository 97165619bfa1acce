/*
 * Builds and drives a form that collects an account, a password and a people count for a table,
 * with an on-screen numeric keypad and confirm and cancel buttons. createContentView builds the
 * views once and keeps the three inputs in fields. onStart resets those inputs on every start and
 * picks between manual entry and fixed credentials based on the AutoKaiTaiInWireless setting. The
 * listener classes read the same fields, so the main activity, table and title must be set before
 * the dialog is shown. While the dialog is started, the main activity's refresh flag is held
 * false, and onStop sets it back.
 */
package com.bralarel.selforder.kaitai;

import android.view.Gravity;
import android.graphics.Color;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.base.BackspaceListener;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.InsertTextListener;
import com.bralarel.selforder.theme.UiScale;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class KaiTaiDialog extends BaseDialog
{
  /**
   * Package-visible so ConfirmClickListener can open the bill view. onStart and onStop also call
   * it, so it must be set before the dialog starts.
   */
  MainActivity mainActivity;
  String tableId;
  /**
   * Chooses the request kind in ConfirmClickListener: true sends "DT", and false, the default,
   * sends "KT".
   */
  Boolean dtMode = Boolean.valueOf(false);
  EditTextEx passwordInput;
  EditTextEx peopleInput;
  EditText accountInput;
  private String title;
  private TextView accountLabel;
  private TextView peopleLabel;
  private TextView passwordLabel;
  private TextView titleView;

  public KaiTaiDialog(Context context)
  {
    super(context, 561, 745);
  }

  // Builds the numeric keypad: keys 1-9, "0", "00" and a backspace key.
  private View createKeypadView()
  {
    int i = 1;
    List keyLabels = new Vector();
    for (int j = i; j <= 9; j++)
      keyLabels.add(String.valueOf(j));
    keyLabels.add("0");
    keyLabels.add("00");
    // A 4 by 3 grid gives twelve cells: eleven text keys plus backspace. i is 1 here, so i * 4 is
    // 4.
    GridLayoutEx keypadGrid = new GridLayoutEx(i * 4, 3);
    Iterator keyIterator = keyLabels.iterator();
    // Each pass adds one text key in list order: 1 to 9, then 0, then 00. When the iterator runs
    // out, the backspace key takes the last cell, the grid is laid out into a LinearLayout, and
    // the loop ends by returning it.
    while (true)
    {
      if (!keyIterator.hasNext())
      {
        ImageButtonEx backspaceButton = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
        backspaceButton.setOnClickListener(new BackspaceListener(this));
        keypadGrid.add(backspaceButton);
        LinearLayout keypadLayout = new LinearLayout(getContext());
        keypadGrid.doLayout(keypadLayout);
        return keypadLayout;
      }
      String str = (String)keyIterator.next();
      ImageButtonEx keyButton = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
      // Each key's listener gets its own label, so the 00 key passes the two-character string
      // "00".
      keyButton.setOnClickListener(new InsertTextListener(this, str));
      keyButton.setText(str);
      keyButton.setTextColor(Color.BLACK);
      keyButton.setTextSize(UiScale.uiSize4);
      keypadGrid.add(keyButton);
    }
  }

  @Override
  public final View createContentView()
  {
    AbsoluteLayoutEx dialogLayout = new AbsoluteLayoutEx();
    // The parts are stacked along one axis, and each second argument is an increasing position on
    // it: title up to 45, gap to 65, form to 295, gap to 315, keypad area to 600, gap to 621.
    dialogLayout.setOrientation(1);
    this.titleView = new TextViewEx(getContext());
    this.titleView.setGravity(Gravity.CENTER);
    this.titleView.setTextSize(UiScale.uiSize3);
    this.titleView.setTextColor(Color.WHITE);
    dialogLayout.add(this.titleView, 45);
    dialogLayout.addGlue(65);
    AbsoluteLayoutEx inputLayout = new AbsoluteLayoutEx();
    inputLayout.setOrientation(0);
    this.accountLabel = new TextViewEx(getContext());
    this.accountInput = new EditTextEx(getContext());
    this.accountLabel.setText("账号：");
    this.accountLabel.setTextColor(Color.BLACK);
    this.accountLabel.setTextSize(UiScale.uiSize4);
    this.accountLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    this.accountInput.setTextColor(Color.BLACK);
    this.accountInput.setTextSize(UiScale.uiSize4);
    this.accountInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    ImageButtonEx accountSelectButton = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
    accountSelectButton.setOnClickListener(new SelectAllClickListener(this, this.accountInput));
    accountSelectButton.setTextSize(UiScale.uiSize4);
    accountSelectButton.setText("选中");
    // inputLayout is reused for all three rows. Each row is applied to its own LinearLayout
    // before the next row's views are added. The same positions 20/145/365/455/470 line the fields
    // up in columns.
    inputLayout.addGlue(20);
    inputLayout.add(this.accountLabel, 145);
    inputLayout.add(this.accountInput, 365);
    inputLayout.add(accountSelectButton, 455);
    inputLayout.addGlue(470);
    LinearLayout accountRow = new LinearLayout(getContext());
    inputLayout.doLayout(accountRow);
    this.passwordLabel = new TextViewEx(getContext());
    this.passwordInput = new EditTextEx(getContext());
    this.passwordLabel.setText("密码：");
    this.passwordLabel.setTextColor(Color.BLACK);
    this.passwordLabel.setTextSize(UiScale.uiSize4);
    this.passwordLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    this.passwordInput.setTextColor(Color.BLACK);
    this.passwordInput.setTextSize(UiScale.uiSize4);
    this.passwordInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    // Only masks what is shown; the field still holds the plain text that ConfirmClickListener
    // sends.
    this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    ImageButtonEx passwordSelectButton = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
    passwordSelectButton.setOnClickListener(new SelectAllClickListener(this, this.passwordInput));
    passwordSelectButton.setTextSize(UiScale.uiSize4);
    passwordSelectButton.setText("选中");
    inputLayout.addGlue(20);
    inputLayout.add(this.passwordLabel, 145);
    inputLayout.add(this.passwordInput, 365);
    inputLayout.add(passwordSelectButton, 455);
    inputLayout.addGlue(470);
    LinearLayout passwordRow = new LinearLayout(getContext());
    inputLayout.doLayout(passwordRow);
    this.peopleLabel = new TextViewEx(getContext());
    this.peopleInput = new EditTextEx(getContext());
    this.peopleLabel.setText("人数：");
    this.peopleLabel.setTextColor(Color.BLACK);
    this.peopleLabel.setTextSize(UiScale.uiSize4);
    this.peopleLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    this.peopleInput.setTextColor(Color.BLACK);
    this.peopleInput.setTextSize(UiScale.uiSize4);
    this.peopleInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    ImageButtonEx peopleSelectButton = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
    peopleSelectButton.setOnClickListener(new SelectAllClickListener(this, this.peopleInput));
    peopleSelectButton.setTextSize(UiScale.uiSize4);
    peopleSelectButton.setText("选中");
    inputLayout.addGlue(20);
    inputLayout.add(this.peopleLabel, 145);
    inputLayout.add(this.peopleInput, 365);
    inputLayout.add(peopleSelectButton, 455);
    inputLayout.addGlue(470);
    LinearLayout peopleRow = new LinearLayout(getContext());
    inputLayout.doLayout(peopleRow);
    // inputLayout switches orientation to stack the three finished rows: account to 60, password
    // to 145, people to 230, with gaps at 85 and 170. This happens only after all three rows have
    // been laid out into their own LinearLayouts.
    inputLayout.setOrientation(1);
    inputLayout.add(accountRow, 60);
    inputLayout.addGlue(85);
    inputLayout.add(passwordRow, 145);
    inputLayout.addGlue(170);
    inputLayout.add(peopleRow, 230);
    LinearLayout inputPanel = new LinearLayout(getContext());
    inputLayout.doLayout(inputPanel);
    dialogLayout.add(inputPanel, 295);
    dialogLayout.addGlue(315);
    AbsoluteLayoutEx bottomLayout = new AbsoluteLayoutEx();
    bottomLayout.addGlue(20);
    // The keypad runs from 20 to 355, then the confirm and cancel column runs up to 455, with gaps
    // at 360 and 470.
    bottomLayout.add(createKeypadView(), 355);
    bottomLayout.addGlue(360);
    ImageButtonEx confirmButton = new ImageButtonEx(getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
    // The newline stacks the two characters vertically on the button.
    confirmButton.setText("确\n定");
    confirmButton.setTextColor(Color.BLACK);
    confirmButton.setTextSize(UiScale.uiSize4);
    // The byte argument only selects the package-visible constructor; its value is never used.
    confirmButton.setOnClickListener(new ConfirmClickListener(this, (byte)0));
    ImageButtonEx cancelButton = new ImageButtonEx(getContext(), R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
    cancelButton.setText("取\n消");
    cancelButton.setTextColor(Color.BLACK);
    cancelButton.setTextSize(UiScale.uiSize4);
    cancelButton.setOnClickListener(new CancelClickListener(this, (byte)0));
    AbsoluteLayoutEx buttonLayout = new AbsoluteLayoutEx();
    buttonLayout.setOrientation(1);
    // Within the column, confirm ends at 110, a gap runs to 120, and cancel ends at 245.
    buttonLayout.add(confirmButton, 110);
    buttonLayout.addGlue(120);
    buttonLayout.add(cancelButton, 245);
    LinearLayout buttonColumn = new LinearLayout(getContext());
    buttonLayout.doLayout(buttonColumn);
    bottomLayout.add(buttonColumn, 455);
    bottomLayout.addGlue(470);
    LinearLayout bottomRow = new LinearLayout(getContext());
    bottomLayout.doLayout(bottomRow);
    dialogLayout.add(bottomRow, 600);
    dialogLayout.addGlue(621);
    LinearLayout dialogView = new LinearLayout(getContext());
    dialogView.setBackgroundResource(R.drawable.add_shou_xie_cai_bg);
    dialogLayout.doLayout(dialogView);
    return dialogView;
  }

  public final void setMainActivity(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  public final void setDtMode(Boolean dtMode)
  {
    this.dtMode = dtMode;
  }

  /**
   * Only stored here. onStart copies it into the title view on each start, so it must be set
   * before the dialog is shown to appear.
   */
  public final void setTitleText(String title)
  {
    this.title = title;
  }

  public final void setTableId(String tableId)
  {
    this.tableId = tableId;
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    // The setting is read on every start, so a change takes effect the next time the dialog opens.
    if (getBooleanSetting("AutoKaiTaiInWireless", Boolean.valueOf(false)))
    {
      this.titleView.setText(this.title);
      // In auto mode, fixed, disabled credentials fill the fields so that ConfirmClickListener's
      // blank checks pass. They are not sent; the request carries Auto instead.
      this.accountInput.setText("1000");
      this.accountInput.setEnabled(false);
      this.passwordInput.setText("9999");
      this.passwordInput.setEnabled(false);
      this.peopleInput.setText("");
      this.peopleInput.selectAll();
      // Focus goes straight to the people count, the only field left to fill.
      this.peopleInput.requestFocus();
    }
    else
    {
      this.titleView.setText(this.title);
      // Manual mode clears all three fields and re-enables the two that an earlier auto start may
      // have disabled.
      this.accountInput.setText("");
      this.accountInput.setEnabled(true);
      this.passwordInput.setText("");
      this.passwordInput.setEnabled(true);
      this.peopleInput.setText("");
      this.accountInput.selectAll();
      this.accountInput.requestFocus();
    }
    // Paired with onStop: the main activity's refresh flag stays false while the dialog is started
    // and is set back to true when it stops.
    this.mainActivity.setNeedReflash(Boolean.valueOf(false));
  }

  @Override
  protected final void onStop()
  {
    super.onStop();
    this.mainActivity.setNeedReflash(Boolean.valueOf(true));
  }
}
