/*
 * Shows a dish's order panel with its name, a price breakdown, unit choices, quantity buttons, an
 * optional image, and cancel and confirm buttons. The panel writes the chosen quantity, unit and
 * price back to the XiaoFeiCaiPing row. onStart calls refresh, which starts background tasks that
 * load unit options, methods and the dish row, so setDishId must be called before the dialog is
 * shown. The static helpers take the view as a parameter and read or write its fields, such as
 * unit, price and quantity, which the tasks fill in. checkRequirements and checkOptionLimit check
 * the required method choices in the database and show a timed message when the choices fall
 * short.
 */
package com.bralarel.selforder.activity;

import android.view.Gravity;
import android.graphics.Color;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.bill2.FoodMenuView;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class DishOrderView extends BaseDialog {
    private ImageButtonEx confirmButton;
    TextView amountText, nameText, quantityText;
    LinearLayout imageLayout;
    LinearLayout optionLayout;
    ImageView imageView;
    /**
     * buttons, optionNames and optionPrices are parallel lists, and updateUnitButtons reads all
     * three by the same index, so each must hold one entry per unit option in the same order.
     */
    List buttons = new Vector();
    OrderBillDialog listener;
    /**
     * extraPerUnit is null or zero when there is no extra charge, and showAmount then leaves the
     * extra term out of the text and the total.
     */
    BigDecimal quantity, price, processingFee, extraPerUnit;
    String unit, note;
    /**
     * caiShiFaId caches the CaiShiFa PID for this dish, and getOrCreateCaiShiFaId fills it.
     */
    Integer dishId, caiShiFaId;
    List optionNames = new Vector();
    List optionPrices = new Vector();
    Map valueMap = new LinkedHashMap();
    FoodMenuView dishItem;

    private TextView tipText;

    public DishOrderView(Context createApplicationContext) {
        super(createApplicationContext);
    }

    static void updateImageSize(DishOrderView view, int first, int second) {
        new ImageLoadTask(view, first, second).execute("");
    }

    // Shows "quantity unit X price [+ extra] [+ fee] = total" and the quantity box.
    static void showAmount(DishOrderView view, BigDecimal quantity, String unit, BigDecimal price, BigDecimal processingFee) {
        // processingFee is a per-unit amount, so the fee term grows with quantity, as does the
        // extra term below.
        BigDecimal feeTotal = processingFee.multiply(quantity);
        BigDecimal extraTotal = BigDecimal.ZERO;
        if (view.extraPerUnit != null && view.extraPerUnit.compareTo(BigDecimal.ZERO) != 0) {
            extraTotal = quantity.multiply(view.extraPerUnit);
        }
        String quantityStr = trimZeros(SpringEx.cvtDouble(Double.valueOf(quantity.doubleValue())));
        String priceStr = trimZeros(price.setScale(2, 6).toString());
        // The total is rounded to two places with mode 6, which is BigDecimal.ROUND_HALF_EVEN. For
        // example, quantity 2, price 12.5, fee 1 and extra 0.5 give 25 + 2 + 1 = 28.00, which
        // trimZeros shows as "28".
        String total = quantity.multiply(price).add(feeTotal).add(extraTotal).setScale(2, 6).toString();
        String text = String.format("%s%s X %s", quantityStr, unit, priceStr);
        // The extra term is appended before the fee term, so the text reads "... X 12.5 + 1 + 2 =
        // 28" for the numbers above.
        if (extraTotal.compareTo(BigDecimal.ZERO) != 0) {
            text = new StringBuilder().append(text).append(" + ").append(trimZeros(extraTotal.setScale(2, 6).toString())).toString();
        }
        if (feeTotal.compareTo(BigDecimal.ZERO) != 0) {
            text = new StringBuilder().append(text).append(" + ").append(trimZeros(feeTotal.setScale(2, 6).toString())).toString();
        }
        text = new StringBuilder().append(text).append(" = ").append(trimZeros(total)).toString();
        view.amountText.setText(text);
        view.quantityText.setText(String.format("%s", SpringEx.cvtDouble(Double.valueOf(quantity.doubleValue()))));
    }

    public static String trimZeros(String str) {
        // Only strings with a dot after the first character are trimmed, so "12.50" becomes "12.5"
        // and "3.00" becomes "3." and then "3". "100" and ".50" come back unchanged.
        if (str.indexOf(".") > 0) {
            return str.replaceAll("0+?$", "").replaceAll("[.]$", "");
        }
        return str;
    }

    // Stores the new quantity on the dish and scales the quantities of its sub-dishes.
    static void saveQuantity(DishOrderView view, BigDecimal newQuantity) {
        // Single quotes are doubled so the unit can sit inside the quoted SQL literal built below.
        String unitValue = view.unit == null ? null : view.unit.replace("'", "''");
        String str = "";
        str = new StringBuilder().append(str).append("UPDATE XiaoFeiCaiPing\n").toString();
        str = new StringBuilder().append(str).append("   SET DianCaiShiJian = datetime('now','localtime')\n").toString();
        // The dish row gets newQuantity. Every row whose MainCai is this dish is first scaled by
        // newQuantity over the dish's stored quantity.
        str = new StringBuilder().append(str).append(String.format("   ,DianCaiShuLiang = CASE WHEN PID = %d THEN %s ELSE DianCaiShuLiang END\n",
                view.dishId, newQuantity.toString())).toString();
        str = new StringBuilder().append(str).append(String.format("   ,DanWei = CASE WHEN PID = %d THEN '%s' ELSE DanWei END\n", view.dishId, unitValue)).toString();
        // Child rows match the WHERE clause, so they also get the new DianCaiShiJian. The CASE
        // branches leave their quantity and unit as they are.
        str = new StringBuilder().append(str).append(String.format("WHERE PID = %d OR IFNULL(MainCai, -1) = %d\n", view.dishId, view.dishId)).toString();
        try {
            // This runs before the UPDATE because the UPDATE overwrites the dish row's
            // DianCaiShuLiang.
            view.db.scaleChildren(view.dishId, newQuantity);
            view.execSql(str);
            // and the unit's price, as on the screen
            view.db.executeUpdateSql("UPDATE XiaoFeiCaiPing SET JiaGe = ? WHERE PID = ?", view.price, view.dishId);
        } catch (Exception e) {
            // A failure is only logged. Any statement after the failing one does not run, so the
            // quantity, unit and price can be left partly saved.
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
    }

    final void refresh() {
        // These tasks are started and not waited for, so their results reach the view in whatever
        // order they finish.
        new PriceLoadTask(this).execute("");
        new MethodLoadTask(this).execute("");
        Integer num = this.dishId;
        if (num == null) {
            LogUtils.e("xfcpPID is null");
        } else {
            new LoadDishTask(this, num).execute("");
        }
        // The confirm label depends on this setting. It overrides the label set in
        // createContentView each time the dialog starts.
        if (getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false)) {
            this.confirmButton.setText("加入购物车");
        } else {
            this.confirmButton.setText("确定");
        }
    }

    // Returns the CaiShiFa row of the dish, creating an empty one when none exists.
    static Integer getOrCreateCaiShiFaId(DishOrderView view) {
        // Once a PID is known, later calls return it without querying, even if the CaiShiFa row is
        // removed afterwards.
        if (view.caiShiFaId != null) {
            return view.caiShiFaId;
        }
        String str = "";
        str = new StringBuilder().append(str).append("SELECT PID\n").toString();
        str = new StringBuilder().append(str).append("FROM CaiShiFa\n").toString();
        str = new StringBuilder().append(str).append(String.format("WHERE Cai = %d\n", view.dishId)).toString();
        CursorEx record = view.queryRow(str);
        if (record != null) {
            // If several CaiShiFa rows reference the dish, queryRow decides which one is used.
            view.caiShiFaId = record.getInt(0);
            return view.caiShiFaId;
        }
        // The new PID is one more than what getNextId returns for CaiShiFa. The row is inserted
        // with empty text columns and Cai set to the dish.
        view.caiShiFaId = view.getNextId("CaiShiFa").intValue() + 1;
        String insert = "";
        insert = new StringBuilder().append(insert).append("INSERT INTO CaiShiFa(PID\n").toString();
        insert = new StringBuilder().append(insert).append("       ,CaiShiFaID\n").toString();
        insert = new StringBuilder().append(insert).append("       ,CaiShiFaName\n").toString();
        insert = new StringBuilder().append(insert).append("       ,MiaoShu\n").toString();
        insert = new StringBuilder().append(insert).append("       ,MiaoShuTmp\n").toString();
        insert = new StringBuilder().append(insert).append("       ,Cai)\n").toString();
        insert = new StringBuilder().append(insert).append(String.format("VALUES (%d\n", view.caiShiFaId)).toString();
        insert = new StringBuilder().append(insert).append("       ,''\n").toString();
        insert = new StringBuilder().append(insert).append("       ,''\n").toString();
        insert = new StringBuilder().append(insert).append("       ,''\n").toString();
        insert = new StringBuilder().append(insert).append("       ,''\n").toString();
        view.execSql(new StringBuilder().append(insert).append(String.format("       ,%d)\n", view.dishId)).toString());
        return view.caiShiFaId;
    }

    // Marks the button of the selected unit; the first unit is selected when none is set.
    static void updateUnitButtons(DishOrderView view) {
        // When unit is null, the first option becomes the unit and its price is copied. After
        // that, only the matching button gets the check image and every other button gets the
        // empty image.
        for (int i = 0; i < view.optionNames.size(); i++) {
            String name = (String) view.optionNames.get(i);
            ImageButtonEx button = (ImageButtonEx) view.buttons.get(i);
            if (view.unit == null) {
                view.unit = name;
                view.price = (BigDecimal) view.optionPrices.get(i);
            }
            if (name.equals(view.unit)) {
                button.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
            } else {
                button.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
            }
        }
    }

    @Override
    public final View createContentView() {
        AbsoluteLayoutEx rowLayout = new AbsoluteLayoutEx();
        rowLayout.setOrientation(1);
        this.nameText = new TextViewEx(getContext());
        this.db.setAttr(this.nameText, UiScale.uiSize3 + 15, -16777216, 17);
        this.nameText.getPaint().setFakeBoldText(true);
        rowLayout.add(this.nameText, 80);
        this.amountText = new TextViewEx(getContext());
        this.db.setAttr(this.amountText, UiScale.uiSize3 + 15, -16777216, 17);
        rowLayout.add(this.amountText, 150);
        this.tipText = new TextViewEx(getContext());
        this.tipText.setText("菜品一经确认，恕不退换，谢谢！");
        this.db.setAttr(this.tipText, UiScale.uiSize3 + 15, -65536, 17);
        rowLayout.add(this.tipText, 250);
        // When ZiZhuDianCaiBuNengGaiShuLiang is true, the -1 and +1 buttons and the quantity box
        // are hidden. View.INVISIBLE still keeps their space in the row, so the layout does not
        // shift.
        Boolean customBoolean = GlobalParams.getInstance(getContext()).getBooleanOrDefault("ZiZhuDianCaiBuNengGaiShuLiang", false);
        ImageButtonEx stateButton = new ImageButtonEx(getContext(), R.drawable.confirm_order_cancel_up, R.drawable.confirm_order_cancel_down);
        stateButton.setText("-1");
        stateButton.setOnClickListener(new DecreaseCountListener(this));
        this.db.setAttr(stateButton, UiScale.uiSize3 + 15, -1, 17);
        ImageButtonEx stateButton2 = new ImageButtonEx(getContext(), R.drawable.confirm_order_commit_up, R.drawable.confirm_order_commit_down);
        stateButton2.setText("+1");
        stateButton2.setTextColor(Color.WHITE);
        stateButton2.setOnClickListener(new IncreaseCountListener(this));
        this.db.setAttr(stateButton2, UiScale.uiSize3 + 15, -1, 17);
        this.quantityText = new TextViewEx(getContext());
        this.quantityText.setGravity(Gravity.CENTER);
        this.quantityText.setTextSize(UiScale.uiSize3 + 15);
        this.quantityText.setTextColor(Color.BLACK);
        this.quantityText.setBackgroundResource(R.drawable.bian_ma_dian_cai_input);
        if (customBoolean) {
            stateButton.setVisibility(View.INVISIBLE);
            stateButton2.setVisibility(View.INVISIBLE);
            this.quantityText.setVisibility(View.INVISIBLE);
        } else {
            stateButton.setVisibility(View.VISIBLE);
            stateButton2.setVisibility(View.VISIBLE);
            this.quantityText.setVisibility(View.VISIBLE);
        }
        // optionLayout takes the wide first column of the quantity row, to the left of the -1,
        // quantity and +1 cells.
        this.optionLayout = new LinearLayout(getContext());
        GridBagLayout columnLayout = new GridBagLayout();
        columnLayout.addGlue(10);
        columnLayout.add(this.optionLayout, 363);
        columnLayout.addGlue(10);
        columnLayout.add(stateButton, 121);
        columnLayout.addGlue(10);
        columnLayout.add(this.quantityText, 121);
        columnLayout.addGlue(10);
        columnLayout.add(stateButton2, 121);
        columnLayout.addGlue(10);
        LinearLayout linearLayout = new LinearLayout(getContext());
        columnLayout.doLayout(linearLayout);
        rowLayout.add(linearLayout, 320);
        rowLayout.addGlue(330);
        Boolean customBoolean2 = getBooleanSetting("ZiZhuDianCanQueRenMianBanXianShiTuPian", false);
        this.imageLayout = new LinearLayout(getContext());
        AbsoluteLayoutEx rowLayout2 = new AbsoluteLayoutEx();
        rowLayout2.setOrientation(0);
        // imageView is only created when this setting is true. Otherwise it stays null, and
        // imageLayout moves to the left edge.
        if (customBoolean2) {
            rowLayout2.addGlue(5);
            this.imageView = new SizeAwareImageView(this, getContext());
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rowLayout2.add(this.imageView, 225);
            rowLayout2.addGlue(230);
            rowLayout2.add(this.imageLayout, 527);
        } else {
            rowLayout2.addGlue(15);
            rowLayout2.add(this.imageLayout, 527);
        }
        rowLayout2.addGlue(542);
        LinearLayout linearLayout2 = new LinearLayout(getContext());
        rowLayout2.doLayout(linearLayout2);
        rowLayout.add(linearLayout2, 660);
        rowLayout.addGlue(670);
        ImageButtonEx stateButton3 = new ImageButtonEx(getContext(), R.drawable.confirm_order_cancel_up, R.drawable.confirm_order_cancel_down);
        stateButton3.setText("取消");
        stateButton3.setOnClickListener(new CloseListener(this));
        stateButton3.setTextSize(UiScale.uiSize3 + 10);
        this.confirmButton = new ImageButtonEx(getContext(), R.drawable.confirm_order_commit_up, R.drawable.confirm_order_commit_down);
        this.confirmButton.setText("确定");
        // OrderSubmitListener handles the confirm click. CloseListener on the cancel button
        // handles closing.
        this.confirmButton.setOnClickListener(new OrderSubmitListener(this));
        this.confirmButton.setTextSize(UiScale.uiSize3 + 10);
        GridBagLayout columnLayout2 = new GridBagLayout();
        columnLayout2.addGlue(28);
        columnLayout2.add(stateButton3, 148);
        columnLayout2.addGlue(78);
        columnLayout2.add(this.confirmButton, 148);
        columnLayout2.addGlue(28);
        LinearLayout linearLayout3 = new LinearLayout(getContext());
        columnLayout2.doLayout(linearLayout3);
        rowLayout.add(linearLayout3, 740);
        rowLayout.addGlue(754);
        LinearLayout linearLayout4 = new LinearLayout(getContext());
        linearLayout4.setBackgroundResource(R.drawable.confirm_order_bg);
        rowLayout.doLayout(linearLayout4);
        return linearLayout4;
    }

    public final void setListener(OrderBillDialog orderBillDialog) {
        this.listener = orderBillDialog;
    }

    public final void setItem(FoodMenuView foodItem) {
        this.dishItem = foodItem;
    }

    public final void setDishId(Integer integer) {
        this.dishId = integer;
    }

    public final void setDishCode(String str) {
        this.note = str;
    }

    public final void setExtraPerUnit(BigDecimal bigDecimal) {
        this.extraPerUnit = bigDecimal;
    }

    public final OrderBillDialog getListener() {
        return this.listener;
    }

    public final Integer getDishId() {
        return this.dishId;
    }

    /**
     * Returns false and shows a three-second message when any method category linked to the dish's
     * CaiPing through MN_CaiAndZuoFaLeiBie (and not hidden) has fewer chosen methods than its
     * Amount. Only rows with SCZhuangTai null or 'DSD' are checked. Returns true when the query
     * returns nothing.
     */
    public final boolean checkRequirements() {
        Object obj = this.dishId;
        String str = "";
        str = new StringBuilder().append(str).append("SELECT xfcp.XiaFeiCaiPingName\n").toString();
        str = new StringBuilder().append(str).append("     , lx.Name\n").toString();
        str = new StringBuilder().append(str).append("     , IFNULL(mn.Amount, 0) Amount\n").toString();
        str = new StringBuilder().append(str).append("     ,(SELECT COUNT(1) \n").toString();
        str = new StringBuilder().append(str).append("       FROM CaiShiFa csf\n").toString();
        str = new StringBuilder().append(str).append("       INNER JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa = csf.PID\n").toString();
        str = new StringBuilder().append(str).append("       INNER JOIN CaiPingZuoFa zf ON zf.CaiPingZuoFaName = zfsf.Name\n").toString();
        str = new StringBuilder().append(str).append("       INNER JOIN ZuoFaLeiBie sub_lx ON sub_lx.PID = zf.LeiBie\n").toString();
        str = new StringBuilder().append(str).append("       WHERE csf.Cai = xfcp.PID\n").toString();
        str = new StringBuilder().append(str).append("             AND sub_lx.PID = lx.PID) selCount\n").toString();
        str = new StringBuilder().append(str).append("     , IFNULL(mn.MaxAmount, 999999999) MaxAmount\n").toString();
        str = new StringBuilder().append(str).append("     , xfcp.PID\n").toString();
        str = new StringBuilder().append(str).append("FROM ZuoFaLeiBie lx\n").toString();
        str = new StringBuilder().append(str).append("INNER JOIN MN_CaiAndZuoFaLeiBie mn ON mn.ZuoFaLeiBie = lx.PID\n").toString();
        str = new StringBuilder().append(str).append("INNER JOIN CaiPing cp ON cp.PID = mn.CaiP\n").toString();
        str = new StringBuilder().append(str).append("INNER JOIN XiaoFeiCaiPing xfcp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n").toString();
        str = new StringBuilder().append(str).append("WHERE IFNULL(mn.Hide, 0) <> 1\n").toString();
        str = new StringBuilder().append(str).append("    AND (SELECT COUNT(1) \n").toString();
        str = new StringBuilder().append(str).append("         FROM CaiShiFa csf\n").toString();
        str = new StringBuilder().append(str).append("         INNER JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa = csf.PID\n").toString();
        str = new StringBuilder().append(str).append("         INNER JOIN CaiPingZuoFa zf ON zf.CaiPingZuoFaName = zfsf.Name\n").toString();
        str = new StringBuilder().append(str).append("         INNER JOIN ZuoFaLeiBie sub_lx ON sub_lx.PID = zf.LeiBie\n").toString();
        str = new StringBuilder().append(str).append("         WHERE csf.Cai = xfcp.PID\n").toString();
        // The count of chosen methods follows CaiShiFa to ZuoFaInShiFa to CaiPingZuoFa, matched by
        // name, and keeps only those in this category.
        str = new StringBuilder().append(str).append("               AND sub_lx.PID = lx.PID) < Amount\n").toString();
        str = new StringBuilder().append(str).append("    AND IFNULL(xfcp.SCZhuangTai, 'DSD') = 'DSD'\n").toString();
        str = new StringBuilder().append(str).append(String.format("  AND xfcp.PID = %d\n", new Object[]{obj})).toString();
        str = new StringBuilder().append(str).append("ORDER BY xfcp.PID, lx.ID DESC\n").toString();
        List queryList = queryList(str);
        boolean z = true;
        if (queryList != null && !queryList.isEmpty()) {
            Iterator it = queryList.iterator();
            String str2 = "";
            while (it.hasNext()) {
                CursorEx dbRecord = (CursorEx) it.next();
                // Columns 1, 2 and 3 are the category name, Amount and the chosen count. One
                // message is built per short category, and the messages are joined with "，".
                String format = String.format("【%s】类型的做法至少需选【%s】个\n目前只选【%s】个\n", new Object[]{dbRecord.getString(1), dbRecord.getInt(2), dbRecord.getInt(3)});
                if (str2.equals("")) {
                    str2 = format;
                } else {
                    str2 = new StringBuilder().append(str2).append("，").append(format).toString();
                }
            }
            TimedDialog timedDialog = new TimedDialog(getContext(), 2.0);
            timedDialog.setDuration(3000L);
            timedDialog.setMessage(str2);
            timedDialog.show();
            z = false;
        }
        return z;
    }

    /**
     * Returns false and shows a three-second message for each dish whose CaiPing.BiXuanZuoFaGeShu
     * is more than its count of ZuoFaInShiFa rows. For example, a requirement of 2 with one chosen
     * row gives a count of 1, so the dish is reported.
     */
    public final boolean checkOptionLimit() {
        Object obj = this.dishId;
        String str = "";
        str = new StringBuilder().append(str).append("SELECT xfcp.XiaFeiCaiPingName\n").toString();
        str = new StringBuilder().append(str).append("     , cp.BiXuanZuoFaGeShu\n").toString();
        str = new StringBuilder().append(str).append("     , COUNT(zfsf.PID) yxzfgs\n").toString();
        str = new StringBuilder().append(str).append("FROM XiaoFeiCaiPing xfcp\n").toString();
        str = new StringBuilder().append(str).append("INNER JOIN CaiPing cp ON cp.CaiPingID = xfcp.XiaFeiCaiPingID\n").toString();
        // The LEFT JOINs keep dishes with no CaiShiFa or no chosen methods. COUNT(zfsf.PID) skips
        // the nulls, so such a dish counts as 0.
        str = new StringBuilder().append(str).append("LEFT JOIN CaiShiFa csf ON csf.Cai = xfcp.PID\n").toString();
        str = new StringBuilder().append(str).append("LEFT JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa=csf.PID\n").toString();
        str = new StringBuilder().append(str).append("WHERE IFNULL(cp.BiXuanZuoFaGeShu, 0) > 0\n").toString();
        // With no dishId, the PID filter is dropped, so every qualifying dish is checked.
        if (obj != null) {
            str = new StringBuilder().append(str).append(String.format("  AND xfcp.PID = %d\n", new Object[]{obj})).toString();
        }
        str = new StringBuilder().append(str).append("  AND IFNULL(xfcp.SCZhuangTai, 'DSD') = 'DSD'\n").toString();
        str = new StringBuilder().append(str).append("GROUP BY xfcp.XiaFeiCaiPingName\n").toString();
        str = new StringBuilder().append(str).append("       , cp.BiXuanZuoFaGeShu\n").toString();
        List queryList = queryList(new StringBuilder().append(str).append("HAVING COUNT(zfsf.PID) < cp.BiXuanZuoFaGeShu\n").toString());
        boolean z = true;
        if (queryList != null && !queryList.isEmpty()) {
            Iterator it = queryList.iterator();
            String str2 = "";
            while (it.hasNext()) {
                CursorEx dbRecord = (CursorEx) it.next();
                // Columns 0, 1 and 2 are the dish name, the required count and the chosen count.
                String format = String.format("【%s】需选【%s】个做法，目前只选【%s】个", new Object[]{dbRecord.getString(0), dbRecord.getInt(1), dbRecord.getInt(2)});
                if (str2.equals("")) {
                    str2 = format;
                } else {
                    str2 = new StringBuilder().append(str2).append("，").append(format).toString();
                }
            }
            TimedDialog timedDialog = new TimedDialog(getContext(), 2.0);
            timedDialog.setDuration(3000L);
            timedDialog.setMessage(str2);
            timedDialog.show();
            z = false;
        }
        return z;
    }

    @Override
    protected final void onStart() {
        // refresh runs each time the dialog starts, so reopening it reloads the dish from the
        // database.
        super.onStart();
        refresh();
    }
}
