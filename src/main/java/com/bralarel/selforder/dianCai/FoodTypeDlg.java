/*
 * Shows a dismissable dialog with a grid of dish-category buttons for self-service ordering,
 * reloading the list from the local database each time it starts. onStart calls refalsh, whose
 * AsyncTask queries categories off the UI thread and then, in onPostExecute, fills typeView with a
 * back button plus one button per row. A setting read from MemoryCache decides whether the rows
 * are big categories or small categories joined with their big category, and the click handler
 * FoodType reads the same setting to know the column layout. Clicking a category opens the
 * image-mode or list-mode food dialog taken from selfBillDlg and points it at that category.
 */
package com.bralarel.selforder.dianCai;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.SelfBillDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;

import java.util.List;

/**
 * 菜单大类对话框
 *
 */
public class FoodTypeDlg extends DlgBase {

    /**
     * Held only for callers through getBillID and setBillID; nothing in this dialog reads it.
     */
    private String billID;				// 账单编号
    /**
     * Filled by onPostExecute, so crtContentView must have created it before the query finishes.
     */
    private LinearLayout typeView;		// 菜单大类面板
    /**
     * Supplies the food dialogs opened by a category click; it must be set before any category
     * button is pressed.
     */
    private SelfBillDlg selfBillDlg; 	// 自助点餐得账单Dlg
    /**
     * True makes a click open getTpFoodDlg, false makes it open getKsFoodDlg.
     */
    private Boolean imgMode = true;		// 是否图片模式

    public FoodTypeDlg(Context context) {
        super(context);
    }

