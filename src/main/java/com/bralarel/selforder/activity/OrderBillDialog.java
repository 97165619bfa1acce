/*
 * Builds and drives a self-ordering bill dialog. createContentView assembles a left action panel
 * (header, amount and count labels, three ordering buttons, service and checkout buttons) and a
 * right panel with column headers, an item list, a status line and submit and back buttons.
 * addDish checks the local menu tables to decide whether a code is a main dish, then opens either
 * a recipe-based order view or a confirm dialog. onCreate marks the dialog loaded and starts a
 * polling thread, onStart marks it ready and reloads the bill, and onStop clears ready and hands
 * control back to the main activity. The loaded and ready flags are each read and written under
 * their own lock.
 */
package com.bralarel.selforder.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.ImageTextButton;
import com.bralarel.selforder.bill2.BillDialog;
import com.bralarel.selforder.bill2.FoodMenuView;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.dialog2.CategoryDlg;
import com.bralarel.selforder.dish.DishMenuView;
import com.bralarel.selforder.dish.DishPickDialog;
import com.bralarel.selforder.pay.QrPayDialog;
import com.bralarel.selforder.theme.ClickThrottle;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a StringCallback, onResult receives a code string and opens a pay dialog only if the bill has
 * something to pay for.
 */
public final class OrderBillDialog extends BaseDialog implements StringCallback {
    MainActivity mainActivity;
    TextView headerText;
    EditTextEx searchField;
    TextView amountText;
    TextView countText;
    ImageButtonEx encodeDishButton;
    ImageButtonEx picDishButton;
    ImageButtonEx quickDishButton;
    ImageTextButton callServiceButton;
    ImageTextButton checkoutButton;
    /**
     * Changed only through setCallingService, and only after callServiceButton exists, so it
     * always matches the button's icon and label.
     */
    boolean callingService = false;
    LinearLayout itemListLayout;
    TextView statusText;
    ImageButtonEx submitButton;
    /**
     * Sent with the pay-info request and pushed into both FoodMenuView instances each time they
     * are fetched, so a new bill id takes effect on the next fetch.
     */
    String billId;
    /**
     * Both menu views are created lazily by createOrderDialog, so the DianCaiTongYiXiaDan flag is
     * read once per instance; changing it later does not swap an existing view.
     */
    private FoodMenuView dishSelectDialog;
    private FoodMenuView billListDialog;
    /**
     * Created once by showPayDialog and reused for every later payment.
     */
    QrPayDialog menuDialog;
    CategoryDlg categoryDialog;
    /**
     * payUrl and payAmount are pushed into the pay dialog on every showPayDialog call, so they
     * must be set before it is called.
     */
    String payUrl = "";
    Double payAmount = 0.0;
    String payNote = "";
    /**
     *  加载状态
     */
    private Boolean loaded = false;
    /**
     * Separate lock objects guard the boxed flags, because loaded and ready are reassigned and
     * cannot serve as their own monitors.
     */
    private Object loadedLock = new Object();

    /**
     * Starts true, is set true again in onStart and false in onStop.
     */
    private Boolean ready = true;
    private Object readyLock = new Object();

    public OrderBillDialog(Context context) {
        super(context);
    }

    // 切换呼叫服务按钮的图标和文字
    static void setCallingService(OrderBillDialog dialog, boolean calling) {
        // Does nothing before createContentView has built the button, and then callingService also
        // keeps its old value.
        if (dialog.callServiceButton != null) {
            dialog.callingService = calling;
            if (calling) {
                dialog.callServiceButton.image.setImageResource(R.drawable.self_bill_hujiao_gray_down);
                dialog.callServiceButton.setLabelText("取消呼叫");
            } else {
                dialog.callServiceButton.image.setImageResource(R.drawable.self_bill_hujiao_up);
                dialog.callServiceButton.setLabelText("呼叫服务");
            }
        }
    }

    /**
     * content becomes the pay dialog's bill id; the one QrPayDialog is reused, and the current
     * payUrl and payAmount are set on it before every show.
     */
    static void showPayDialog(OrderBillDialog dialog, String content) {
        if (dialog.menuDialog == null) {
            dialog.menuDialog = new QrPayDialog(dialog.getContext());
            dialog.menuDialog.setActivity(dialog);
        }
        dialog.menuDialog.setBillId(content);
        dialog.menuDialog.setPayUrl(dialog.payUrl);
        dialog.menuDialog.setAmount(dialog.payAmount);
        dialog.menuDialog.show();
    }

