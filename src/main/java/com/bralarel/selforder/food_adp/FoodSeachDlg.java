/*
 * Shows a dish search dialog. Text typed into an EditText is run as a LIKE query against the
 * CaiPing table on a background AsyncTask, and up to ten matches are drawn as single-dish rows in
 * foodView. crtContentView stacks the title bar, the input bar and the result area. Typing, the
 * search button and onStart all lead to reflash, which reads tvInput on the UI thread, queries off
 * it, and rebuilds the list when done. Each result row is a FoodRow that receives foodDlg and this
 * dialog, and the Done button only dismisses.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.FrameLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;

import java.util.List;
import java.util.Vector;

/**
 * 菜品搜索对话框
 */
public class FoodSeachDlg extends DlgBase {

    private Vector<SpringEx.CursorEx> foodInPages;  // 次页面的菜
    private LinearLayout foodView;                  // 菜的容器
    private EditText tvInput;                       // 输入框
    private FoodDlg foodDlg;                        // 主点菜页面的引用

    public FoodSeachDlg(Context context, Vector<SpringEx.CursorEx> foodInPages) {
        // Dialog size is 659 by 763. The button strip's horizontal weights (25+130+504) add up to
        // 659, and the content's last vertical value is 763, so the layout numbers below are tied
        // to these two.
        super(context, 659, 763);
        this.foodInPages = foodInPages;
    }

    /**
     * 搜索按钮点击事件
     */
    private class Search extends OnClickListenerEx {

        @Override
        public void onClickEx(View view) {
            // A manual search runs the same query as typing, using whatever text tvInput holds at
            // that moment.
            reflash();
        }
    }
    
    /**
     * 创建标题视图
     */
    private View crtTitleView(){

        TextView tv = new TextViewEx(getContext());
        tv.setText("菜品搜索");
        spring.setAttr(tv, FontSizeMgr.foodSuperType_size, Color.BLACK, Gravity.CENTER);

        // The title text and the button strip are added to one FrameLayoutEx, so the centered
        // title and the done button, placed after a 25 glue, share the same 70-high band.
        FrameLayoutEx frameLayout = new FrameLayoutEx();
        frameLayout.add(tv);
        frameLayout.add(crtBtnView());
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        frameLayout.doLayout(relativeLayout);
        return relativeLayout;

    }

    /**
     * 创建按钮视图
     */
    private View crtBtnView() {

        ImageButtonEx btnDiancaiWancheng = new ImageButtonEx(getContext(), R.drawable.bill_mgr_jixi_diancai_up
                , R.drawable.bill_mgr_jixi_diancai_down);
        btnDiancaiWancheng.setText("完成点菜");
        spring.setAttr(btnDiancaiWancheng, getComFontSize(), Color.WHITE, Gravity.CENTER);
        btnDiancaiWancheng.setOnClickListener(new Done());

        // 点菜完成按钮
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Vertical pass: 6 + 58 + 6 = 70, the height given to the title row in crtContentView, so
        // the button sits between two 6-unit margins.
        gridBagLayout.setOrientation(GridLayout.VERTICAL);
        gridBagLayout.addGlue(6);
        gridBagLayout.add(btnDiancaiWancheng, 58 );// 点菜完毕按钮
        gridBagLayout.addGlue(6);
        LinearLayout linearLayout1 = new LinearLayout(getContext());
        gridBagLayout.doLayout(linearLayout1);

        // The same GridBagLayout instance is then filled horizontally: 25 + 130 + 504 = 659, the
        // dialog width, which puts the 130-wide button column near the left edge.
        gridBagLayout.setOrientation(GridLayout.HORIZONTAL);
        gridBagLayout.addGlue(25);
        gridBagLayout.add(linearLayout1, 130);
        gridBagLayout.addGlue(504 );
        LinearLayout linearLayout2 = new LinearLayout(getContext());
        gridBagLayout.doLayout(linearLayout2);

        return linearLayout2;

    }

    /**
     * 完成按钮
     */
    private class Done extends OnClickListenerEx {
        @Override
        public void onClickEx(View view) {
            dismiss();
        }
    }

