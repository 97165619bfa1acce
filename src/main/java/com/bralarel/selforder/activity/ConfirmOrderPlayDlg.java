/*
 * Shows the payment confirmation dialog for a self-order bill: a title, a summary of dish count
 * and amount, and buttons for WeChat Pay, Alipay, cash and closing. The summary adds the count and
 * sum read from the local XiaoFeiCaiPing table to the unpaid count and amount injected through the
 * setters. Each pay path (PayWay, Prepay, or a member card read through push) checks
 * CUR_BILL_NAME, clears the card handler, dismisses the dialog and hands a send-order message to
 * selfBillDlg. While the dialog is shown, card IDs reach push either from MainActivity's handler
 * or as ten characters entered into edInput.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.selforder.R;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.json.JSONArray;

/**
 * 确认付款对话框
 */
public class ConfirmOrderPlayDlg extends DlgBase implements MainActivity.CardIdReciver {
    /**
     * Must be set through setSelfBillDlg before the dialog starts, because onStart and every pay
     * path call through it.
     */
    private SelfBillDlg selfBillDlg;
    /**
     * weiFuJinE is added to the local sum both in the summary and in push's balance check;
     * weiFuCaiCount is used only in the summary.
     */
    private BigDecimal weiFuJinE = BigDecimal.ZERO;

    private int weiFuCaiCount = 0;

    private TextView tvPrice;
    private TextView tvTips;

    /**
     * Receives card IDs as text; see the watcher in crtContentView.
     */
    private EditText edInput;

    /**
     * 构造函数
     */
    public ConfirmOrderPlayDlg(Context context) {
        super(context);
    }

    /**
     * 微信支付
     * 支付宝
     * 现金支付
     * 关闭
     */
    private View crtBtnView() {
        // PayWay looks up its payment method ID in the database while the button is built, so the
        // lookup runs once each time the content view is created.
        BtnWithStatus btnWXZF =
                new BtnWithStatus(
                        new PayWay(ZffsType.WXZF),
                        "微信支付",
                        R.drawable.wxlogo,
                        R.drawable.wxlogo,
                        BorderLayout.POSTION.EAST);
        btnWXZF.getTv().setTextSize(FontSizeMgr.coverCompany + 10);

        BtnWithStatus btnZFB =
                new BtnWithStatus(
                        new PayWay(ZffsType.ZFB),
                        "支付宝",
                        R.drawable.zfb,
                        R.drawable.zfb,
                        BorderLayout.POSTION.EAST);
        btnZFB.getTv().setTextSize(FontSizeMgr.coverCompany + 10);
        BtnWithStatus btnPrepay =
                new BtnWithStatus(
                        new Prepay(),
                        "现金支付",
                        R.drawable.self_bill_maidan_up,
                        R.drawable.self_bill_maidan_down,
                        BorderLayout.POSTION.EAST);
        btnPrepay.getTv().setTextSize(FontSizeMgr.coverCompany + 10);

        ImageButtonEx btnCancel =
                new ImageButtonEx(
                        getContext(),
                        R.drawable.confirm_order_cancel_up,
                        R.drawable.confirm_order_cancel_down);
        btnCancel.setText("关闭");
        btnCancel.setOnClickListener(new Cancel());
        btnCancel.setTextSize(FontSizeMgr.coverCompany + 10);

        // Four buttons of width 200 separated by glue of 20, with 10 at both ends.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.addGlue(10);
        gridBagLayout.add(btnWXZF, 200);
        gridBagLayout.addGlue(20);
        gridBagLayout.add(btnZFB, 200);
        gridBagLayout.addGlue(20);
        gridBagLayout.add(btnPrepay, 200);
        gridBagLayout.addGlue(20);
        gridBagLayout.add(btnCancel, 200);
        gridBagLayout.addGlue(10);

        LinearLayout retLL = new LinearLayout(getContext());

        gridBagLayout.doLayout(retLL);
        return retLL;
    }

    /**
     * 提醒语
     * 金额
     * 警告语
     */
    private View crtCenterView() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.setOrientation(1);

        // Equal weights give tips, amount and warning a third of the column each.
        gridBagLayout.add(crtTipsView(), 1);
        gridBagLayout.add(crtMoneyView(), 1);
        gridBagLayout.add(crtWarningView(), 1);
        LinearLayout retLL = new LinearLayout(getContext());

