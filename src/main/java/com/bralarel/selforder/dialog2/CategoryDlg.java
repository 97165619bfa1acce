/*
 * Cancelable category picker made of a title above an empty container, which LoadCategoryTask
 * fills with one button per category each time the dialog starts. CategoryClickListener reads
 * activity and primary when a category is tapped, so call setActivity before the dialog is shown;
 * primary defaults to true. Tapping outside the dialog or pressing back cancels it.
 */
package com.bralarel.selforder.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.OrderBillDialog;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;

public final class CategoryDlg extends BaseDialog {
  OrderBillDialog activity;

  LinearLayout categoryContainer;

  /**
   * True sends taps to the activity's dish-select menu, and false sends them to its bill-list
   * menu.
   */
  Boolean primary = true;

  public CategoryDlg(Context context) {
    super(context);
  }

  @Override
  public final View createContentView() {
    TextView tvTitle = new TextViewEx(getContext());
    SpringEx db = this.db;
    SpringEx.setAttr(tvTitle, UiScale.uiSize3, Color.BLACK, Gravity.CENTER);
    tvTitle.getPaint().setFakeBoldText(true);
    tvTitle.setText("请选择菜类");

    // Left empty here and filled later, when LoadCategoryTask.onPostExecute lays the category grid
    // into it.
    categoryContainer = new LinearLayout(getContext());

    LinearLayout llPw = new LinearLayout(getContext());

    AbsoluteLayoutEx rlTop = new AbsoluteLayoutEx();
    rlTop.setOrientation(LinearLayout.VERTICAL);
    rlTop.add(tvTitle, 80);
    rlTop.addGlue(98);
    rlTop.add(categoryContainer, 630);
    rlTop.addGlue(648);
    rlTop.doLayout(llPw);

    LinearLayout llRoot = new LinearLayout(getContext());

    AbsoluteLayoutEx rlRoot = new AbsoluteLayoutEx();
    rlRoot.setOrientation(LinearLayout.HORIZONTAL);
    rlRoot.add(llPw, 1232);
    rlRoot.doLayout(llRoot);

    llRoot.setBackgroundResource(R.drawable.confirm_order_nozf_bg);
    return llRoot;
  }

  public final void setActivity(OrderBillDialog activity) {
    this.activity = activity;
  }

  public final void setPrimary(Boolean primary) {
    this.primary = primary;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
  }

  @Override
  protected final void onStart() {
    super.onStart();

    // A new task is needed on every start because an AsyncTask instance can run only once, and
    // this also reloads the categories each time the dialog reappears.
    LoadCategoryTask loadTask = new LoadCategoryTask(this);
    String[] params = {""};
    loadTask.execute(params);
  }
}
