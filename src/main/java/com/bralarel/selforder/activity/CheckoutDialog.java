/*
 * Presents the payment step for the bill named by curBillKey: settle sends a JZ request for it,
 * finishing at once for member card (HYK) or once the QR pay dialog returns 1 for other methods,
 * and then clears the bill's dishes, unlinks it from its XiaoFeiDan row, refreshes orderSession
 * and closes. curBillKey keys the bill lookup, linkBill and unlinkBill; showBill swaps in the
 * shown bill's BillID. While shown, the dialog is the main activity's current handler and runs
 * BillSummaryTask and OrderItemsLoader; on stop the handler returns to dataHost. setDataHost must
 * precede building the content view, and setOrderSession any completed settlement.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.ImageTextButton;
import com.bralarel.selforder.bill2.FoodMenuView;
import com.bralarel.selforder.dialog.BlockingDialog;
import com.bralarel.selforder.dialog.PasswordDialog;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.pay.QrPayDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * 确认支付对话框
 */
public final class CheckoutDialog extends BaseDialog implements StringCallback {

    /**
     * 支付方式编码集合
     */
    private static Set<String> validPayTypes = new HashSet<>();

    static {
        validPayTypes.add("FX");
        validPayTypes.add("MF");
        validPayTypes.add("PD");
        validPayTypes.add("ZFB");
        validPayTypes.add("WXZF");
        validPayTypes.add("HYK");
        validPayTypes.add("ZG");
        validPayTypes.add("HZYL");
        validPayTypes.add("HZZFB");
        validPayTypes.add("HZWXZF");
    }

    TextViewEx payAmountView;
    /**
     * Left column of the main row, weight 300 against 100 for the button column; createContentView
     * creates it empty.
     */
    LinearLayout contentLayout;
    /** 未确认菜品统计 */
    TextView summaryView;

    // 账单号
    private String billCodeId;
    // 会员支付方式标识
    private String memberPayTypeId;
    // 当前账单
    String curBillKey;
    // 二维码支付对话框
    private QrPayDialog qrCodeDialog;

    /**
     * 额外计入合计的金额
     */
    BigDecimal pendingAmount = BigDecimal.ZERO;
    /**
     * 额外计入合计的菜品数量
     */
    int pendingDishCount = 0;

    TextViewEx cashHintView;
    private TextView cardHintView;