    /**
     * 创建菜品显示
     */
    private View crtFoodView(){
        // Kept in a field because every reflash lays its new result grid into this same container.
        foodView = new LinearLayout(getContext());
        return foodView;
    }

    /**
     * 创建输入页面视图
     * 包含输入框和搜索按钮
     */
    private View crtInputView(){
        tvInput = new EditText(getContext());
        tvInput.setBackgroundDrawable(null);
        tvInput.setTextSize(getComFontSize());
        tvInput.setTextColor(Color.BLACK);
        tvInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        tvInput.setBackgroundResource(R.drawable.food_search_input_bg);
        // Every edit, including the setText in onStart, starts a new reflash task, so the list
        // follows the input as it is typed.
        tvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void afterTextChanged(Editable editable) {
                 reflash();
            }
        });

        ImageButtonEx imgBtnSearch = new ImageButtonEx(getContext(), R.drawable.food_search_btn_up
                , R.drawable.food_search_btn_down);
        imgBtnSearch.setOnClickListener(new Search());

        // Horizontal slots: input up to 521, gap to 650, search button to 720, trailing gap to
        // 731. The values only increase, and the row ends at 731 like each FoodRow.
        AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
        absoluteLayout.addGlue(5);
        absoluteLayout.add(tvInput, 521);
        absoluteLayout.addGlue(650);
        absoluteLayout.add(imgBtnSearch, 720);
        absoluteLayout.addGlue(731);

        LinearLayout linearLayout = new LinearLayout(getContext());
        absoluteLayout.doLayout(linearLayout);

        return linearLayout;

    }

    /**
     * 根据输入内容刷新搜索结果
     */
    private void reflash(){
        // A new AsyncTask is started per call, and each task has its own strInput and foodInfos.
        new AsyncTask<String, String, String>(){
            // Starts empty, so onPostExecute still works when the input is blank or the query
            // throws.
            List<SpringEx.CursorEx> foodInfos = new Vector<>();
            String strInput;    // 输入框内容
            @Override
            protected String doInBackground(String... strings) {

                // 及时搜索
                if (!strInput.equals("")){
                    // 转义单引号，避免破坏SQL语句
                    String input = strInput.replace("'", "''");
                    // Example: the input o'k becomes o''k before it is formatted into the
                    // statement below.
                    String sql = "";
                    sql += "SELECT cp.PID cpPid\n";
                    sql += "       ,cp.CaiPingID\n";
                    sql += "       ,cp.CaiPingName\n";
                    sql += "       ,cp.CaiPingName2\n";
                    sql += "       ,cp.CaiPingName3\n";
                    sql += "       ,cp.JiaGe\n";
                    // hyjg is the largest Price per dish from MN_CaiPinAndMember through the LEFT
                    // JOIN subquery, or 0 when the dish has no row there.
                    sql += "       ,IFNULL(t.jg,0) hyjg\n";
                    sql += "       ,cp.MoRenDanWei\n";
                    sql += "       ,cp.JianJie\n";
                    sql += "       ,xl.PID pagePid\n";
                    sql += "       ,IFNULL(cp.CanModName,0) CanModName\n";
                    sql += "       ,IFNULL(cp.ShiJia,0) ShiJia\n";
                    sql += "       ,cp.PID foodPid\n";
                    sql += "       ,IFNULL(cp.FuZhuID,'') FuZhuID\n";
                    sql += "FROM CaiPing cp\n";
                    sql += "INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
                    sql += "INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
                    sql += "LEFT JOIN (SELECT Cai\n";
                    sql += "                  ,MAX(Price) jg\n";
                    sql += "           FROM MN_CaiPinAndMember\n";
                    sql += "           GROUP BY Cai) t ON t.Cai = cp.PID\n";

                    // In String.format, %% yields a literal %. For input ab, PingYing and
                    // CaiPingName get '%ab%' (contains), while FuZhuID and CaiPingID get 'ab%'
                    // (starts with).
                    sql += String.format("WHERE (cp.PingYing LIKE '%%%s%%'\n", input);
                    sql += String.format("      OR cp.FuZhuID LIKE '%s%%'\n", input);
                    sql += String.format("      OR cp.CaiPingID LIKE '%s%%'\n", input);
                    sql += String.format("      OR cp.CaiPingName LIKE '%%%s%%')\n", input);
                    sql += "      AND IFNULL(xl.Hide, 0) <> 1\n";// 没有隐藏菜品小类
                    sql += "      AND IFNULL(dl.Hide, 0) <> 1\n";// 没有隐藏菜品类别
                    // IFNULL treats NULL as 0, so dishes whose YinCan or YinCanInPad is NULL still
                    // appear, as do NULL Hide flags above.
                    sql += "      AND IFNULL(cp.YinCan,0) = 0 AND IFNULL(cp.YinCanInPad,0) = 0\n";
                    sql += "ORDER BY cp.CaiPingID ASC\n";

                    try {
                        // If the query throws, the error is logged and foodInfos keeps the empty
                        // list from its initializer.
                        foodInfos = executeSqlRetList(sql);
                    } catch (Exception e) {
                        LogUtils.e(StackTraceToString.getExceptionTrace(e));
                    }

                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the EditText is read here and
                // the background code only sees the copied string. tvInput must already exist from
                // crtInputView.
                strInput = tvInput.getText().toString();
            }

            @Override
            protected void onPostExecute(String s) {

                GridLayoutScroll gridLayoutScroll = new GridLayoutScroll(6,1);
                gridLayoutScroll.setOrientation(GridLayout.VERTICAL);
                // Only the first ten matches in CaiPingID order are shown: for example, 25 hits
                // give 10 rows and 3 hits give 3.
                for (int i = 0, len = Math.min(10, foodInfos.size()); i < len; i++){
                    SpringEx.CursorEx cur = foodInfos.get(i);
                    // FoodPageBase takes a list of dishes, so each match is wrapped in a
                    // one-element list, matching FoodRow's getFoodNum of 1.
                    List<SpringEx.CursorEx> row = new Vector<>();
                    row.add(cur);
                    FoodPageBase foodRow = new FoodRow(getContext());
                    foodRow.setFoodsInfo(row);
                    foodRow.setFoodDlg(foodDlg);
                    foodRow.setExDlg(FoodSeachDlg.this);
                    // init is called only after the data and both dialog references have been set.
                    foodRow.init();
                    gridLayoutScroll.add(foodRow);
                }
                // The grid goes into the same foodView on every refresh.
                gridLayoutScroll.doLayout(foodView);

            }

        }.execute("");

    }

    /**
     * 空方法，用于取消菜品列表项上的事件效果
     */
    private OnClickListenerEx doNothing = new OnClickListenerEx() {
        @Override
        public void onClickEx(View view) {

        }
    };

    /**
     * One search result line: the single FoodAdp built by FoodPageBase is rearranged into image,
     * name, price with unit, and add button, with a separator line below.
     */
    private class FoodRow extends FoodPageBase{

        FoodAdp foodAdp;

        public FoodRow(Context context) {
            super(context);
        }

        /**
         * 由于只有一个菜，所以只需要一列FoodAdp
         * 返回 1
         */
        @Override
        public Integer getFoodNum() {
            return 1;
        }

        /**
         * 每行一个菜，所以直接使用foodAdp
         */
        @Override
        protected void layoutFoodAdps(){
            // With no FoodAdp, nothing is laid out and the row stays blank.
            if (!foodAdps.isEmpty()){
                foodAdp = foodAdps.get(0);
                // The image and name get the no-op listener, so tapping them here does nothing.
                // The add button is not touched.
                foodAdp.getImg().setOnClickListener(doNothing);
                foodAdp.getTvName().setOnClickListener(doNothing);

                // 价格
                BorderLayout borderLayout = new BorderLayout();
                // Price at WEST and unit at CENTER form one block, which is placed in the row
                // between 400 and 550.
                borderLayout.add(foodAdp.getTvPrice(), BorderLayout.POSTION.WEST);
                borderLayout.add(foodAdp.getTvUnit(), BorderLayout.POSTION.CENTER);
                LinearLayout linearLayout = new LinearLayout(getContext());
                borderLayout.doLayout(linearLayout);
                spring.setAttr(foodAdp.getTvPrice(), FoodSeachDlg.this.getComFontSize(),Color.RED, Gravity.CENTER);
                spring.setAttr(foodAdp.getTvUnit(), FoodSeachDlg.this.getComFontSize(),Color.BLACK,Gravity.LEFT|Gravity.CENTER_VERTICAL);

                // The add button sits between two empty LinearLayouts, so it takes the middle of
                // three cells.
                GridLayoutEx gridLayoutEx = new GridLayoutEx(3,1);
                gridLayoutEx.add(new LinearLayout(getContext()));
                gridLayoutEx.add(foodAdp.getBtnAdd());
                gridLayoutEx.add(new LinearLayout(getContext()));
                LinearLayout linearLayoutPlus = new LinearLayout(getContext());
                gridLayoutEx.doLayout(linearLayoutPlus);

                spring.setAttr(foodAdp.getBtnAdd(), FoodSeachDlg.this.getComFontSize(),Color.WHITE, Gravity.CENTER);
                spring.setAttr(foodAdp.getTvName(), FoodSeachDlg.this.getComFontSize(),Color.BLACK, Gravity.LEFT|Gravity.CENTER_VERTICAL);

                AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
                absoluteLayout.setOrientation(GridLayout.HORIZONTAL);
                absoluteLayout.addGlue(5);
                // Horizontal slots: image 5 to 130, name 135 to 400, price block to 550, add
                // button 620 to 680, ending at 731.
                absoluteLayout.add(foodAdp.getImg(), 130);
                absoluteLayout.addGlue(135);
                absoluteLayout.add(foodAdp.getTvName(), 400);
                absoluteLayout.add(linearLayout, 550);
                absoluteLayout.addGlue(620);
                absoluteLayout.add(linearLayoutPlus, 680);
                absoluteLayout.addGlue(731);

                LinearLayout linearLayoutAll = new LinearLayout(getContext());
                absoluteLayout.doLayout(linearLayoutAll);

                LinearLayout linearLayoutLine = new LinearLayout(getContext());
                linearLayoutLine.setBackgroundResource(R.drawable.bill_mgr_line);
                // The BorderLayout already used for price and unit is filled again: the whole row
                // goes at CENTER and the bill_mgr_line drawable at SOUTH as a divider, and the
                // result is laid into the FoodRow itself.
                borderLayout.add(linearLayoutAll, BorderLayout.POSTION.CENTER);
                borderLayout.add(linearLayoutLine, BorderLayout.POSTION.SOUTH);

                borderLayout.doLayout(this);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the dialog starts, the field is cleared and the list refreshed. Clearing the
        // text also fires the TextWatcher, so reflash also runs for the empty string.
        tvInput.setText("");
        reflash();
    }

    /**
     * Must be called before results are built, because each row copies the current reference when
     * onPostExecute runs, and it is null until then.
     */
    public void setFoodDlg(FoodDlg foodDlg) {
        this.foodDlg = foodDlg;
    }

    @Override
    public View crtContentView() {
        // Vertical bands: title 0 to 70, gap to 100, input bar 100 to 150, gap to 160, result list
        // 160 to 763. The last value is the dialog height from the constructor.
        AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
        absoluteLayout.setOrientation(GridLayout.VERTICAL);
        absoluteLayout.add(crtTitleView(),70 );// 标题
        absoluteLayout.addGlue(100);
        absoluteLayout.add(crtInputView(),150);// 输入框和搜索按钮
        absoluteLayout.addGlue(160);
        absoluteLayout.add(crtFoodView(),763);// 菜品列表

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(R.drawable.food_search_bg);
        absoluteLayout.doLayout(linearLayout);

        return linearLayout;
    }


}