    static void showMessage(OrderBillDialog dialog, String message) {
        // The alert is built with setAutoDismiss(false), so closing it is left to TimedDialog and
        // its 2.2 argument.
        TimedDialog dlg = new TimedDialog(dialog.getContext(), 2.2);
        dlg.setAutoDismiss(false);
        dlg.useAlertColor();
        dlg.setTextSize(UiScale.uiSize3);
        dlg.setMessage(message);
        dlg.show();
    }

    static Boolean defaultFlag() {
        return false;
    }

    /**
     * Builds the category dialog on first use and returns the same instance on later calls.
     */
    static CategoryDlg getCategoryDialog(OrderBillDialog dialog) {
        if (dialog.categoryDialog == null) {
            dialog.categoryDialog = new CategoryDlg(dialog.getContext());
            dialog.categoryDialog.setActivity(dialog);
        }
        return dialog.categoryDialog;
    }

    public final void showOrderDialog(String code, Dialog parent) {
        // Passes a null PID so addDish finds the PID itself, either from the pick dialog or from a
        // newly inserted record.
        addDish(null, code, parent);
    }

    /**
     * 添加菜品
     * @param xfcpPID   菜品PID，为空时自动获取
     * @param code      菜品编码
     * @param parent    发起点菜的窗口
     */
    final void addDish(Integer xfcpPID, String code, Dialog parent) {
        // Rapid repeat clicks are dropped before any database work or dialog creation.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        // Unless the DianCaiTongYiXiaDanKey setting is on, the current bill's foods are cleared
        // from the local database, so each addition starts from an empty cart.
        boolean agreed = getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false);
        if (!agreed) {
            db.clearAllFoods("CUR_BILL_NAME");
        }

        /* 主菜选择或单个菜谱选择 */
        DishPickDialog dialog = new DishPickDialog(getContext());

        // DishMenuView replaces the plain pick dialog when BoZiDingZhiKey is set; the rest of the
        // method uses only the shared DishPickDialog calls.
        if (MemoryCache.getInstance().getBooleanOrDefault(
                GlobalParams.BoZiDingZhiKey, false)) {
            dialog = new DishMenuView(getContext());
        }

        dialog.setMemberId(xfcpPID);
        dialog.clearLastId();
        dialog.setCategoryName(code);
        // The parent decides the back-reference: an OrderBillDialog parent sets the activity and
        // nulls the session, a FoodMenuView parent does the reverse, and any other parent sets
        // neither.
        if (parent instanceof OrderBillDialog) {
            dialog.setActivity((OrderBillDialog) parent);
            dialog.setSession((FoodMenuView) null);
        }
        else if (parent instanceof FoodMenuView) {
            dialog.setSession((FoodMenuView) parent);
            dialog.setActivity((OrderBillDialog) null);
        }

        // 菜品编码中的单引号需转义后再拼入查询
        String escapedCode = code == null ? null : code.replace("'", "''");

        // Counts links in which this code is the main dish. Quotes are doubled first, so O'B
        // becomes 'O''B'; a null code is formatted as the literal text null.
        String ds = "";
        ds += "SELECT COUNT(1)\n";
        ds += "FROM MN_CaiAndSubCai mn\n";
        ds += "INNER JOIN CaiPing cp ON cp.PID = mn.MainCai\n";
        ds += String.format("WHERE cp.CaiPingID = '%s'\n",
                escapedCode);
        /* 查询是否为主菜且不是配菜 */
        Boolean result = dialog.queryRow(ds)
                .getInt(0) == 0 ? false : true;
        // The sub-dish query runs only for a main dish, and result ends true only when the main
        // count is above 0 and the sub count is 0. Example: main 2 and sub 0 gives true; main 2
        // and sub 1 gives false; main 0 gives false without the second query.
        if (result) {
            String dbp = "";
            dbp += "SELECT COUNT(1)\n";
            dbp += "FROM MN_CaiAndSubCai mn\n";
            dbp += "INNER JOIN CaiPing cp ON cp.PID = mn.SubCai\n";
            dbp += String.format("WHERE cp.CaiPingID = '%s'\n",
                    escapedCode);
            result = dialog.queryRow(dbp).getInt(0) > 0 ?
                    false : true;
        }
        if (result) {
            // A return of 0 from the blocking pick dialog ends the flow with nothing ordered.
            if (0 == dialog.showBlocking()) {
                return;
            }
            // A caller-supplied PID wins; otherwise the PID comes from the pick dialog after it
            // closes.
            if (xfcpPID == null) {
                xfcpPID = dialog.getMemberId();
            }
        }
        else {
            // A code that is not a main dish gets its PID from a record inserted for that code,
            // unless the caller already supplied one.
            if (xfcpPID == null) {
                xfcpPID = dialog.insertSimpleRecord(code);
            }
        }
        // Either branch can still leave the PID null, and then the order is abandoned with a log
        // entry and no dialog shown.
        if (xfcpPID == null) {
            LogUtils.e("xfcpPID is null");
            return;
        }

