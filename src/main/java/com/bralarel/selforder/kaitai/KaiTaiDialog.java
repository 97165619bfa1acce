package com.bralarel.selforder.kaitai;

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

/**
 * Collects account, password and people count through an on-screen keypad and sends them as a "KT"
 * or "DT" request for tableId.
 */
public final class KaiTaiDialog extends BaseDialog
{
  MainActivity mainActivity;
  String tableId;
  /**
   * ConfirmClickListener reads this with booleanValue(), so setDtMode must not be given null.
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

  public KaiTaiDialog(Context paramContext)
  {
    super(paramContext, 561, 745);
  }

  // Builds the numeric keypad: keys 1-9, "0", "00" and a backspace key.
  private View createKeypadView()
  {
    // i stays 1 here, so the grid below is 4 by 3.
    int i = 1;
    List localList = new Vector();
    for (int j = i; j <= 9; j++)
      localList.add(String.valueOf(j));
    // List order is the order the keys enter the grid; backspace is added after the loop, so it
    // takes the last cell.
    localList.add("0");
    localList.add("00");
    // 11 digit keys plus backspace fill exactly the 12 cells.
    GridLayoutEx localGridPanel = new GridLayoutEx(i * 4, 3);
    Iterator localIterator = localList.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        ImageButtonEx localStateButton2 = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
        localStateButton2.setOnClickListener(new BackspaceListener(this));
        localGridPanel.add(localStateButton2);
        LinearLayout localLinearLayout2 = new LinearLayout(getContext());
        localGridPanel.doLayout(localLinearLayout2);
        return localLinearLayout2;
      }
      String str = (String)localIterator.next();
      ImageButtonEx localStateButton1 = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
      // The same string is both the key label and what the listener receives.
      localStateButton1.setOnClickListener(new InsertTextListener(this, str));
      localStateButton1.setText(str);
      // -16777216 is 0xFF000000, opaque black.
      localStateButton1.setTextColor(-16777216);
      localStateButton1.setTextSize(UiScale.uiSize4);
      localGridPanel.add(localStateButton1);
    }
  }

  @Override
  public final View createContentView()
  {
    // Vertical stack: title, the three input rows, then the keypad with confirm and cancel.
    // Positions passed to addView and skipTo only grow, ending at 621.
    AbsoluteLayoutEx localRowLayout1 = new AbsoluteLayoutEx();
    localRowLayout1.setOrientation(1);
    this.titleView = new TextViewEx(getContext());
    // 17 is Gravity.CENTER. The -1 below is opaque white.
    this.titleView.setGravity(17);
    this.titleView.setTextSize(UiScale.uiSize3);
    this.titleView.setTextColor(-1);
    localRowLayout1.add(this.titleView, 45);
    localRowLayout1.addGlue(65);
    AbsoluteLayoutEx localRowLayout2 = new AbsoluteLayoutEx();
    localRowLayout2.setOrientation(0);
    this.accountLabel = new TextViewEx(getContext());
    this.accountInput = new EditTextEx(getContext());
    this.accountLabel.setText("账号：");
    this.accountLabel.setTextColor(-16777216);
    this.accountLabel.setTextSize(UiScale.uiSize4);
    // 21 is Gravity.RIGHT|CENTER_VERTICAL, so the label sits against its input; 19 below is
    // LEFT|CENTER_VERTICAL.
    this.accountLabel.setGravity(21);
    this.accountInput.setTextColor(-16777216);
    this.accountInput.setTextSize(UiScale.uiSize4);
    this.accountInput.setGravity(19);
    ImageButtonEx localStateButton1 = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
    localStateButton1.setOnClickListener(new SelectAllClickListener(this, this.accountInput));
    localStateButton1.setTextSize(UiScale.uiSize4);
    localStateButton1.setText("选中");
    // localRowLayout2 is reused for all three rows. Each row is applied to its own LinearLayout
    // before the next row's views are added. The same positions 20/145/365/455/470 line the fields
    // up in columns.
    localRowLayout2.addGlue(20);
    localRowLayout2.add(this.accountLabel, 145);
    localRowLayout2.add(this.accountInput, 365);
    localRowLayout2.add(localStateButton1, 455);
    localRowLayout2.addGlue(470);
    LinearLayout localLinearLayout1 = new LinearLayout(getContext());
    localRowLayout2.doLayout(localLinearLayout1);
    this.passwordLabel = new TextViewEx(getContext());
    this.passwordInput = new EditTextEx(getContext());
    this.passwordLabel.setText("密码：");
    this.passwordLabel.setTextColor(-16777216);
    this.passwordLabel.setTextSize(UiScale.uiSize4);
    this.passwordLabel.setGravity(21);
    this.passwordInput.setTextColor(-16777216);
    this.passwordInput.setTextSize(UiScale.uiSize4);
    this.passwordInput.setGravity(19);
    // Masks the typed digits; keypad input still goes into this EditText.
    this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    ImageButtonEx localStateButton2 = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
    localStateButton2.setOnClickListener(new SelectAllClickListener(this, this.passwordInput));
    localStateButton2.setTextSize(UiScale.uiSize4);
    localStateButton2.setText("选中");
    localRowLayout2.addGlue(20);
    localRowLayout2.add(this.passwordLabel, 145);
    localRowLayout2.add(this.passwordInput, 365);
    localRowLayout2.add(localStateButton2, 455);
    localRowLayout2.addGlue(470);
    LinearLayout localLinearLayout2 = new LinearLayout(getContext());
    localRowLayout2.doLayout(localLinearLayout2);
    this.peopleLabel = new TextViewEx(getContext());
    this.peopleInput = new EditTextEx(getContext());
    this.peopleLabel.setText("人数：");
    this.peopleLabel.setTextColor(-16777216);
    this.peopleLabel.setTextSize(UiScale.uiSize4);
    this.peopleLabel.setGravity(21);
    this.peopleInput.setTextColor(-16777216);
    this.peopleInput.setTextSize(UiScale.uiSize4);
    this.peopleInput.setGravity(19);
    ImageButtonEx localStateButton3 = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
    localStateButton3.setOnClickListener(new SelectAllClickListener(this, this.peopleInput));
    localStateButton3.setTextSize(UiScale.uiSize4);
    localStateButton3.setText("选中");
    localRowLayout2.addGlue(20);
    localRowLayout2.add(this.peopleLabel, 145);
    localRowLayout2.add(this.peopleInput, 365);
    localRowLayout2.add(localStateButton3, 455);
    localRowLayout2.addGlue(470);
    LinearLayout localLinearLayout3 = new LinearLayout(getContext());
    localRowLayout2.doLayout(localLinearLayout3);
    // Switched to vertical only after the third row is applied; the same layout now stacks the
    // three row containers.
    localRowLayout2.setOrientation(1);
    localRowLayout2.add(localLinearLayout1, 60);
    localRowLayout2.addGlue(85);
    localRowLayout2.add(localLinearLayout2, 145);
    localRowLayout2.addGlue(170);
    localRowLayout2.add(localLinearLayout3, 230);
    LinearLayout localLinearLayout4 = new LinearLayout(getContext());
    localRowLayout2.doLayout(localLinearLayout4);
    localRowLayout1.add(localLinearLayout4, 295);
    localRowLayout1.addGlue(315);
    AbsoluteLayoutEx localRowLayout3 = new AbsoluteLayoutEx();
    localRowLayout3.addGlue(20);
    // Keypad on the left, confirm/cancel column on the right.
    localRowLayout3.add(createKeypadView(), 355);
    localRowLayout3.addGlue(360);
    ImageButtonEx localStateButton4 = new ImageButtonEx(getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
    // The newline stacks the two characters on the narrow button.
    localStateButton4.setText("确\n定");
    localStateButton4.setTextColor(-16777216);
    localStateButton4.setTextSize(UiScale.uiSize4);
    // The byte argument is ignored; it only reaches the package-visible constructor.
    localStateButton4.setOnClickListener(new ConfirmClickListener(this, (byte)0));
    ImageButtonEx localStateButton5 = new ImageButtonEx(getContext(), R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
    localStateButton5.setText("取\n消");
    localStateButton5.setTextColor(-16777216);
    localStateButton5.setTextSize(UiScale.uiSize4);
    localStateButton5.setOnClickListener(new CancelClickListener(this, (byte)0));
    AbsoluteLayoutEx localRowLayout4 = new AbsoluteLayoutEx();
    localRowLayout4.setOrientation(1);
    localRowLayout4.add(localStateButton4, 110);
    localRowLayout4.addGlue(120);
    localRowLayout4.add(localStateButton5, 245);
    LinearLayout localLinearLayout5 = new LinearLayout(getContext());
    localRowLayout4.doLayout(localLinearLayout5);
    localRowLayout3.add(localLinearLayout5, 455);
    localRowLayout3.addGlue(470);
    LinearLayout localLinearLayout6 = new LinearLayout(getContext());
    localRowLayout3.doLayout(localLinearLayout6);
    localRowLayout1.add(localLinearLayout6, 600);
    localRowLayout1.addGlue(621);
    LinearLayout localLinearLayout7 = new LinearLayout(getContext());
    localLinearLayout7.setBackgroundResource(R.drawable.add_shou_xie_cai_bg);
    localRowLayout1.doLayout(localLinearLayout7);
    return localLinearLayout7;
  }

  public final void setMainActivity(MainActivity paramMainActivity)
  {
    this.mainActivity = paramMainActivity;
  }

  public final void setDtMode(Boolean paramBoolean)
  {
    this.dtMode = paramBoolean;
  }

  /**
   * title is shown only in onStart, so this must be called before the dialog is shown.
   */
  public final void setTitleText(String paramString)
  {
    this.title = paramString;
  }