    /**
     * 刷新
     */
    private void refalsh() {
        // Runs on every onStart, so each showing rebuilds the grid from current data; the query
        // runs in doInBackground and all view work stays in onPostExecute on the UI thread.
        new AsyncTask<String, String, String>() {
            private List<CursorEx> daLeisTmp;	// 大类

            /**
             * 获取按钮的背景图片
             */
            private int[] getBtnBg(int idx) {
                int[] bg = new int[2];
                // Alternates the two background styles by row index: rows 0, 2 and 4 get style 1
                // and rows 1 and 3 get style 2, while the back button sits before them in the grid
                // with its own style.
                if (idx % 2 == 0) {
                    bg[0] = R.drawable.zj_cailei_1_up;
                    bg[1] = R.drawable.zj_cailei_1_down;
                } else {
                    bg[0] = R.drawable.zj_cailei_2_up;
                    bg[1] = R.drawable.zj_cailei_2_down;
                }
                return bg;
            }

            @Override
            protected String doInBackground(String... params) {
                // 获取是否仅显示大类属性
                Boolean daiLeiMode = MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey, false);

                // 获取所有属性
                String sql = "";
                // Column order matters: FoodType reads column 0 as a PID and column 1 as the
                // label, and in small-category mode it reads columns 2 and 3 as the big category's
                // PID and name.
                if (daiLeiMode) { // 若设置为仅仅显示大类
                    sql += "SELECT dl.PID\n";
                    sql += "       ,dl.CaiPingDaiLeiName\n";
                } else { // 如果没有设置仅仅显示大类
                    sql += "SELECT xl.PID xlPID\n";
                    sql += "       ,xl.CaiPingXiaoLeiName\n";
                    sql += "       ,dl.PID dlPID\n";
                    sql += "       ,dl.CaiPingDaiLeiName\n";
                }

                sql += "FROM CaiPingDaiLei dl\n";
                // The inner join to CaiPing drops every category that has no dish, and the GROUP
                // BY below folds the many dish rows of a category back into one row.
                sql += "INNER JOIN CaiPingXiaoLei xl ON xl.DaiLei = dl.PID\n";
                sql += "INNER JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";

                if (daiLeiMode) {
                    // IFNULL treats a missing Hide or HideInPad value as 0, so only rows flagged
                    // with a nonzero value are hidden.
                    sql += "WHERE IFNULL(dl.Hide,0) = 0 AND IFNULL(dl.HideInPad,0) = 0\n";
                } else {
                    sql += "WHERE IFNULL(xl.Hide,0) = 0 AND IFNULL(xl.HideInPad,0) = 0\n";
                }

                if (daiLeiMode) {
                    sql += "GROUP BY dl.PID\n";
                    sql += "         ,dl.CaiPingDaiLeiName\n";
                    sql += "         ,dl.ShowOrder\n";
                    sql += "         ,dl.CaiPingDaiLeiID\n";
                    sql += "ORDER BY dl.ShowOrder DESC\n";
                    sql += "          ,dl.CaiPingDaiLeiID ASC\n";
                } else {
                    sql += "GROUP BY xl.PID\n";
                    sql += "         ,xl.CaiPingXiaoLeiName\n";
                    sql += "         ,xl.ShowOrder\n";
                    sql += "         ,xl.CaiPingXiaoLeiID\n";
                    sql += "         ,dl.ShowOrder\n";
                    sql += "         ,dl.CaiPingDaiLeiID\n";
                    // Higher ShowOrder comes first and ties fall back to ascending ID; in
                    // small-category mode the big category's order is applied first, so small
                    // categories appear grouped under their big category.
                    sql += "ORDER BY dl.ShowOrder DESC\n";
                    sql += "          ,dl.CaiPingDaiLeiID ASC\n";
                    sql += "          ,xl.ShowOrder DESC\n";
                    sql += "          ,xl.CaiPingXiaoLeiID ASC\n";
                }

                daLeisTmp = spring.executeSqlRetList(sql);

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                GridLayoutScroll view = new GridLayoutScroll(6, 5);

                // 返回按钮
                ImageButtonEx backBtn = new ImageButtonEx(getContext(), R.drawable.zj_cailei_3_up, R.drawable.zj_cailei_3_down);
                backBtn.setOnClickListener(new Back());
                backBtn.setText("返回");
                spring.setAttr(backBtn, FontSizeMgr.foodSuperType_size, Color.WHITE, Gravity.CENTER);
                view.add(backBtn);

                // 显示各菜类按钮
                for (int i = 0; i < daLeisTmp.size(); i++) {
                    CursorEx daLei = daLeisTmp.get(i);

                    // 创建按钮
                    ImageButtonEx btn = new ImageButtonEx(getContext(), getBtnBg(i)[0], getBtnBg(i)[1]);
                    btn.setOnClickListener(new FoodType(daLei));
                    // Column 1 is the big category name in big-category mode and the small
                    // category name otherwise.
                    btn.setText(daLei.getString(1));
                    spring.setAttr(btn, FontSizeMgr.foodSuperType_size, Color.WHITE, Gravity.CENTER);

                    view.add(btn);
                }

                view.doLayout(typeView);
            }
        }.execute("");
    }

    /**
     * Stacks the title above the still empty typeView and wraps them in a horizontal layout with
     * the dialog background; the category buttons are added later by refalsh.
     */
    @Override
    public View crtContentView() {
        TextView answer1 = new TextViewEx(getContext());
        spring.setAttr(answer1, FontSizeMgr.coverCompany, Color.BLACK, Gravity.CENTER);
        answer1.getPaint().setFakeBoldText(true);
        answer1.setText("请选择菜类");

        typeView = new LinearLayout(getContext());

        LinearLayout answer7 = new LinearLayout(getContext());
        AbsoluteLayoutEx answer6 = new AbsoluteLayoutEx();
        answer6.setOrientation(LinearLayout.VERTICAL);
        answer6.add(answer1, 80);
        answer6.addGlue(98);
        answer6.add(typeView, 630);
        answer6.addGlue(648);
        answer6.doLayout(answer7);

        LinearLayout answer3 = new LinearLayout(getContext());
        AbsoluteLayoutEx answer2 = new AbsoluteLayoutEx();
        answer2.setOrientation(LinearLayout.HORIZONTAL);
        answer2.add(answer7, 1232);
        answer2.doLayout(answer3);
        answer3.setBackgroundResource(R.drawable.confirm_order_nozf_bg);

        return answer3;
    }

    public String getBillID() {
        return billID;
    }

    public Boolean getImgMode() {
        return imgMode;
    }

    public SelfBillDlg getSelfBillDlg() {
        return selfBillDlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the system back key and a touch outside the dialog close it, in addition to the
        // back button.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        refalsh();
    }

    public void setBillID(String billID) {
        this.billID = billID;
    }

    public void setImgMode(Boolean imgMode) {
        this.imgMode = imgMode;
    }

    public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
        this.selfBillDlg = selfBillDlg;
    }

    private class Back extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            dismiss();
        }
    }

    private class FoodType extends OnClickListenerEx {
        CursorEx foodTypeInfo; // 菜类信息

        public FoodType(CursorEx foodTypeInfo) {
            super();
            this.foodTypeInfo = foodTypeInfo;
        }

        @Override
        public void onClickEx(View v) {
            // When this setting is on, the category dialog closes before the food dialog opens;
            // otherwise it stays showing.
            boolean useZZDCTipsTF = GlobalParams.getInstance(getContext()).getBooleanOrDefault("ZZDCDianWanXiaoShi", false);

            if (useZZDCTipsTF) {
                dismiss();
            }
            FoodDlg foodDlg;
            if (imgMode) {
                foodDlg = selfBillDlg.getTpFoodDlg();
            } else {
                foodDlg = selfBillDlg.getKsFoodDlg();
            }

            // 获取是否仅显示大类属性
            Boolean daiLeiMode = MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey, false);

            if (daiLeiMode) { // 若设置为仅仅显示大类
                foodDlg.show();
                // In big-category mode column 0 is the big category PID and no small category is
                // passed.
                foodDlg.showTypeView(foodTypeInfo.getInt(0), null);
            } else { // 如果没有设置仅仅显示大类

                // 下面生成虚拟的大类、小类精确定位菜单
                Object[] dalei_Vals = new Object[2];
                dalei_Vals[0] = foodTypeInfo.getInt(0);
                dalei_Vals[1] = foodTypeInfo.getString(1);
                CursorEx dalei = new CursorEx();
                dalei.vals = dalei_Vals;

                Object[] xiaolei_Vals = new Object[2];
                xiaolei_Vals[0] = foodTypeInfo.getInt(2);
                xiaolei_Vals[1] = foodTypeInfo.getString(3);
                CursorEx xiaolei = new CursorEx();
                xiaolei.vals = xiaolei_Vals;

                foodDlg.show();
                foodDlg.showTypeView(xiaolei.getInt(0), dalei.getInt(0));
            }

        }
    }
}