        // A non-null, non-empty recipe list leads to DishOrderView; a null or empty list leads to
        // the confirm dialog.
        List params = dialog
                .queryRecipes(new String[]{code});
        /* 有菜谱 */
        if (params != null && ! params.isEmpty()) {
            DishOrderView view = new DishOrderView(getContext());

            // Listener and item are whichever back-reference was set from the parent earlier, so
            // the order view reports back to the window that started the order.
            view.setListener(dialog.getActivity());
            view.setItem(dialog.getSession());
            view.setDishCode(code);
            view.setDishId(xfcpPID);
            view.setExtraPerUnit(dialog.getExtraTotal());
            view.show();
        }
        else {
            /* 无菜谱 */
            ConfirmOrderDialog view = new ConfirmOrderDialog(getContext());

            // The same BoZiDingZhiKey flag as the pick dialog selects the no-pay confirm variant.
            if (MemoryCache.getInstance().getBooleanOrDefault(
                    GlobalParams.BoZiDingZhiKey, false)) {
                view = new ConfirmOrderNoPayDlg(getContext());
            }

            view.setCart(dialog.getActivity());
            view.setOrderSession(dialog.getSession());
            view.setDishCode(code);
            view.setDishId(xfcpPID);
            // The extra fee is read from the pick dialog after it has closed, so extras chosen
            // there carry into the confirmation.
            view.setExtraFee(dialog.getExtraTotal());
            view.show();
        }
    }

    // 查询当前账单中 Distribute 为 0 的菜品个数和金额
    public final Object[] getPayInfo() {
        // Returns {Integer count, BigDecimal sum}; every early exit returns {0, ZERO}. onResult
        // casts both elements, so their types must stay. With the SongDanXuFuKuanKey setting off,
        // no request is sent.
        Object[] defaultValue = new Object[] {0, BigDecimal.ZERO};
        if (!getBooleanSetting(GlobalParams.SongDanXuFuKuanKey,
                false)) {
            return defaultValue;
        }
        // A null response, an unsuccessful response and a result code other than 1 each fall back
        // to the default.
        JSONObjectEx request = createRequest("ZDCX");
        request.put("BillID", billId);
        WSResponse response =
                sendRequest(request);
        if (response == null) {
            return defaultValue;
        }
        if (!response.isSuccess()) {
            return defaultValue;
        }
        BaseResponse dataTable = response.getBaseResponse();
        if (dataTable.getCode() != 1) {
            return defaultValue;
        }
        // i counts the Foods entries whose Distribute is 0, and sum totals only their Sum values.
        int i = 0;
        JSONArray array = dataTable
                .getJSONArray("Foods");
        // initialize sum value
        BigDecimal sum = BigDecimal.ZERO;
        int j = 0;
        for (; j < array.length(); ++j) {
            try {
                JSONObject item = array
                        .getJSONObject(j);
                // 1. sum
                Double itemSum = item
                        .getDouble("Sum");
                // 2. distribute
                Integer distribute = 1;
                // Distribute defaults to 1, so an entry without the field is never counted.
                // Example: Foods [{Sum 12.5, Distribute 0}, {Sum 8, Distribute 1}, {Sum 3}] gives
                // {1, 12.5}.
                if (item.has("Distribute")
                        && getBooleanSetting(GlobalParams.SongDanXuFuKuanKey, false)) {
                    distribute = item.getInt("Distribute");
                }
                if (distribute == 0) {
                    // BigDecimal.valueOf uses the double's shortest decimal text, so 12.5 adds as
                    // exactly 12.5.
                    sum = sum.add(BigDecimal.valueOf(itemSum));
                    ++i;
                }
            }
            catch (Exception ex) {
                // A malformed entry is logged and skipped, and the loop goes on, so one bad item
                // does not drop the rest of the totals.
                LogUtils.e(StackTraceToString.getExceptionTrace(ex));
            }
        }
        return new Object[] {i, sum};
    }

    public final String getBillId() {
        return billId;
    }
    public final MainActivity getMainActivity() {
        return mainActivity;
    }
    /**
     * Reads the flag straight from MemoryCache under its literal key; both view types are built on
     * mainActivity, so setMainActivity must come first.
     */
    private FoodMenuView createOrderDialog() {
        Boolean v =
                MemoryCache.getInstance().getBooleanOrDefault(
                        "DianCaiTongYiXiaDan", false
                );
        if (true == v.booleanValue()) {
            return new BillDialog(mainActivity);
        }
        else {
            return new FoodMenuView(mainActivity);
        }
    }

    /**
     * Each AbsoluteLayoutEx gets children with rising numbers and then doLayout into a
     * LinearLayout, which is nested into the next layout up; keep the order of calls when moving
     * controls.
     */
    @Override
    public final View createContentView() {
        // 0. search field
        searchField = new EditTextEx(getContext());
        // The watcher holds this dialog, so text typed or scanned into the field is handled here.
        searchField.addTextChangedListener(new CodeInputWatcher(this));

        AbsoluteLayoutEx contentLayout = new AbsoluteLayoutEx();
        contentLayout.setOrientation(0);

        // 0. header panel
        headerText = new TextViewEx(getContext());

        db.setAttr(headerText, UiScale.uiSize70, MainActivity.themeColor, Gravity.CENTER | Gravity.BOTTOM);

        amountText = new TextViewEx(getContext());
        countText = new TextViewEx(getContext());

        db.setAttr(amountText, UiScale.uiSize4, MainActivity.themeColor, Gravity.CENTER | Gravity.BOTTOM);

        db.setAttr(countText, UiScale.uiSize4, MainActivity.themeColor, Gravity.CENTER | Gravity.TOP);


        // 1. body(amount, actionbar)
        GridLayoutEx gridLayout = new GridLayoutEx(2, 1);
        gridLayout.add(amountText);
        gridLayout.add(countText);
        LinearLayout barLayout = new LinearLayout(getContext());
        gridLayout.doLayout(barLayout);
        AbsoluteLayoutEx sideLayout = new AbsoluteLayoutEx();
        sideLayout.setOrientation(1);
        sideLayout.add(headerText, 65);
        sideLayout.addGlue(170);
        // 2. actionbar(left)
        encodeDishButton = new ImageButtonEx(
                getContext(),
                R.drawable.self_bill_id_btn_up,
                R.drawable.self_bill_id_btn_down
        );

        encodeDishButton.setText(" 编码点菜  ");
        encodeDishButton.setOnClickListener(new OptionClickListener(this, (byte) 0));

        db.setAttr(encodeDishButton, UiScale.uiSize70, Color.BLACK, Gravity.CENTER);

        picDishButton = new ImageButtonEx(
                getContext(),
                R.drawable.self_bill_pic_up,
                R.drawable.self_bill_pic_down
        );
        picDishButton.setText(" 图片点菜  ");
        picDishButton.setOnClickListener(new ShowAltPanelClickListener(this));

        db.setAttr(picDishButton, UiScale.uiSize70, Color.BLACK, Gravity.CENTER);

        quickDishButton = new ImageButtonEx(
                getContext(),
                R.drawable.self_bill_kuaisu_up,
                R.drawable.self_bill_kuaisu_down
        );
        quickDishButton.setText(" 快速点菜  ");
        quickDishButton.setOnClickListener(new ShowPanelClickListener(this, (byte) 0));

        db.setAttr(quickDishButton, UiScale.uiSize70, Color.BLACK, Gravity.CENTER);

        AbsoluteLayoutEx actionBarLayout = new AbsoluteLayoutEx();
        actionBarLayout.setOrientation(1);
        actionBarLayout.add(encodeDishButton, 100);
        actionBarLayout.add(picDishButton, 210);
        actionBarLayout.add(quickDishButton, 320);
        LinearLayout buttonLayout = new LinearLayout(getContext());
        // The one actionBarLayout is laid out three times (buttonLayout, buttonLayout2,
        // actLayout), switching orientation in between and re-adding the earlier containers, so
        // reordering these calls changes the nesting.
        actionBarLayout.doLayout(buttonLayout);
        actionBarLayout.setOrientation(0);
        actionBarLayout.addGlue(60);
        actionBarLayout.add(buttonLayout, 350);
        LinearLayout buttonLayout2 = new LinearLayout(getContext());
        actionBarLayout.doLayout(buttonLayout2);
        actionBarLayout.setOrientation(1);
        actionBarLayout.add(buttonLayout2, 320);
        actionBarLayout.addGlue(330);
        // 2. actionbar(right)
        Boolean service = GlobalParams.getInstance(getContext())
                .getBooleanOrDefault(
                "ZZDCYinCanFuWu", false);
        Boolean maidan = GlobalParams.getInstance(getContext())
                .getBooleanOrDefault(
                "ZZDCYinCanMainDan", false);
        callServiceButton = new ImageTextButton(
                OrderBillDialog.this,
                new CallWaiterClickListener(this, (byte) 0),
                "呼叫服务",
                R.drawable.self_bill_hujiao_up,
                R.drawable.self_bill_hujiao_down
        );
        // Outside YunShiDai, and with ShowPayInZzdcKey off, the checkout button calls for the
        // bill; otherwise it opens the restaurant-payment path. Both buttons are created even when
        // hidden, so setCallingService still finds a button.
        if (!SpringEx.isYunShiDai()
            && !getBooleanSetting(GlobalParams.ShowPayInZzdcKey,
                false)) {
            checkoutButton = new ImageTextButton(
                    OrderBillDialog.this,
                    new CheckoutClickListener(this, (byte) 0),
                    "呼叫埋单",
                    R.drawable.self_bill_maidan_up,
                    R.drawable.self_bill_maidan_down
            );
        }
        else {
            checkoutButton = new ImageTextButton(
                    OrderBillDialog.this,
                    new LazyDialogClickListener(this, (byte) 0),
                    "餐厅支付",
                    R.drawable.self_bill_maidan_up,
                    R.drawable.self_bill_maidan_down
            );
        }
        AbsoluteLayoutEx adpbar = new AbsoluteLayoutEx();
        adpbar.setOrientation(0);
        if (!service)
            adpbar.add(callServiceButton, 1);
        if (!maidan)
            adpbar.add(checkoutButton, 2);
        LinearLayout adpLayout = new LinearLayout(getContext());
        adpbar.doLayout(adpLayout);
        actionBarLayout.add(adpLayout, 450);
        LinearLayout actLayout = new LinearLayout(getContext());
        actionBarLayout.doLayout(actLayout);
        sideLayout.add(actLayout, 660);
        sideLayout.add(barLayout, 800);
        LinearLayout barContainer = new LinearLayout(getContext());
        sideLayout.doLayout(barContainer);
        contentLayout.add(barContainer, 350);
        contentLayout.addGlue(380);

        // 2. list
        AbsoluteLayoutEx headerLayout = new AbsoluteLayoutEx();
        headerLayout.setOrientation(1);
        headerLayout.addGlue(10);
        TextView codeText = new TextViewEx(getContext());
        codeText.setText("编码");
        applyDefaultTextStyle(codeText);
        TextView nameText = new TextViewEx(getContext());
        nameText.setText("菜名");
        applyDefaultTextStyle(nameText);
        TextView quantityText = new TextViewEx(getContext());
        quantityText.setText("数量");
        applyDefaultTextStyle(quantityText);
        TextView sumText = new TextViewEx(getContext());
        sumText.setText("金额");
        applyDefaultTextStyle(sumText);
        // AutoMainHideJeKey hides only the amount column header.
        boolean isHide = getBooleanSetting(GlobalParams.AutoMainHideJeKey,
                false);
        if (isHide) {
            sumText.setVisibility(View.GONE);
        }
        TextView timeText = new TextViewEx(getContext());
        timeText.setText("时间");
        applyDefaultTextStyle(timeText);
        TextView statusHeaderText = new TextViewEx(getContext());
        statusHeaderText.setText("状态");
        applyDefaultTextStyle(statusHeaderText);


        AbsoluteLayoutEx headerLayout2 = new AbsoluteLayoutEx();
        headerLayout2.add(codeText, 90);
        headerLayout2.add(nameText, 370);
        headerLayout2.add(quantityText, 480);
        headerLayout2.add(sumText, 610);
        headerLayout2.add(timeText, 770);
        headerLayout2.add(statusHeaderText, 880);
        LinearLayout barContainer2 = new LinearLayout(getContext());
        headerLayout2.doLayout(barContainer2);
        headerLayout.add(barContainer2, 110);



        // 2. list data
        itemListLayout = new LinearLayout(getContext());
        // itemListLayout starts empty; bill rows are filled in elsewhere, and it is replaced each
        // time createContentView runs.
        headerLayout.add(itemListLayout, 720);

        // 3. footer
        statusText = new TextViewEx(getContext());
        statusText.setText("状态");
        applyDefaultTextStyle(statusText);
        statusText.setTextColor(Color.RED);

        submitButton = new ImageButtonEx(
                getContext(),
                R.drawable.self_bill_back_up,
                R.drawable.self_bill_back_down
        );
        submitButton.setText("下单");

        db.setAttr(submitButton, UiScale.uiSize4, Color.WHITE, Gravity.CENTER);

        submitButton.setOnClickListener(
                new SubmitOrderClickListener(this)
        );



        ImageButtonEx backButton = new ImageButtonEx(
                getContext(),
                R.drawable.self_bill_back_up,
                R.drawable.self_bill_back_down
        );
        backButton.setText("返回");


        db.setAttr(backButton, UiScale.uiSize4, Color.WHITE, Gravity.CENTER);

        backButton.setOnClickListener(
                new DismissClickListener(this, (byte) 0)
        );

        AbsoluteLayoutEx footerLayout = new AbsoluteLayoutEx();
        footerLayout.setOrientation(0);
        // The submit button is placed, and relabelled, only when the DianCaiTongYiXiaDanKey
        // setting is on; otherwise it is built but never added.
        boolean submitFlag = getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false);
        if (submitFlag) {
            footerLayout.addGlue(25);
            footerLayout.add(submitButton, 200);
            submitButton.setText("提交订单");
        }
        footerLayout.add(statusText, 740);
        footerLayout.add(backButton, 855);
        footerLayout.addGlue(880);
        LinearLayout barContainer3 = new LinearLayout(getContext());
        footerLayout.doLayout(barContainer3);
        headerLayout.add(barContainer3, 780);
        headerLayout.addGlue(800);

        LinearLayout listLayout = new LinearLayout(getContext());
        headerLayout.doLayout(listLayout);
        contentLayout.add(listLayout, 1260);

        contentLayout.add(searchField, 1280);

        // 4. container
        LinearLayout container = new LinearLayout(getContext());
        if (SpringEx.isYunShiDai()) {
            container.setBackgroundResource(R.drawable.self_bill_bg_ysd);
        }
        else {
            container.setBackgroundResource(R.drawable.self_bill_bg);
        }

        // requireNonNull throws at once if setMainActivity was not called before the content view
        // is built.
        AdPagerAdapter adapter = new AdPagerAdapter(Objects
                .requireNonNull(mainActivity));
        List paths = adapter.getAdImagePaths();
        // The second ad image becomes the background only when at least two ad paths exist and
        // SefSecondAdAsBgKey is on; otherwise the drawable chosen above stays.
        if (paths.size() > 1) {
            boolean isShow = getBooleanSetting(GlobalParams.SefSecondAdAsBgKey, false);
            if (isShow) {
                paths.get(1);
                Bitmap bitmap = BitmapFactory
                        .decodeFile((String) paths.get(1));
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                container.setBackgroundDrawable(drawable);
            }
        }
        contentLayout.doLayout(container);

        return container;
    }

    public final String getStringSetting(String key, String defaultValue) {
        return StrResMgr.getInstance(getContext()).getStrVal(key, defaultValue);
    }

    @Override
    public final void applyDefaultTextStyle(TextView view) {
        // Header and status text are drawn 3 larger than uiSize4, in fake bold.
        applyTextStyle(view, UiScale.uiSize4 + 3);
        view.getPaint().setFakeBoldText(true);
    }

    public final void submitRequest(JSONObjectEx params) {
        submitRequest(params, null);
    }

    public final void submitRequest(JSONObjectEx params, Handler handler) {
        // A null request is ignored; the handler may be null, as in the one-argument overload.
        if (params != null) {
            new OrderSubmitTask(this, handler, params).execute(new String[]{""});
        }
    }

    @Override
    public final void onResult(String code) {
        // Blank codes are ignored. The pay dialog opens when the local dish list is non-empty or
        // the server reports unpaid items. Example: no local dishes and getPayInfo {2, 30} still
        // opens it with balance 30 and count 2.
        if (!isNullOrBlank(code)) {
            List items = queryCurrentDishes();
            Object[] summary = getPayInfo();
            if (items != null && !items.isEmpty() || ((Integer) summary[0]).intValue() != 0) {
                PayDialog dialog = new PayDialog(getContext());
                dialog.setService(this);
                if (summary != null) {
                    dialog.setBalance((BigDecimal) summary[1]);
                    dialog.setItemCount(((Integer) summary[0]).intValue());
                }
                dialog.onResult(code);
            } else {
                // With nothing ordered, an alert asks the customer to order dishes before
                // submitting.
                TimedDialog dlg = new TimedDialog(getContext(), 2.5);
                dlg.useAlertColor();
                dlg.setAutoDismiss(false);
                dlg.setTextSize(UiScale.uiSize3 + 10);
                dlg.setMessage("请您先点菜，再提交订单，谢谢！");
                dlg.show();
            }
        }
    }

    public final void refresh() {
        // Under BoZiDingZhiKey the bill is not reloaded; otherwise BillLoadTask reloads it.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            return;
        }
        new BillLoadTask(OrderBillDialog.this).execute(new String[]{""});
    }
    public final FoodMenuView getDishSelectDialog() {
        // Created once with the LGHT extra id; the order id is set again on every call so it
        // follows the current billId.
        if (dishSelectDialog == null) {
            dishSelectDialog = createOrderDialog();

            dishSelectDialog.setExtraId("LGHT");
            dishSelectDialog.setMainActivity(this);
        }
        dishSelectDialog.setOrderId(billId);
        return dishSelectDialog;
    }
    public final FoodMenuView getBillListDialog() {
        // Same lazy pattern as getDishSelectDialog, with the SBLB extra id.
        if (billListDialog == null) {
            billListDialog = createOrderDialog();

            billListDialog.setExtraId("SBLB");
            billListDialog.setMainActivity(this);
        }
        billListDialog.setOrderId(billId);
        return billListDialog;
    }
    public final Boolean isLoaded() {
            synchronized (loadedLock) {
                return loaded;
            }
    }
    public final void setLoaded(Boolean value) {
        synchronized (loadedLock) {
            loaded = value;
        }
    }
    public final Boolean isReady() {
        synchronized (readyLock) {
            return ready;
        }
    }

    public final void setReady(Boolean ready) {
        synchronized (readyLock) {
            this.ready = ready;
        }
    }
    public final void setMainActivity(MainActivity value) {
        mainActivity = value;
    }
    public final void setBillId(String billId) {
        this.billId = billId;
    }
    @Override
    protected final void onCreate(Bundle args) {
        super.onCreate(args);

        // loaded is set before the polling thread starts.
        setLoaded(true);
        new PollingThread(this, (byte) 0).start();
    }
    @Override
    protected final void onStart() {
        super.onStart();

        // The main activity stops its own refresh while this dialog is up; onStop undoes this.
        mainActivity.setNeedReflash(false);
        setReady(true);
        refresh();
        // PAD_DATA_CHANGE defaults to true, so the first start with no entry also resets both menu
        // views. Clearing it means a later start skips the reset unless the flag is set again, and
        // the getters create the views if needed.
        if (true == MemoryCache.getInstance().getBooleanOrDefault("PAD_DATA_CHANGE",
                true)) {
            MemoryCache.getInstance().putBoolean("PAD_DATA_CHANGE", false);
            getBillListDialog().setInitialized(false);
            getDishSelectDialog().setInitialized(false);
        }
    }
    @Override
    protected final void onStop() {
        super.onStop();

        // Mirrors onStart: main activity refresh and data sync resume and ready goes false before
        // the main screen is refreshed.
        mainActivity.setNeedReflash(true);
        mainActivity.startDataSync();
        setReady(false);
        mainActivity.refreshMain();
    }

    @Override
    public final void dismiss() {
        // Under BoZiDingZhiKey this call does not close the dialog; it runs the alternate-panel
        // click handler with a null view.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            new ShowAltPanelClickListener(this).onClick(null);
        } else {
            super.dismiss();
        }
    }

    @Override
    public final void show() {
        // Under BoZiDingZhiKey the dialog is never shown by this call; the alternate panel handler
        // runs instead.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            new ShowAltPanelClickListener(this).onClick(null);
        } else {
            super.show();
        }
    }
}