  public final void setTableId(String paramString)
  {
    this.tableId = paramString;
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    // Auto mode fills and locks fixed account and password values, so only the count needs typing.
    // ConfirmClickListener then sends "Auto" instead of these values.
    if (getBooleanSetting("AutoKaiTaiInWireless", Boolean.valueOf(false)))
    {
      this.titleView.setText(this.title);
      this.accountInput.setText("1000");
      this.accountInput.setEnabled(false);
      this.passwordInput.setText("9999");
      this.passwordInput.setEnabled(false);
      // The count is cleared on every start so an earlier entry never carries over.
      this.peopleInput.setText("");
      this.peopleInput.selectAll();
      this.peopleInput.requestFocus();
    }
    else
    {
      this.titleView.setText(this.title);
      this.accountInput.setText("");
      this.accountInput.setEnabled(true);
      this.passwordInput.setText("");
      this.passwordInput.setEnabled(true);
      this.peopleInput.setText("");
      // Manual mode clears all fields and starts at the account field.
      this.accountInput.selectAll();
      this.accountInput.requestFocus();
    }
    // Blocks main activity input while the dialog is up. mainActivity must be set before showing,
    // or this throws NullPointerException.
    this.mainActivity.setNeedReflash(Boolean.valueOf(false));
  }

  @Override
  protected final void onStop()
  {
    super.onStop();
    // Runs on every dismiss, whether from confirm or cancel, and re-enables the main activity.
    this.mainActivity.setNeedReflash(Boolean.valueOf(true));
  }
}