    /**
     * Input whose BillIdWatcher treats any 10-character entry as a member card number, checks out
     * through onResult, then empties the box.
     */
    EditText billInput;
    /**
     * Every bill detail view below is touched only behind a null check in showBill and dismiss, so
     * any that does not exist is simply skipped.
     */
    private TextView billIdView;
    private TextViewEx foodFeeLabel;
    private TextViewEx foodFeeView;
    private TextViewEx serviceFeeLabel;
    private TextViewEx serviceFeeView;
    private TextViewEx discountLabel;
    private TextViewEx discountView;
    private TextViewEx receivableLabel;
    private TextViewEx receivableView;
    private TextViewEx memberNameLabel;
    private TextViewEx memberCardLabel;
    private TextViewEx balanceLabel;
    private TextViewEx pointsLabel;
    private ImageView statusIcon;
    /**
     * Parent order dialog; createContentView requires it non-null, onStart and onStop use its main
     * activity to switch the current handler, and the QR pay dialog gets it as its activity.
     */
    private OrderBillDialog dataHost;
    /**
     * 结账成功后清空的点菜组件
     */
    FoodMenuView orderSession;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CheckoutDialog(Context context) {
        super(context);
        // Key used as XiaoFeiDanName and for the bill lookup until showBill sets it to a real
        // BillID.
        curBillKey = "CUR_BILL_NAME";

        MemoryCache globalParams = MemoryCache.getInstance();
        // When the BoZiDingZhiKey flag is on (default off), the dialog uses a fixed 1000 by 648
        // size, and settle marks its requests with Auto.
        if (globalParams.getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, Boolean.FALSE)) {
            width = 1000;
            height = 648;
        }
    }

    /**
     * 清除账单并关闭对话框，然后显示提示信息。
     *
     * @param dialog  对话框
     * @param message 提示信息
     */
    static void finishWithMessage(CheckoutDialog dialog, String message) {
        // Same clean-up order as onSettled: drop the bill's dishes, unlink the bill, refresh the
        // order view, close; here the message then stays until the user closes it, as auto-dismiss
        // is turned off.
        dialog.db.clearAllFoods_KC(dialog.curBillKey);
        dialog.unlinkBill();
        dialog.orderSession.refresh();
        dialog.dismiss();
        TimedDialog timedDialog = new TimedDialog(dialog.getContext());
        timedDialog.setAutoDismiss(Boolean.FALSE);
        timedDialog.setTextSize(UiScale.uiSize3);
        timedDialog.setMessage(message);
        timedDialog.show();
    }

    /**
     * 以指定支付方式结账，会员卡支付时需要输入密码。
     *
     * @param dialog    对话框
     * @param payTypeId 支付方式标识
     * @param code      支付方式编码
     */
    static void settleWith(CheckoutDialog dialog, String payTypeId, String code) {
        // Empty card id and password with needCardPwd true mean settle prompts for them through
        // CardOrPhoneDialog when code is HYK, and asks for a plain confirmation for any other
        // code.
        dialog.settle(payTypeId, code, "", "", true);
    }

    /**
     * 结账：会员卡支付直接完成结算，其它支付方式弹出二维码支付对话框。
     *
     * @param payTypeId   支付方式标识
     * @param code        支付方式编码
     * @param cardId      会员卡号
     * @param cardPwd     会员卡密码
     * @param needCardPwd 需要密码标识
     */
    final void settle(String payTypeId, String code, String cardId, String cardPwd, boolean needCardPwd) {
        // A null or empty bill means nothing is open under curBillKey; the link is cleared and no
        // request is sent.
        String bill = queryString("", curBillKey);// 获取当前账单信息
        if (bill == null || bill.equals("")) {
            showMessage(String.format("【%s】未开单", curBillKey));
            unlinkBill();
            return;
        }
        // A missing pay type id stops here before any prompt, so the user is not asked to confirm
        // without a method.
        if (SpringEx.isNull(payTypeId)) {// 如果支付方式未确定
            showMessage("请您选择支付方式");
            return;
        }

        // onResult calls with needCardPwd false and a swiped card number, so that path skips the
        // password dialog and shows the yes/no confirmation instead.
        if (needCardPwd && "HYK".equals(code)) {
            // 会员卡支付
            PasswordDialog passwordDialog = new CardOrPhoneDialog(this, getContext());
            passwordDialog.show();
            // When the card dialog is not confirmed, settlement stops with nothing sent; otherwise
            // its account and password replace the empty cardId and cardPwd.
            if (!passwordDialog.isConfirmed()) {
                return;
            }
            // 获取卡号、密码
            cardId = passwordDialog.getAccount();
            cardPwd = passwordDialog.getPassword();
        } else {
            if (!confirm("您确定要结账吗？")) {
                return;
            }
        }
        // The JZ request carries the bill, pay type, card id, password and the needCardPwd flag as
        // NeedCardPWD; isNeedPrint is always true.
        JSONObjectEx request = createRequest("JZ");
        request.put("BillID", bill);
        request.put("ZfffID", payTypeId);
        request.put("CardID", cardId);
        request.put("CardPWD", cardPwd);
        request.put("NeedCardPWD", needCardPwd);
        request.put("isNeedPrint", true);
        boolean isAutomaticSettling = MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, Boolean.FALSE);
        if (isAutomaticSettling) {
            request.put("Auto", true);
        }
        WSResponse response = sendRequest(request);

        // A null or failed transport response shows the generic netError text; a response whose
        // code is not 1 shows the server's own detail message instead.
        if (response == null || !response.isSuccess()) {
            showMessage(TextKeyResource.keyToDefVal.get("netError"));
            return;
        }
        BaseResponse result = response.getBaseResponse();
        if (result.getCode() != 1) {
            showMessage(result.getDetail());
            return;
        }
        // db.print runs on the accepted result before branching, so it also runs when the later QR
        // payment does not complete.
        db.print(result);
        // QRCode defaults to an empty string when absent; Amount is read with getDoubleOrDefault's
        // own default.
        String uuid = JsonUtils.getStringOrDefault(result, "QRCode", "");
        Double payAmount = JsonUtils.getDoubleOrDefault(result, "Amount");
        // For HYK the server reply alone completes the checkout; every other code waits on the QR
        // pay dialog.
        if ("HYK".equals(code)) {
            onSettled();
        } else {
            // The QR dialog is created once per CheckoutDialog and reused; only its bill, URL and
            // amount change between settlements.
            if (qrCodeDialog == null) {
                qrCodeDialog = new QrPayDialog(getContext());
                qrCodeDialog.setActivity(dataHost);
            }

            qrCodeDialog.setBillId(bill);
            qrCodeDialog.setPayUrl(uuid);
            qrCodeDialog.setAmount(payAmount);
            // Only a result of 1 from showAndWait counts as paid; any other value leaves the bill
            // linked and this dialog open.
            int result1 = qrCodeDialog.showAndWait();
            if (result1 == 1) {
                onSettled();
            }
        }
    }

    /**
     * 清除当前账单与消费单的关联
     */
    final void unlinkBill() {
        // Example: with curBillKey A'1 this builds UPDATE XiaoFeiDan SET XiaoFeiDanID = NULL WHERE
        // XiaoFeiDanName = 'A''1', with the quote doubled.
        String query = "";
        query += "UPDATE XiaoFeiDan\n";
        query += "SET XiaoFeiDanID = NULL\n";
        query += String.format("WHERE XiaoFeiDanName = '%s'\n", escapeQuotes(curBillKey));
        execSql(query);
    }

    /**
     * 转义单引号，用于拼入 SQL 字符串常量
     *
     * @param value 原始文本
     * @return 转义后的文本
     */
    private static String escapeQuotes(String value) {
        // Doubles every single quote, so O'B becomes O''B and stays one SQL string literal; null
        // passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 结算完成之后要做的事情
     */
    private void onSettled() {
        // Clean-up runs before the success message; dismiss comes last and, through the override,
        // also blanks the detail views and memberPayTypeId.
        db.clearAllFoods_KC(curBillKey);
        unlinkBill();
        orderSession.refresh();
        TimedDialog timedDialog = new BlockingDialog(getContext());
        timedDialog.setDuration(10000L);
        timedDialog.setMessage("结账成功！点击此处关闭");
        timedDialog.show();
        dismiss();
    }

    /**
     * 创建
     *
     * @return 创建的界面
     */
    @Override
    public final View createContentView() {
        // region 外层
        GridBagLayout layoutHelper = new GridBagLayout();
        layoutHelper.setOrientation(1);

        cardHintView = new TextViewEx(getContext());
        // When SpringEx.isYunShiDai() is true the card hint gets no text.
        if (!SpringEx.isYunShiDai()) {
            cardHintView.setText("如需会员卡支付请在感应区刷卡，谢谢！");
        }
        SpringEx.setAttr(cardHintView, UiScale.uiSize3 + 15, Color.BLACK, Gravity.CENTER);
        layoutHelper.add(cardHintView, 1);

        summaryView = new TextViewEx(getContext());
        SpringEx.setAttr(summaryView, UiScale.uiSize3 + 15, Color.BLACK, Gravity.CENTER);
        layoutHelper.add(summaryView, 1);

        TextView hint = new TextViewEx(getContext());
        hint.setText("菜品一经下单支付，恕不退换，谢谢！");
        SpringEx.setAttr(hint, UiScale.uiSize3 + 15, Color.RED, Gravity.CENTER);
        layoutHelper.add(hint, 1);
        layoutHelper.doLayout(new LinearLayout(getContext()));
        // endregion

        // region 按钮层

        GridBagLayout buttonRowLayoutHelper = new GridBagLayout();
        // The button column stacks the pay-amount row (weight 1), the payment buttons (7), the
        // cash hint (1) and the back button (1).
        buttonRowLayoutHelper.setOrientation(1);
        payAmountView = new TextViewEx(getContext());
        payAmountView.setTextColor(Color.RED);
        payAmountView.setTextSize(UiScale.uiSize3);
        payAmountView.setGravity(Gravity.CENTER);
        GridBagLayout rowLayoutHelper = new GridBagLayout();
        rowLayoutHelper.setOrientation(0);
        rowLayoutHelper.add(payAmountView, 1);

        LinearLayout linearLayout = new LinearLayout(getContext());
        rowLayoutHelper.doLayout(linearLayout);
        buttonRowLayoutHelper.add(linearLayout, 1);
        // 支付方式按钮:微信支付
        ImageTextButton wxPayButton = new ImageTextButton(this, new PaymentMethodListener(this, PaymentType.WXZF), "微信", R.drawable.wxlogo, R.drawable.wxlogo, BorderLayout.POSTION.SOUTH);
        wxPayButton.getLabel().setTextSize(UiScale.uiSize3);

        // 支付方式按钮:支付宝支付
        ImageTextButton zhiFuBaoButton = new ImageTextButton(this, new PaymentMethodListener(this, PaymentType.ZFB), "支付宝", R.drawable.zfb, R.drawable.zfb, BorderLayout.POSTION.SOUTH);
        zhiFuBaoButton.getLabel().setTextSize(UiScale.uiSize3);

        ImageTextButton hykButton = new ImageTextButton(this, new PaymentMethodListener(this, PaymentType.HYK), "会员卡", R.drawable.hyk, R.drawable.hyk, BorderLayout.POSTION.SOUTH);
        hykButton.getLabel().setTextSize(UiScale.uiSize3);

        ImageTextButton xjButton = new ImageTextButton(this, new PaymentMethodListener(this, PaymentType.OTHER), "其他", R.drawable.xian_jin, R.drawable.xian_jin, BorderLayout.POSTION.SOUTH);
        xjButton.getLabel().setTextSize(UiScale.uiSize3);

        // 关闭按钮
        ImageButtonEx cancelButton = new ImageButtonEx(getContext(), R.drawable.confirm_order_cancel_up, R.drawable.confirm_order_cancel_down);
        cancelButton.setText("关闭");
        cancelButton.setOnClickListener(new DismissListener(this));
        cancelButton.setTextSize(UiScale.uiSize3 + 10);

        rowLayoutHelper = new GridBagLayout();
        rowLayoutHelper.setOrientation(1);
        // Weights in this row add up to 880: glue 10 at each end, four buttons of 200, and three
        // gaps of 20.
        rowLayoutHelper.addGlue(10);// 不同按钮之间留一些空档
        rowLayoutHelper.add(wxPayButton, 200);// 微信
        rowLayoutHelper.addGlue(20);// 不同按钮之间留一些空档
        rowLayoutHelper.add(zhiFuBaoButton, 200);// 支付宝
        rowLayoutHelper.addGlue(20);// 不同按钮之间留一些空档
        rowLayoutHelper.add(hykButton, 200);// 会员卡
        rowLayoutHelper.addGlue(20);
        rowLayoutHelper.add(xjButton, 200);// 其它
        rowLayoutHelper.addGlue(10);

        linearLayout = new LinearLayout(getContext());
        rowLayoutHelper.doLayout(linearLayout);
        buttonRowLayoutHelper.add(linearLayout, 7);
        // endregion

        // region 现金支付提示+确认下单
        cashHintView = new TextViewEx(getContext());
        applyDefaultTextStyle(cashHintView);
        rowLayoutHelper = new GridBagLayout();
        rowLayoutHelper.add(cashHintView, 1);
        linearLayout = new LinearLayout(getContext());
        rowLayoutHelper.doLayout(linearLayout);
        buttonRowLayoutHelper.add(linearLayout, 1);

        ImageButtonEx submitButton = new ImageButtonEx(getContext(), R.drawable.zj_cailei_3_up, R.drawable.zj_cailei_3_down);
        submitButton.setText("确认下单");
        applyDefaultTextStyle(submitButton);
        submitButton.setTextColor(Color.WHITE);
        // Objects.requireNonNull throws NullPointerException here when setDataHost has not been
        // called before the content view is built.
        submitButton.setOnClickListener(new SubmitOrderClickListener(Objects.requireNonNull(dataHost)));
        // endregion

        // region 返回
        cancelButton = new ImageButtonEx(getContext(), R.drawable.zj_cailei_1_up, R.drawable.zj_cailei_1_down);
        cancelButton.setText("返回");
        applyDefaultTextStyle(cancelButton);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setOnClickListener(new DismissListener(this));
        buttonRowLayoutHelper.add(cancelButton, 1);

        linearLayout = new LinearLayout(getContext());
        buttonRowLayoutHelper.doLayout(linearLayout);
        // endregion

        // region 合成
        rowLayoutHelper = new GridBagLayout();
        rowLayoutHelper.setOrientation(0);
        // Main row weights total 412: glue 5, content 300, glue 2, button column 100, glue 5.
        rowLayoutHelper.addGlue(5);
        contentLayout = new LinearLayout(getContext());
        rowLayoutHelper.add(contentLayout, 300);
        rowLayoutHelper.addGlue(2);
        rowLayoutHelper.add(linearLayout, 100);
        rowLayoutHelper.addGlue(5);
        LinearLayout mainLayout = new LinearLayout(getContext());
        rowLayoutHelper.doLayout(mainLayout);
        // endregion

        // 添加确认付款编辑框
        AbsoluteLayoutEx hybridLayoutHelper = new AbsoluteLayoutEx();
        hybridLayoutHelper.setOrientation(1);

        TextView payAmountLabel = new TextViewEx(getContext());
        SpringEx.setAttr(payAmountLabel, UiScale.uiSize3 + 15, Color.BLACK, Gravity.CENTER);
        payAmountLabel.getPaint().setFakeBoldText(true);
        payAmountLabel.setText("确认付款");
        hybridLayoutHelper.add(payAmountLabel, 80);

        hybridLayoutHelper.add(mainLayout, 740);

        // billInput goes last in the vertical stack; the BillIdWatcher added next calls onResult
        // once its text reaches 10 characters.
        billInput = new EditTextEx(getContext());
        billInput.addTextChangedListener(new BillIdWatcher(this));
        hybridLayoutHelper.add(billInput, 754);
        linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(R.drawable.snack_zhifu_bg);
        hybridLayoutHelper.doLayout(linearLayout);
        return linearLayout;
    }

    /**
     * 从资源中查找文本
     * @param key key缩略词
     * @param defaultValue 默认值
     * @return 文本结果
     */
    public final String lookupText(String key, String defaultValue) {
        // Delegates to StrResMgr's getStrVal for this dialog's context with the given key and
        // default.
        String result = StrResMgr.getInstance(getContext()).getStrVal(key, defaultValue);
        return result;
    }

    /**
     * 设置上级组件（OrderDialog）
     *
     * @param value 值
     */
    public final void setDataHost(OrderBillDialog value) {
        this.dataHost = value;
    }

    /**
     * 设置结账成功后清空的点菜组件
     *
     * @param value 值
     */
    public final void setOrderSession(FoodMenuView value) {
        this.orderSession = value;
    }

    /**
     * 按会员卡号使用会员卡支付方式结账。
     *
     * @param cardId 卡号
     */
    @Override
    public final void onResult(final String cardId) {
        // Finds the member-card payment id in ZhiFuFangShi by Type; with no row the call returns
        // silently, with a blank id it asks for the method to be added, otherwise it settles with
        // needCardPwd false and an empty password.
        String query = "";
        query += "SELECT ZhiFuFangShiID\n";
        query += "FROM ZhiFuFangShi\n";
        // %s writes PaymentType.HYK through toString, the same text passed below as the settle
        // code.
        query += String.format("WHERE Type = '%s'\n", PaymentType.HYK);
        CursorEx row = queryRow(query);
        if (row == null) {
            return;
        }
        // The id is kept in memberPayTypeId until dismiss resets it to an empty string.
        memberPayTypeId = row.getString(0);
        if (isNullOrBlank(memberPayTypeId)) {
            showMessage("请您在后台添加会员卡支付方式");
        } else {
            settle(memberPayTypeId, PaymentType.HYK.toString(), cardId, "", false);
        }
    }

    /**
     * 显示账单。
     *
     * @param item 要显示的账单
     */
    public final void showBill(JSONObject item) {
        // A missing BillID gives an empty key; the value becomes both curBillKey, used by settle,
        // linkBill and unlinkBill, and billCodeId.
        curBillKey = JsonUtils.getStringOrDefault(item, "BillID", "");
        billCodeId = curBillKey;
        if (billIdView != null) billIdView.setText(curBillKey);
        if (foodFeeLabel != null) foodFeeLabel.setText("食品费：");
        if (foodFeeView != null)
            foodFeeView.setText(JsonUtils.getStringOrDefault(item, "ShiPingFei", ""));
        if (serviceFeeLabel != null) serviceFeeLabel.setText("服务费：");
        if (serviceFeeView != null)
            serviceFeeView.setText(JsonUtils.getStringOrDefault(item, "FuWuFei", ""));

        if (discountLabel != null) discountLabel.setText("折扣额：");
        if (discountView != null)
            discountView.setText(JsonUtils.getStringOrDefault(item, "ZheKouE", ""));

        if (receivableLabel != null) receivableLabel.setText("应收额：");
        if (receivableView != null)
            receivableView.setText(JsonUtils.getStringOrDefault(item, "SumOfComsume", ""));

        if (memberNameLabel != null) memberNameLabel.setText("会员名称：");
        if (memberCardLabel != null) memberCardLabel.setText("会员卡号：");
        if (balanceLabel != null) balanceLabel.setText("账户余额：");
        if (pointsLabel != null) pointsLabel.setText("账户积分：");
        // The icon is made INVISIBLE here, keeping its space, while dismiss sets it GONE.
        if (statusIcon != null) {
            statusIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 在线程池中执行 OrderItemsLoader。
     */
    public final void refresh() {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets OrderItemsLoader run alongside
        // BillSummaryTask, which onStart starts with execute on the default serial executor.
        new OrderItemsLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * 设置账单号。
     *
     * @param bill 账单号
     */
    public final void linkBill(String bill) {
        // Example: bill B01 with curBillKey T1 gives UPDATE XiaoFeiDan SET XiaoFeiDanID = 'B01'
        // WHERE XiaoFeiDanName = 'T1'; a null bill writes SQL NULL instead, as unlinkBill does.
        billCodeId = bill;
        String query = "";
        query += "UPDATE XiaoFeiDan\n";
        if (bill == null) {
            query += "SET XiaoFeiDanID = NULL\n";
        } else {
            query += String.format("SET XiaoFeiDanID = '%s'\n", escapeQuotes(bill));
        }
        query += String.format("WHERE XiaoFeiDanName = '%s'\n", escapeQuotes(curBillKey));
        execSql(query);
    }

    /**
     * 当关闭界面时，清空界面上的账单信息。
     */
    @Override
    public final void dismiss() {
        // super.dismiss runs first; the views are then blanked and memberPayTypeId cleared, so the
        // next showBill or onResult starts from an empty state.
        super.dismiss();
        if (billIdView != null) billIdView.setText("");
        if (foodFeeLabel != null) foodFeeLabel.setText("");
        if (foodFeeView != null) foodFeeView.setText("");
        if (serviceFeeLabel != null) serviceFeeLabel.setText("");
        if (serviceFeeView != null) serviceFeeView.setText("");
        if (discountLabel != null) discountLabel.setText("");
        if (discountView != null) discountView.setText("");
        if (receivableLabel != null) receivableLabel.setText("");
        if (receivableView != null) receivableView.setText("");
        if (memberNameLabel != null) memberNameLabel.setText("");
        if (memberCardLabel != null) memberCardLabel.setText("");
        if (balanceLabel != null) balanceLabel.setText("");
        if (pointsLabel != null) pointsLabel.setText("");
        if (statusIcon != null) {
            statusIcon.setVisibility(View.GONE);
        }
        memberPayTypeId = "";
    }

    /**
     * 当组件界面出现时，启动相关UI的更新任务。
     */
    @Override
    protected final void onStart() {
        super.onStart();
        OrderBillDialog dialog = dataHost;
        // Makes this dialog, a StringCallback, the main activity's current handler while it is
        // shown; dataHost must already be set.
        dialog.getMainActivity().setCurrentHandler(this);
        // The summary query and the item loader both start on every show, so both displays are
        // rebuilt each time.
        new BillSummaryTask(this).execute("");
        refresh();
    }

    /**
     * 当组件界面消失时，把回调交还给上级组件。
     */
    @Override
    protected final void onStop() {
        // The callback is cleared before super.onStop, then handed back to dataHost, and
        // dataHost reloads its bill.
        dataHost.getMainActivity().setCurrentHandler((StringCallback) null);
        super.onStop();
        boolean isOrderDialog = dataHost != null;
        if (isOrderDialog) {
            dataHost.getMainActivity().setCurrentHandler(dataHost);
            dataHost.refresh();
        }
    }
}