        gridBagLayout.doLayout(retLL);
        return retLL;
    }

    private View crtMoneyView() {
        tvPrice = new TextViewEx(getContext());
        spring.setAttr(tvPrice, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);
        return tvPrice;
    }

    private View crtTipsView() {
        tvTips = new TextViewEx(getContext());
        String s = "如需会员卡支付请在感应区刷卡，谢谢！";
        // The member-card hint is left empty when SpringEx.isYunShiDai() is true.
        if(!SpringEx.isYunShiDai()) tvTips.setText(s);
        spring.setAttr(tvTips, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);
        return tvTips;
    }

    private View crtTitleView() {
        TextView textView = new TextViewEx(getContext());
        spring.setAttr(textView, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);
        textView.getPaint().setFakeBoldText(true);
        textView.setText("确认付款");
        return textView;
    }

    private View crtWarningView() {
        TextView textView = new TextViewEx(getContext());
        textView.setText("菜品一经下单支付，恕不退换，谢谢！");
        spring.setAttr(textView, FontSizeMgr.coverCompany + 15, Color.RED, Gravity.CENTER);

        return textView;
    }

    private void reflash() {
        reflashPlayFood();
    }

    private void reflashPlayFood() {
        // The local totals query runs off the UI thread, and tvPrice is only touched in
        // onPostExecute, which AsyncTask runs on the UI thread.
        new AsyncTask<String, String, String>() {
            SpringEx.CursorEx data;
            @Override
            protected String doInBackground(String... strings) {
                try {
                    getBillInfoFromLocalDb();
                } catch (Exception e) {
                    // A failed query is only logged, leaving data null so the summary is blanked.
                    LogUtils.e(StackTraceToString.getExceptionTrace(e));
                }
                return null;
            }

            private void getBillInfoFromLocalDb() {
                String sql = "";
                sql += "" + "SELECT COUNT(1) count\n";
                sql += "       ,SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
                sql += "FROM XiaoFeiCaiPing xfcp\n";
                data = executeSqlRetObj(sql);
            }

            @Override
            protected void onPostExecute(String s) {
                if(data == null) tvPrice.setText("");
                else {
                    // Example: 3 local rows with a sum of 48, plus weiFuCaiCount 2 and weiFuJinE
                    // 30, give 5 dishes and a total of 78.
                    Integer caiCount = data.getInt(0) + weiFuCaiCount;
                    Double jianE = data.getDouble(1) + weiFuJinE.doubleValue();
                    // The currency format of 78.0 ends in .00, which is stripped so only the whole
                    // amount shows; 78.5 keeps its .50.
                    String str = NumberFormat.getCurrencyInstance().format(jianE).replace(".00", "");
                    tvPrice.setText(String.format("%s个菜品，共%s元", caiCount, str));
                }
            }
        }.execute("");
    }

    /**
     * The constant names double as the Type values that PayWay matches in ZhiFuFangShi.
     */
    private enum ZffsType {
        WXZF, ZFB,
    }
    /**
     * Unlike showMsgDlg, this tip stays open until it is closed and uses red text; push uses it
     * for an insufficient balance.
     */
    private void showMsgInner(String msg) {
        TipsDlg tipsDlg = new TipsDlg(getContext(), 2.2, 2.2);
        tipsDlg.setAutoClose(false);
        tipsDlg.setTxtColor(Color.RED);
        tipsDlg.setTxtSize(FontSizeMgr.coverCompany);
        tipsDlg.setTips(msg);
        tipsDlg.show();
    }

    private class Prepay extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            // Without a current bill name nothing is sent and the dialog stays open.
            String cur_bill_name = getAppCfgPara("CUR_BILL_NAME", "");
            if (cur_bill_name == null || cur_bill_name.equals("")) {
                showMsgDlg("未开台");
                return;
            }

            final String billID = cur_bill_name;
            // Card handling is cleared before dismiss; dismissing runs onStop, which then routes
            // card IDs back to selfBillDlg.
            selfBillDlg.getMainActivity().setCurrentHandler(null);
            ConfirmOrderPlayDlg.this.dismiss();
            JSONObjectEx songDan = crtSongDanMsg(billID);
            // When crtSongDanMsg yields null, an order message with an empty item array is built
            // so the commit still goes ahead.
            if(songDan == null) songDan = crtSongDanMsg(billID, new JSONArray());

            selfBillDlg.commitSongDan(songDan, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only a what of 1 from the commit triggers the request to settle; any other
                    // result sends nothing.
                    if (msg.what == 1) {
                        // 请求埋单
                        String tblId = getAppCfgPara("CUR_TBL_ID", "101");
                        JSONObjectEx jo = selfBillDlg.getJsonObject("HJFW");
                        jo.put("TblID", tblId);
                        jo.put("BillID", billID);
                        jo.put("Msg", String.format("【%s】请求埋单!", tblId));
                        selfBillDlg.sendMsg(jo);
                    }
                }
            });

        }
    }

    private class PayWay extends OnClickListenerEx {
        private String curZfffID;
        private ZffsType zffsType;
        public PayWay(ZffsType zffsType) {
            String sql = "";
            sql += "" + "SELECT ZhiFuFangShiID\n";
            sql += "FROM ZhiFuFangShi\n";
            // Both enum values are handled, so the query always filters ZhiFuFangShi by exactly
            // one Type.
            switch (zffsType) {
                case WXZF :
                    sql += "WHERE Type = 'WXZF'\n";
                    break;
                case ZFB :
                    sql += "WHERE Type = 'ZFB'\n";
                    break;
            }

            SpringEx.CursorEx data = executeSqlRetObj(sql);
            // zffsType and curZfffID are set together, and only when the query returns data, so a
            // non-null curZfffID means zffsType is set too.
            if(data != null) {
                this.zffsType = zffsType;
                curZfffID = data.getString(0);
            }

        }

        @Override
        public void onClickEx(View v) {
            // 支付方式ID在构造时查询，查不到说明后台未配置该支付方式
            if(isNull(this.curZfffID)) {
                showMsgDlg("请您在后台添加相关的支付方式");
                return;
            }
            // Continues only when the confirmation returns true.
            boolean ok = showComfirmDlg("您确定要结账吗？");
            if(!ok) return ;

            String cur_bill_name = getAppCfgPara("CUR_BILL_NAME", "");
            if (cur_bill_name == null || cur_bill_name.equals("")) {
                showMsgDlg("未开台");
                return;
            }
            final String billID = cur_bill_name;
            selfBillDlg.getMainActivity().setCurrentHandler(null);
            ConfirmOrderPlayDlg.this.dismiss();
            JSONObjectEx songDan = crtSongDanMsg(billID);
            if(songDan == null) songDan = crtSongDanMsg(billID, new JSONArray());

            // PayType carries the enum name, WXZF or ZFB; zffsType is non-null here because
            // curZfffID passed the check above.
            songDan.put("PayType", zffsType.toString());
            selfBillDlg.commitSongDan(songDan);
        }
    };

    private class Cancel extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            ConfirmOrderPlayDlg.this.dismiss();
        }
    }

    @Override
    public View crtContentView() {

        // Text entry is the second way card IDs arrive, besides MainActivity's handler.
        edInput = new EditTextEx(getContext());
        edInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String inputStr = s.toString();
                    // Exactly ten characters trigger push, and shorter input keeps accumulating.
                    // Clearing the field reruns this callback with empty text, which does nothing,
                    // so there is no loop.
                    if (inputStr != null && inputStr.length() == 10) {
                        try {
                            push(inputStr);
                        } catch (Exception e) {
                            LogUtils.e(StackTraceToString.getExceptionTrace(e));
                        }
                        // The field is cleared even when push throws, after the exception has been
                        // logged.
                        edInput.setText("");
                    }
                }
            }
        });

        AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
        absoluteLayout.setOrientation(1);

        // Title, centre, buttons and input take the increasing stops 80, 670, 740 and 754.
        absoluteLayout.add(crtTitleView(), 80);
        absoluteLayout.add(crtCenterView(), 670);
        absoluteLayout.add(crtBtnView(), 740);

        absoluteLayout.add(edInput, 754);

        LinearLayout ll = new LinearLayout(getContext());
        ll.setBackgroundResource(R.drawable.confirm_order_bg_ex);
        absoluteLayout.doLayout(ll);


        return ll;
    }

    public SelfBillDlg getSelfBillDlg() {
        return selfBillDlg;
    }

    public String getStrVal(String key, String aDefault) {
        return StrResMgr.getInstance(getContext()).getStrVal(key, aDefault);
    }

    public int getWeiFuCaiCount() {
        return weiFuCaiCount;
    }

    public BigDecimal getWeiFuJinE() {
        return weiFuJinE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the dialog is shown, card IDs read by MainActivity come to this push instead of to
        // selfBillDlg's.
        selfBillDlg.getMainActivity().setCurrentHandler(this::push);
        reflash();
    }

    @Override
    protected void onStop() {
        selfBillDlg.getMainActivity().setCurrentHandler(null);
        super.onStop();
        if(selfBillDlg != null) {
            // After this dialog closes, card input returns to selfBillDlg and its view is
            // refreshed.
            selfBillDlg.getMainActivity().setCurrentHandler(selfBillDlg::push);
            selfBillDlg.refalsh();
        }
    }

    /**
     * Sends AutoOrderMemberPay with the table and card IDs. On code 1 it compares the returned
     * balance with the local sum plus weiFuJinE, and only if the balance covers it commits the
     * order with the card ID attached.
     */
    @Override
    public void push(String cardID) {
        String tblId = getAppCfgPara("CUR_TBL_ID", "101");
        JSONObjectEx jo = getJsonObject("AutoOrderMemberPay");
        jo.put("TblId", tblId);
        jo.put("CardID", cardID);
        WSResponse wsResponse = sendMsg(jo);
        if(wsResponse != null && wsResponse.isSuccess()) {
            BaseResponse baseResponse = wsResponse.getBaseResponse();
            if(baseResponse.getCode() == 1) {

                // 返回成功时，需要判断返回的余额是否足够支付本地消费金额
                BigDecimal yuE = BigDecimal.ZERO;
                // A response without YuE counts as a zero balance, which fails the check below for
                // any positive total.
                if(baseResponse.has("YuE"))
                    yuE = BigDecimal.valueOf(baseResponse.getDouble("YuE"));

                BigDecimal liShiJinE = BigDecimal.ZERO;
                String sql = "";
                sql += "" + "SELECT SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
                sql += "FROM XiaoFeiCaiPing xfcp\n";
                SpringEx.CursorEx data = executeSqlRetObj(sql);
                if(data != null) liShiJinE = data.getBigDecimal(0);

                // compareTo gives 1 only when the total exceeds the balance: local 80 plus unpaid
                // 30 against a YuE of 100 is refused, while a total of exactly 100 goes through.
                if(liShiJinE.add(weiFuJinE).compareTo(yuE) == 1) {
                    showMsgInner("余额不足！");
                    return ;
                }

                String cur_bill_name = getAppCfgPara("CUR_BILL_NAME", "");
                if (cur_bill_name == null || cur_bill_name.equals("")) {
                    showMsgDlg("未开台");
                    return;
                }

                // Same order as the other pay paths: clear the handler, dismiss, then commit.
                selfBillDlg.getMainActivity().setCurrentHandler(null);
                ConfirmOrderPlayDlg.this.dismiss();

                JSONObjectEx songDan = crtSongDanMsg(cur_bill_name);
                if(songDan == null) songDan = crtSongDanMsg(cur_bill_name, new JSONArray());

                // The card ID travels with the order message under the key cardId.
                songDan.put("cardId", cardID);

                selfBillDlg.commitSongDan(songDan);

            }else {
                // A code other than 1 shows the server's detail text and keeps the dialog open.
                showMsgDlg(baseResponse.getDetail());
            }
        }else {
            // A null or unsuccessful WSResponse is reported as a network failure.
            showMsgDlg("网络连接失败!");
        }

    }

    public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
        this.selfBillDlg = selfBillDlg;
    }

    public void setWeiFuCaiCount(int weiFuCaiCount) {
        this.weiFuCaiCount = weiFuCaiCount;
    }

    public void setWeiFuJinE(BigDecimal weiFuJinE) {
        this.weiFuJinE = weiFuJinE;
    }

    /**
     * 去掉小数末尾多余的零，如最后一位是小数点则一并去掉
     */
    public static String subZeroAndDot(String numStr){
        // Only strings with a dot after the first character are trimmed: 12.500 becomes 12.5, and
        // 12.00 becomes 12. and then 12, while 100 and .5 stay as they are.
        if(numStr.indexOf(".") > 0){
            numStr = numStr.replaceAll("0+?$", "");//去掉多余的0
            numStr = numStr.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return numStr;
    }
}
