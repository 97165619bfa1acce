/*
 * Shows a self-ordering bill dialog with two panels. The left panel holds the company name, three
 * buttons for starting an order, call and pay buttons, and member labels. The right panel holds
 * column headers, a grid of food rows and a totals line. refalsh() runs an AsyncTask that reads
 * pending dishes from the local XiaoFeiCaiPing table and the server bill from a "ZDCX" message,
 * then rebuilds the grid and labels on the UI thread. A RefTime thread repeats that refresh every
 * 10 seconds while both isRunning and needReflash are set; onStart turns both on, and onStop turns
 * them off and hands refreshing back to MainActivity. Adding or editing a dish goes through
 * modifyCai, which opens a set-meal dialog or a confirmation dialog. Sending goes through
 * commitSongDan, which runs SongDan on a worker thread while a progress dialog animates. Card
 * numbers reach push() either through the MainActivity.CardIdReciver callback or from the edit
 * field once it holds 10 characters.
 */
package com.bralarel.selforder.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.selforder.R;
import com.bralarel.selforder.bill.JieZhangDlg;
import com.bralarel.selforder.bill.QRCodeShowDlg;
import com.bralarel.selforder.comDlgs.CallMsgDlg;
import com.bralarel.selforder.comDlgs.ProcessDlg;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.dianCai.FoodTypeDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.food_adp.BZTaoCanDlg;
import com.bralarel.selforder.food_adp.TaoCanDlg;
import com.bralarel.selforder.util.ClickFilter;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;
import com.bralarel.selforder.view.FoodDlgEx;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialog, the ordering sub-dialogs it opens, and the rows it builds all work on the same
 * billID and the same local bill table, which several paths clear through
 * spring.clearAllFoods("CUR_BILL_NAME").
 */
public class SelfBillDlg extends DlgBase implements MainActivity.CardIdReciver {
    private TextView tvCompany;
    private TextView tvCompanyTmp;
    private TextView tvPhoneTmp;
    private ImageButtonEx btnId;
    private ImageButtonEx btnPic;
    private ImageButtonEx btnKuaiSu;
    private BtnWithStatus btnHuJiao;
    private BtnWithStatus btnMaiDan;
    private ImageButtonEx btnCommit;
    private LinearLayout viewForFood;
    /**
     * True while a service call is active. It is changed only through setHuJiaoFuWuStatus, and
     * HuJiaoFuWu sends its negation as "call", so one button both places and cancels a call.
     */
    private boolean huJiaoFuWuFlag = false;
    private TextView tvSum;
    private MainActivity mainActivity;
    private String billID;
    private FoodDlg ksFoodDlg;
    private FoodTypeDlg footTypeForTp;
    private FoodDlg tpFoodDlg;
    private QRCodeShowDlg qrCodeShowDlg;
    private EditTextEx edInput;
    /**
     * isRunning and needReflash are read by the RefTime thread and written from the UI thread, so
     * each has its own lock object and is reached only through the synchronized getter and setter
     * further down.
     */
    private Boolean isRunning = false;
    private Object lockOfIsRunnint = new Object();
    private Boolean needReflash = true;
    private Object lockOfNeedReflash = new Object();
    /**
     * payQRCode, payAmount and dcpcID are copied from a refresh's temporary values only in
     * onPostExecute, so a failed refresh keeps the previous values; payQRCode and payAmount then
     * feed showQRCodeDlg.
     */
    private String payQRCode = "";
    private Double payAmount = 0d;
    private String dcpcID = "";
    /**
     * Marked volatile so that a RefTime loop sees at once when onStart installs a newer poller;
     * the older loop then exits, which keeps a single poller running.
     */
    private volatile RefTime refTime;

    /**
     * MemoryCache key for the member of the current bill: a String array of MemberID, MemberName
     * and HuiYuanCaHao, or null when the server bill names no member.
     */
    public static final String CUR_BILL_MEMBER_INFO = "CUR_BILL_MEMBER_INFO";

    public SelfBillDlg(Context context){
        super(context);
    }

    /**
     * Builds the bottom row of call and pay buttons. The pay button runs Pay (a JieZhangDlg) when
     * SpringEx.isYunShiDai() is true or ShowPayInZzdcKey is set; otherwise it runs HuJiaoMaiDan,
     * which only asks staff to come and settle the bill.
     */
    private View crtLeftBottonBtnView(){
        Boolean pg_ZZDCYinCanFuWu = GlobalParams.getInstance(getContext())
                .getBooleanOrDefault("ZZDCYinCanFuWu", false);

        Boolean pg_ZZDCYinCanMaiDan = GlobalParams.getInstance(getContext())
                .getBooleanOrDefault("ZZDCYinCanMainDan", false);

        // Both buttons are created even when their hide flags keep them out of the layout, because
        // setHuJiaoFuWuStatus and onPostExecute later use btnHuJiao and btnMaiDan without a null
        // check on the latter.
        btnHuJiao = new BtnWithStatus(new HuJiaoFuWu(), "呼叫服务", R.drawable.self_bill_hujiao_up, R.drawable.self_bill_hujiao_down);
        if(SpringEx.isYunShiDai() || getBooleanInMem(GlobalParams.ShowPayInZzdcKey, false)) {
            btnMaiDan = new BtnWithStatus(new Pay(), "餐厅支付", R.drawable.self_bill_maidan_up, R.drawable.self_bill_maidan_down);
        }else{
            btnMaiDan = new BtnWithStatus(new HuJiaoMaiDan(), "呼叫埋单", R.drawable.self_bill_maidan_up, R.drawable.self_bill_maidan_down);
        }

        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();

        layout.setOrientation(LinearLayout.HORIZONTAL);


        // The hide flags are read here only to decide what goes into the layout; each refresh
        // reads them again and sets the buttons' visibility to match.
        if(!pg_ZZDCYinCanFuWu) {
            layout.add(btnHuJiao, 1);
        }

        if(!pg_ZZDCYinCanMaiDan) {
            layout.add(btnMaiDan, 2);
        }

        LinearLayout res = new LinearLayout(getContext());
        layout.doLayout(res);

        return res;
    }

    /**
     * Stacks the three ordering buttons vertically, wraps that column with a horizontal glue of
     * 60, then stacks the result above a glue and the call/pay row. The same AbsoluteLayoutEx is
     * reused with a new orientation before each doLayout.
     */
    private LinearLayout crtLeftBtnView(){
        Integer lineWidth = 100;
        Integer topOfBtnTxt = 210;
        Integer topOfBtnCode = 320;

        btnId = new ImageButtonEx(getContext(), R.drawable.self_bill_id_btn_up, R.drawable.self_bill_id_btn_down);
        btnId.setText(" 编码点菜  ");
        btnId.setOnClickListener(new BianMaDianCai());
        // All three ordering buttons share the same font size, black text and centred gravity, so
        // a change to one style should be made to all three.
        spring.setAttr(btnId, FontSizeMgr.page_jlb_name_size, Color.BLACK, Gravity.CENTER);

        btnPic = new ImageButtonEx(getContext(), R.drawable.self_bill_pic_up, R.drawable.self_bill_pic_down);
        btnPic.setText(" 图片点菜  ");
        btnPic.setOnClickListener(new TuPianDianCai());
        spring.setAttr(btnPic, FontSizeMgr.page_jlb_name_size, Color.BLACK, Gravity.CENTER);

        btnKuaiSu = new ImageButtonEx(getContext(), R.drawable.self_bill_kuaisu_up, R.drawable.self_bill_kuaisu_down);
        btnKuaiSu.setText(" 快速点菜  ");
        btnKuaiSu.setOnClickListener(new KuaiSuDianCai());
        spring.setAttr(btnKuaiSu, FontSizeMgr.page_jlb_name_size, Color.BLACK, Gravity.CENTER);

        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.add(btnId, lineWidth);
        layout.add(btnPic, topOfBtnTxt);
        layout.add(btnKuaiSu, topOfBtnCode);

        LinearLayout btns = new LinearLayout(getContext());
        layout.doLayout(btns);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addGlue(60);
        layout.add(btns, 350);
        LinearLayout btnsPlus = new LinearLayout(getContext());
        layout.doLayout(btnsPlus);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.add(btnsPlus, 320);
        layout.addGlue(330);
        layout.add(crtLeftBottonBtnView(), 450);
        LinearLayout res = new LinearLayout(getContext());
        layout.doLayout(res);

        return res;
    }

    /**
     * Places the company name at the top, then the button column, then a two-row grid for the
     * member greeting and card balance. onPostExecute fills those labels, and they stay empty
     * until the first successful refresh.
     */
    private LinearLayout crtLeftView(){
        Integer topOfCompanyName = 65;
        Integer topOfBtns = 660;
        Integer topOfCompanytal = 800;

        tvCompany = new TextViewEx(getContext());
        spring.setAttr(tvCompany, FontSizeMgr.page_jlb_name_size, MainActivity.themeColor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        tvCompanyTmp = new TextViewEx(getContext());
        tvPhoneTmp = new TextViewEx(getContext());
        spring.setAttr(tvCompanyTmp, FontSizeMgr.comSize, MainActivity.themeColor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        spring.setAttr(tvPhoneTmp, FontSizeMgr.comSize, MainActivity.themeColor, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        GridLayoutEx table = new GridLayoutEx(2, 1);
        table.add(tvCompanyTmp);
        table.add(tvPhoneTmp);
        LinearLayout pan = new LinearLayout(getContext());
        table.doLayout(pan);

        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.add(tvCompany, topOfCompanyName);
        layout.addGlue(170);
        layout.add(crtLeftBtnView(), topOfBtns);
        layout.add(pan, topOfCompanytal);


        LinearLayout res = new LinearLayout(getContext());
        layout.doLayout(res);

        return res;
    }

    /**
     * Column captions for the food grid. Their offsets match the ones in
     * FoodRowInBillMgrDlg.crtChileView (90, 370, 480, 610, 770), so moving a column here needs the
     * same change there. The amount caption uses GONE when AutoMainHideJeKey is set, exactly as
     * the row cells do.
     */
    private View crtBillHeaderView(){
        Integer leftOfCai = 90;
        Integer leftOfNum = 370;
        Integer leftOfCount = 480;
        Integer leftOfJinE = 610;
        Integer leftOfTime = 770;
        Integer leftOfStatus = 880;

        TextView tvCai = new TextViewEx(getContext());
        tvCai.setText("编码");
        setDefAttr(tvCai);

        TextView tvName = new TextViewEx(getContext());
        tvName.setText("菜名");
        setDefAttr(tvName);

        TextView tvCount = new TextViewEx(getContext());
        tvCount.setText("数量");
        setDefAttr(tvCount);

        TextView tvJinE = new TextViewEx(getContext());
        tvJinE.setText("金额");
        setDefAttr(tvJinE);
        if(getBooleanInMem(GlobalParams.AutoMainHideJeKey, false)){
            tvJinE.setVisibility(View.GONE);
        }

        TextView tvTime = new TextViewEx(getContext());
        tvTime.setText("时间");
        setDefAttr(tvTime);

        TextView tvStatus = new TextViewEx(getContext());
        tvStatus.setText("状态");
        setDefAttr(tvStatus);

        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
        layout.add(tvCai, leftOfCai);
        layout.add(tvName, leftOfNum);
        layout.add(tvCount, leftOfCount);
        layout.add(tvJinE, leftOfJinE);
        layout.add(tvTime, leftOfTime);
        layout.add(tvStatus, leftOfStatus);

        LinearLayout res = new LinearLayout(getContext());
        layout.doLayout(res);

        return res;
    }

    /**
     * viewForFood is the container that upgFoodInfo lays each rebuilt grid into. It must exist
     * before the first refresh reaches onPostExecute, which crtContentView ensures.
     */
    private View crtBillContentView(){
        viewForFood = new LinearLayout(getContext());

        return viewForFood;
    }

    /**
     * Returns false, so the guards in the click handlers that call it always let the action
     * through.
     */
    private Boolean billIsLocked(){
        return false;
    }

    /**
     * Builds the totals label, an optional commit button and the back button. btnCommit is created
     * in every case but is added to the layout only when DianCaiTongYiXiaDanKey is set, in which
     * case its text also changes. onPostExecute toggles its visibility from the same setting.
     */
    private View crtRightBottomView(){
        Integer leftOfStatus = 740;
        Integer leftOfBtns = 855;
        Integer leftOfCommit = 200;

        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
        layout.setOrientation(LinearLayout.HORIZONTAL);

        tvSum = new TextViewEx(getContext());
        tvSum.setText("状态");
        setDefAttr(tvSum);
        tvSum.setTextColor(Color.RED);

        btnCommit = new ImageButtonEx(getContext(), R.drawable.self_bill_back_up, R.drawable.self_bill_back_down);
        btnCommit.setText("下单");
        spring.setAttr(btnCommit, FontSizeMgr.comSize, Color.WHITE, Gravity.CENTER);
        btnCommit.setOnClickListener(new Commit());

        ImageButtonEx btnBack = new ImageButtonEx(getContext(), R.drawable.self_bill_back_up, R.drawable.self_bill_back_down);
        btnBack.setText("返回");
        spring.setAttr(btnBack, FontSizeMgr.comSize, Color.WHITE, Gravity.CENTER);
        btnBack.setOnClickListener(new Back());

        if(getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)){
            layout.addGlue(25);
            layout.add(btnCommit, leftOfCommit);
            btnCommit.setText("提交订单");
        }

        layout.add(tvSum, leftOfStatus);
        layout.add(btnBack, leftOfBtns);
        layout.addGlue(880);

        LinearLayout res = new LinearLayout(getContext());
        layout.doLayout(res);

        return res;
    }

    /**
     * Reads the literal key "DianCaiTongYiXiaDan" from MemoryCache and returns a FoodDlgEx when it
     * is true, or a plain FoodDlg otherwise; each call makes a new instance.
     */
    private FoodDlg getFoodDlgInner(){
        return MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false)
                ? new FoodDlgEx(mainActivity) : new FoodDlg(mainActivity);
    }

    /**
     * Creates one FoodTypeDlg on first use and shares it between quick and picture ordering;
     * callers set setImgMode before every show to choose the mode.
     */
    private FoodTypeDlg getFoodTypeDlg(){
        if(footTypeForTp == null){
            footTypeForTp = new FoodTypeDlg(getContext());
            footTypeForTp.setSelfBillDlg(this);
        }

        return footTypeForTp;
    }

    /**
     * Entry point for ordering a new item: passes a null xfcpPID so modifyCai creates a new local
     * row instead of editing an existing one.
     */
    public void dianCai(Integer mainFoodPid, String taoCanId, Dialog dlg){
        modifyCai(null, mainFoodPid, taoCanId, dlg);
    }
    /**
     * Drives adding or editing one dish or set meal. A fast double click is ignored. In
     * non-unified mode the local bill is cleared first, so only the item being ordered stays
     * pending. xfcpPID names an existing local row when editing, and dlg decides which parent
     * dialog the follow-up dialogs report back to.
     */
    private void modifyCai(Integer xfcpPID, Integer mainFoodPid,
                           String taoCanId, Dialog dlg){
        if(!ClickFilter.isFastDoubleClick()) {
            // 先将当前订单给清空
            if(!getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)) {
                spring.clearAllFoods("CUR_BILL_NAME");
            }

            // BoZiDingZhiKey swaps in the BZTaoCanDlg variant; the same setters are then applied
            // to whichever instance was chosen.
            TaoCanDlg dlgTaoCan = new TaoCanDlg(getContext());
            if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
                dlgTaoCan = new BZTaoCanDlg(getContext());
            }
            dlgTaoCan.setMainFoodPid(xfcpPID);
            dlgTaoCan.setTaoCanPid(mainFoodPid);
            dlgTaoCan.setTaoCanId(taoCanId);
            // Only a SelfBillDlg or a FoodDlg is recognised as the parent; the link to the other
            // one is set to null so the confirmation dialog reports to exactly one parent.
            if (dlg instanceof SelfBillDlg) {
                dlgTaoCan.setSelfBillDlg((SelfBillDlg) dlg);
                dlgTaoCan.setFoodDlg(null);
            } else if (dlg instanceof FoodDlg) {
                dlgTaoCan.setFoodDlg((FoodDlg) dlg);
                dlgTaoCan.setSelfBillDlg(null);
            }

            // A set meal opens its picker first. A result of 0 aborts the whole flow, and for a
            // new order the PID of the main row comes from the picker.
            if (dlgTaoCan.isTaoCan(taoCanId)) {
                Integer res = dlgTaoCan.showDialog();
                if (res == 0) {
                    return;
                }

                if (xfcpPID == null) {
                    xfcpPID = dlgTaoCan.getMainFoodPid();
                }
            } else {
                // A plain dish with no existing row gets its local row from crtXfcp(taoCanId),
                // which returns the new PID used below.
                if (xfcpPID == null) {
                    xfcpPID = dlgTaoCan.crtXfcp(taoCanId);
                }
            }

            // With no PID nothing is shown and the flow ends after logging.
            if (xfcpPID == null) {
                LogUtils.e("xfcpPID is null");
            } else {
                // When the dish has no cooking methods (null or empty list), the simpler
                // ConfirmOrderNoZuoFa (or its BZ variant) is used; otherwise ConfirmOrder. Both
                // receive the same parent links, food ID, PID and the set meal's added price.
                List<CursorEx> zuoFa = dlgTaoCan.getBenLeiZuoFa(taoCanId);
                if (zuoFa == null || zuoFa.isEmpty()) {
                    ConfirmOrderNoZuoFa dlgConfirm = new ConfirmOrderNoZuoFa(getContext());

                    if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
                        dlgConfirm = new BZConfirmOrderNoZuoFa(getContext());
                    }

                    dlgConfirm.setSelfBillDlg(dlgTaoCan.getSelfBillDlg());
                    dlgConfirm.setFoodDlg(dlgTaoCan.getFoodDlg());
                    dlgConfirm.setFoodID(taoCanId);
                    dlgConfirm.setXfcpPid(xfcpPID);
                    dlgConfirm.setTaoSubCaiAddPrice(dlgTaoCan.getAddPrice());
                    dlgConfirm.show();
                } else {
                    ConfirmOrder dlgConfirm = new ConfirmOrder(getContext());
                    dlgConfirm.setSelfBillDlg(dlgTaoCan.getSelfBillDlg());
                    dlgConfirm.setFoodDlg(dlgTaoCan.getFoodDlg());
                    dlgConfirm.setFoodID(taoCanId);
                    dlgConfirm.setXfcpPid(xfcpPID);
                    dlgConfirm.setTaoSubCaiAddPrice(dlgTaoCan.getAddPrice());
                    dlgConfirm.show();
                }
            }
        }
    }

    /**
     * Sends an "AutoOrderMemberPay" request for the current table (default "101" when CUR_TBL_ID
     * is unset) and card. On code 1 the bill is refreshed before the server's detail text is
     * shown. Any other code shows the detail only, and a missing or failed response shows a
     * network error.
     */
    private void serachMemberAccount(String cardID){
        String tableNO = getAppCfgPara("CUR_TBL_ID", "101");
        JSONObjectEx jsonMsg = getJsonObject("AutoOrderMemberPay");
        jsonMsg.put("TblId", tableNO);
        jsonMsg.put("CardID", cardID);
        WSResponse response = sendMsg(jsonMsg);

        if (response != null && response.isSuccess()) {
            BaseResponse baseResponse = response.getBaseResponse();
            if (baseResponse.getCode() != 1) {
                showMsgDlg(baseResponse.getDetail());
            } else {
                refalsh();
                showMsgDlg(baseResponse.getDetail());
            }
        } else {
            showMsgDlg("网络连接失败!");
        }
    }

    /**
     * Click handler for the commit button. Whoever opens a FoodDlgEx can set foodDlgEx so that
     * dialog closes once the order is sent or moves on to payment.
     */
    public class Commit extends OnClickListenerEx {
        private FoodDlgEx foodDlgEx;

        public void setFoodDlgEx(FoodDlgEx foodDlgEx){
            this.foodDlgEx = foodDlgEx;
        }

        public FoodDlgEx getFoodDlgEx(){
            return foodDlgEx;
        }

        @Override
        public void onClickEx(View v) {
            // getBillWeiFuKuangJinEFromServer always returns a two-element array of an Integer
            // count and a BigDecimal amount, so the cast at index 1 holds. With SongDanXuFuKuanKey
            // off the array is {0, ZERO}, so an empty local bill always brings up the "order
            // first" tip.
            List<CursorEx> cursorExList = findCurLocalBillFoodInfo();
            Object[] billWeiFuKuangJinEFromServer = getBillWeiFuKuangJinEFromServer();
            Boolean weiFuKuangJinEFromServerIsZero = false;
            if(((BigDecimal)billWeiFuKuangJinEFromServer[1]).compareTo(BigDecimal.ZERO) == 0){
                weiFuKuangJinEFromServerIsZero = true;
            }

            // The tip appears only when nothing is pending locally and nothing unpaid is left on
            // the server; either one alone is enough to go on.
            if ((cursorExList == null || cursorExList.isEmpty()) && weiFuKuangJinEFromServerIsZero) {
                TipsDlg dlg = new TipsDlg(getContext(), 2.5, 2.0);
                dlg.setTxtColor(Color.RED);
                dlg.setAutoClose(false);
                dlg.setTxtSize(FontSizeMgr.coverCompany + 10);
                dlg.setTips("请您先点菜，再提交订单，谢谢！");
                dlg.show();
            } else {
                // Without pay-before-send the local rows are sent directly through commitSongDan.
                // With it, ConfirmOrderPlayDlg is opened with the server's unpaid amount and count
                // so payment happens first.
                if(!getBooleanInMem(GlobalParams.SongDanXuFuKuanKey, false)) {
                    commitSongDan(crtSongDanMsg(billID));

                    if (foodDlgEx != null) {
                        foodDlgEx.dismiss();
                    }
                }else{
                    if (foodDlgEx != null) {
                        foodDlgEx.dismiss();
                    }

                    ConfirmOrderPlayDlg confirmOrderPlayDlg = new ConfirmOrderPlayDlg(getContext());
                    confirmOrderPlayDlg.setSelfBillDlg(SelfBillDlg.this);
                    if(billWeiFuKuangJinEFromServer != null){
                        confirmOrderPlayDlg.setWeiFuJinE((BigDecimal) billWeiFuKuangJinEFromServer[1]);
                        confirmOrderPlayDlg.setWeiFuCaiCount((Integer) billWeiFuKuangJinEFromServer[0]);
                    }
                    confirmOrderPlayDlg.show();
                }
            }
        }
    }

    /**
     * Turns off periodic refresh while the code-entry dialog is open, so the grid is not rebuilt
     * under the user; onStart turns it back on. The dialog is created once and reused.
     */
    private class BianMaDianCai extends OnClickListenerEx{
        private BianMaDianCaiDlg bianMaDianCaiDlg;

        @Override
        public void onClickEx(View v) {
            if(!billIsLocked()) {
                setNeedReflash(false);

                if (bianMaDianCaiDlg == null) {
                    bianMaDianCaiDlg = new BianMaDianCaiDlg(mainActivity);
                    bianMaDianCaiDlg.setSelfBillDlg(SelfBillDlg.this);
                }

                bianMaDianCaiDlg.show();
            }
        }
    }

    /**
     * When ZiZhuDianCanXuanJinLeiBieKey is set, ordering goes through the category dialog in text
     * mode. Otherwise the quick FoodDlg opens directly, after getKsFoodDlg has rebound it to the
     * current billID.
     */
    private class KuaiSuDianCai extends OnClickListenerEx{
        @Override
        public void onClickEx(View v) {
            if(!billIsLocked()) {
                if (GlobalParams.getInstance(getContext()).getBooleanOrDefault(GlobalParams.ZiZhuDianCanXuanJinLeiBieKey, false)) {
                    getFoodTypeDlg().setImgMode(false);
                    getFoodTypeDlg().show();
                } else {
                    getKsFoodDlg().show();
                }
            }
        }
    }

    /**
     * Same choice as KuaiSuDianCai but in image mode with the picture FoodDlg. show() and
     * dismiss() also call this handler when BoZiDingZhiKey is set.
     */
    class TuPianDianCai extends OnClickListenerEx{
        @Override
        public void onClickEx(View v) {
            if(!billIsLocked()) {
                if (GlobalParams.getInstance(getContext()).getBooleanOrDefault(GlobalParams.ZiZhuDianCanXuanJinLeiBieKey, false)) {
                    getFoodTypeDlg().setImgMode(true);
                    getFoodTypeDlg().show();
                } else {
                    getTpFoodDlg().show();
                }
            }
        }
    }

    /**
     * Toggles a service call. A non-zero result from CallMsgDlg means the guest picked a message.
     * When the server returns code 1 the flag is inverted; when it returns another code or the
     * request fails, the current state is applied again so the button matches the flag.
     */
    private class HuJiaoFuWu extends OnClickListenerEx{
        @Override
        public void onClickEx(View v) {
            if (!billIsLocked()) {
                CallMsgDlg dlg = new CallMsgDlg(getContext());
                Integer res = dlg.showDialog();
                if (res != 0) {
                    String msg = dlg.getCurMsg();
                    String tableNO = getAppCfgPara("CUR_TBL_ID", "101");
                    JSONObjectEx jsonMsg = getJsonObject("HJFW");
                    jsonMsg.put("TblID", tableNO);
                    jsonMsg.put("Msg", String.format("【%s】请求%s服务!", tableNO, msg));
                    jsonMsg.put("call", !huJiaoFuWuFlag);
                    WSResponse response = sendMsg(jsonMsg);

                    if (response != null && response.isSuccess()){
                        BaseResponse baseResponse = response.getBaseResponse();
                        if(baseResponse.getCode() != 1){
                            setHuJiaoFuWuStatus(huJiaoFuWuFlag);

                            showMsgDlg(baseResponse.getDetail());
                        } else {
                            setHuJiaoFuWuStatus(!huJiaoFuWuFlag);

                            TipsDlg tipsDlg = new TipsDlg(getContext(), 2.2, 2.2);
                            tipsDlg.setAutoClose(false);
                            tipsDlg.setTxtColor(Color.RED);
                            tipsDlg.setTxtSize(FontSizeMgr.coverCompany);
                            // The flag has already been inverted here, so true means a call is now
                            // active. A configured ZiZhuDianCanHuJiaoTiYu text replaces the
                            // default success message, and false shows the cancel confirmation.
                            if (huJiaoFuWuFlag) {
                                String hujiaoTiYu = getStrInMem("ZiZhuDianCanHuJiaoTiYu", "");
                                if(!SpringEx.isNull(hujiaoTiYu)) {
                                    // Configured text holds line breaks as the two characters
                                    // backslash and n, which this turns into real newlines.
                                    tipsDlg.setTips(hujiaoTiYu.replace("\\n", "\n"));
                                }else{
                                    tipsDlg.setTips("呼叫成功\n工作人员稍后会与您联系，谢谢！");
                                }
                            } else {
                                tipsDlg.setTips("取消呼叫成功！");
                            }
                            tipsDlg.show();
                        }
                    }else{
                        setHuJiaoFuWuStatus(huJiaoFuWuFlag);

                        showMsgDlg("网络连接失败!");
                    }
                }
            }
        }
    }

    /**
     * Asks staff to settle the bill after a confirmation. An "HJFW" message carries table, BillID
     * and text. On success a "ZDCX" query fetches SumOfComsume for the amount shown to the guest;
     * if that second query fails or returns another code, no message appears.
     */
    private class HuJiaoMaiDan extends OnClickListenerEx{

        @Override
        public void onClickEx(View v) {
            if(!billIsLocked()){
                if(showComfirmDlg("您确定要埋单吗？")) {
                    String tableNO = getAppCfgPara("CUR_TBL_ID", "101");
                    JSONObjectEx jsonMsg = getJsonObject("HJFW");
                    jsonMsg.put("TblID", tableNO);
                    jsonMsg.put("BillID", billID);
                    jsonMsg.put("Msg", String.format("【%s】请求埋单!", tableNO));
                    WSResponse response = sendMsg(jsonMsg);

                    if (response != null && response.isSuccess()) {
                        BaseResponse baseResponse = response.getBaseResponse();
                        if (baseResponse.getCode() != 1) {
                            showMsgInner(baseResponse.getDetail());
                        } else {
                            JSONObjectEx jsonObjectEx = getJsonObject("ZDCX");
                            jsonObjectEx.put("BillID", billID);
                            WSResponse wsResponse = sendMsg(jsonObjectEx);
                            if (wsResponse != null && wsResponse.isSuccess()) {
                                BaseResponse baseResponse1 = wsResponse.getBaseResponse();
                                if (baseResponse1.getCode() == 1) {
                                    double sumOfComsume = baseResponse1.getDouble("SumOfComsume");
                                    String jiezhangTiYu = getStrInMem("ZiZhuDianCanJieZhangTiShiYu", "");
                                    String jiezhangTiYuReady;
                                    if(!SpringEx.isNull(jiezhangTiYu)) {
                                        jiezhangTiYu = jiezhangTiYu.replace("\\n", "\n");
                                        // Configured text is used as a template only if it
                                        // contains %s, which is filled with the currency-formatted
                                        // total.
                                        if(jiezhangTiYu.contains("%s")){
                                            // Only the text is changed here; the total is
                                            // formatted with the default locale's currency format.
                                            // For example, 58.5 becomes that locale's currency
                                            // string with two decimals.
                                            jiezhangTiYuReady = jiezhangTiYu.replace("%s", NumberFormat.getCurrencyInstance().format(sumOfComsume));
                                        }else{
                                            jiezhangTiYuReady = jiezhangTiYu;
                                        }
                                    }else{
                                        // Used when no ZiZhuDianCanJieZhangTiShiYu text is
                                        // configured; the built-in message always includes the
                                        // formatted total.
                                        jiezhangTiYuReady = String.format("呼叫成功，请您准备%s元\n拿食品卡到收银台埋单，谢谢！", NumberFormat.getCurrencyInstance().format(sumOfComsume));
                                    }

                                    showMsgInner(jiezhangTiYuReady);
                                }
                            }
                        }
                    } else {
                        showMsgDlg("网络连接失败!");
                    }
                }
            }
        }
    }

    /**
     * Closes the dialog through the overridden dismiss(), which in BoZiDingZhiKey mode opens
     * picture ordering instead.
     */
    private class Back extends OnClickListenerEx {

        @Override
        public void onClickEx(View v) {
            dismiss();
        }
    }
    /**
     * JieZhangDlg is created on the first click, linked back to this dialog, and reused for later
     * clicks.
     */
    private class Pay extends OnClickListenerEx{
        JieZhangDlg dlg;

        @Override
        public void onClickEx(View v) {
            if(dlg == null) {
                dlg = new JieZhangDlg(getContext());
                dlg.setSelfBillDlg(SelfBillDlg.this);
            }

            dlg.show();
        }
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getBillID() {
        return billID;
    }

    public void setBillID(String billID) {
        this.billID = billID;
    }

    /**
     * Creates the quick-order dialog once with page type "SBLB". billID is reassigned on every
     * call because the dialog outlives changes to the bill.
     */
    public FoodDlg getKsFoodDlg() {
        if(ksFoodDlg == null){
            ksFoodDlg = getFoodDlgInner();
            ksFoodDlg.setPageType("SBLB");
            ksFoodDlg.setSelfBillDlg(this);
        }

        ksFoodDlg.setBillID(billID);

        return ksFoodDlg;
    }

    /**
     * Lets callers replace the picture dialog. The next getTpFoodDlg uses the given instance and,
     * if it is null, builds a new one.
     */
    public void setTpFoodDlg(FoodDlg tpFoodDlg) {
        this.tpFoodDlg = tpFoodDlg;
    }

    /**
     * Picture-order counterpart of getKsFoodDlg, using page type "LGHT" and the same rebinding of
     * billID on every call.
     */
    public FoodDlg getTpFoodDlg() {
        if(tpFoodDlg == null){
            tpFoodDlg = getFoodDlgInner();
            tpFoodDlg.setPageType("LGHT");
            tpFoodDlg.setSelfBillDlg(this);
        }

        tpFoodDlg.setBillID(billID);

        return tpFoodDlg;
    }

    /**
     * Returns {unpaid count, unpaid amount} summed over server bill rows whose Distribute is 0.
     * For example, Foods of (Sum 20, Distribute 0), (Sum 15, Distribute 1) and (Sum 8, Distribute
     * 0) give {2, 28}. Rows without Distribute count as distributed. The result stays {0, ZERO}
     * when pay-before-send is off, the request fails or the code is not 1.
     */
    public Object[] getBillWeiFuKuangJinEFromServer(){
        Object[] res = new Object[]{0, BigDecimal.ZERO};

        if(!getBooleanInMem(GlobalParams.SongDanXuFuKuanKey, false)){
            return res;
        }

        JSONObjectEx jsonObject = getJsonObject("ZDCX");
        jsonObject.put("BillID", billID);
        WSResponse response = sendMsg(jsonObject);
        if (response != null && response.isSuccess()) {
            BaseResponse baseResponse = response.getBaseResponse();
            if (baseResponse.getCode() == 1) {
                BigDecimal weiFuKuangJinE = BigDecimal.ZERO;
                JSONArray foods = baseResponse.getJSONArray("Foods");
                Integer weiFuFoodCount = 0;
                for (int i = 0; i < foods.length(); i++) {
                    try {
                        JSONObject curFood = foods.getJSONObject(i);
                        Double sum = curFood.getDouble("Sum");
                        Integer distribute = 1;
                        if (curFood.has("Distribute") && getBooleanInMem(GlobalParams.SongDanXuFuKuanKey, false)) {
                            distribute = curFood.getInt("Distribute");
                        }
                        if (distribute == 0) {
                            // BigDecimal.valueOf(double) goes through the double's shortest string
                            // form, so 0.1 adds as 0.1 rather than its binary expansion.
                            weiFuKuangJinE = weiFuKuangJinE.add(BigDecimal.valueOf(sum));
                            weiFuFoodCount++;
                        }
                    }catch (Exception e){
                        LogUtils.e(StackTraceToString.getExceptionTrace(e));
                    }
                }

                res[0] = weiFuFoodCount;
                res[1] = weiFuKuangJinE;
            }
        }

        return res;
    }

    /**
     * Does nothing in BoZiDingZhiKey mode. Otherwise each call runs a new task instance, so its
     * lists and totals start empty. Network and database work happens in doInBackground, and views
     * are touched only in onPostExecute.
     */
    public void refalsh() {
        if(!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            new AsyncTask<String, String, String>() {
                BaseResponse bill;
                int callFuWuCount;
                // Per-run state: foods holds row arrays, local first then server. Rows come after
                // the background part. jinEInLocal and weiFuKuangJinE are the pending and unpaid
                // totals, and the *Tmp fields are committed to the dialog only when the run
                // succeeds.
                List<FoodRowInBillMgrDlg> rows = new Vector<FoodRowInBillMgrDlg>();
                List<Object[]> foods = new Vector<Object[]>();
                BigDecimal weiFuKuangJinE = BigDecimal.ZERO;
                Double yinShouJinE = 0D;
                BigDecimal jinEInLocal = BigDecimal.ZERO;
                String companyName = "";
                Boolean connectServerError = false;
                Boolean pg_ZZDCYinCanBianMa = false;
                Boolean pg_ZZDCYinCanTuPian = false;
                Boolean pg_ZZDCYinCanKuaiSu = false;
                Boolean pg_ZZDCYinCanFuWu = false;
                Boolean pg_ZZDCYinCanMaiDan = false;
                Boolean pg_DianCaiTongYiXiaDan = false;
                String memberName = "";
                String payQRCodeTmp = "";
                Double payAmountTmp = 0D;
                String dcpcIDTmp = "";
                BigDecimal yuE = BigDecimal.ZERO;

                // Reads every local XiaoFeiCaiPing row ordered by time, with amount computed as
                // ShiPinFei + JiaGongFei. Markers for gift (zs) and for the JQ state are appended
                // to the name, and the total goes into jinEInLocal.
                private void getBillInfoFromLocalDb() {
                    String sql = "";
                    sql += "SELECT xfcp.XiaFeiCaiPingName\n";
                    sql += "       ,xfcp.ZuoFa\n";
                    sql += "       ,xfcp.DianCaiShuLiang\n";
                    sql += "       ,xfcp.DanWei\n";
                    sql += "       ,(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
                    sql += "       ,xfcp.PID\n";
                    sql += "       ,xfcp.XiaFeiCaiPingID\n";
                    sql += "       ,xfcp.JiaGe\n";
                    sql += "       ,xfcp.MainCai\n";
                    // IFNULL makes a missing state compare as an empty string and a missing gift
                    // flag read as 0, that is false.
                    sql += "       ,IFNULL(xfcp.SCZhuangTai,'') jq\n";
                    sql += "       ,IFNULL(xfcp.ZengSong,0) zs\n";
                    sql += "       ,xfcp.XiaFeiCaiPingName2 name2\n";
                    sql += "       ,xfcp.XiaFeiCaiPingName3 name3\n";
                    sql += "       ,xfcp.DanWei dw2\n";
                    sql += "       ,xfcp.DanWei dw3\n";
                    sql += "       ,strftime('%H:%M:%S', xfcp.DianCaiShiJian) DianCaiShiJian\n";
                    sql += "FROM XiaoFeiCaiPing xfcp\n";
                    sql += "ORDER BY xfcp.DianCaiShiJian\n";
                    List<CursorEx> foods = executeSqlRetList(sql);
                    for (int i = 0; i < foods.size(); i++) {
                        CursorEx curFood = foods.get(i);
                        String name = curFood.getString(0);
                        String zf = curFood.getString(1);
                        BigDecimal sl = curFood.getBigDecimal(2);
                        String dw = curFood.getString(3);
                        BigDecimal jine = curFood.getBigDecimal(4);
                        Integer pid = curFood.getInt(5);
                        String id = curFood.getString(6);
                        BigDecimal danJia = curFood.getBigDecimal(7);
                        Integer mainPid = curFood.getInt(8);
                        Boolean zengsong = curFood.getBoolean(10);
                        if(zengsong) {
                            name = name + getStrVal("BillMgrDlg.z", "(赠)");
                        }
                        if("JQ".equals(curFood.getString(9))){
                            name = name + getStrVal("BillMgrDlg.jq", "(叫起)");
                        }
                        String name2 = curFood.getString(11);
                        String name3 = curFood.getString(12);
                        String dw2 = curFood.getString(13);
                        String dw3 = curFood.getString(14);
                        String time = curFood.getString(15);

                        // Row layout shared with server rows: [0] sequence, [1] name, [2] status,
                        // [3] cooking text, [4] quantity, [5] unit, [6] amount, [7] PID, [8] ID,
                        // [9] unit price, [10] main PID, [11] time, [12] FuZhuID. Status 0 marks a
                        // local row, which is the only kind a row lets the guest delete or edit.
                        Object[] row = new Object[]{i + 1, name, 0, zf, sl, dw, jine, pid, id, danJia, mainPid, time, "", name2, name3, dw2, dw3};

                        this.foods.add(row);

                        jinEInLocal = jinEInLocal.add(jine);
                    }
                }

                // Returns OrderTime, plus a second line in mm:ss from ShangCaiShiJian seconds
                // unless AutoOrderHideTimeoutKey is set. For example, 125 gives "02:05". When
                // ZzdccpscsjKey is 0, negative values are clamped, so -125 gives "00:00".
                // Otherwise -125 gives minutes -2 and seconds 5, shown as "-2:05".
                private String getOverTime(JSONObject foodJSONObj) throws Exception {
                    String timeStr = foodJSONObj.getString("OrderTime");

                    if (!getBooleanInMem(GlobalParams.AutoOrderHideTimeoutKey, false)) {
                        if (foodJSONObj.has("ShangCaiShiJian")) {
                            if (!getBooleanInMem(GlobalParams.AutoOrderHideTimeoutKey, false)) {
                                int sec = foodJSONObj.getInt("ShangCaiShiJian");

                                if (getIntInMem(GlobalParams.ZzdccpscsjKey, 0) == 0) {
                                    sec = sec < 0 ? 0 : sec;
                                    int min = sec / 60;
                                    sec = sec % 60;

                                    timeStr += String.format("\n%02d:%02d", min, sec);
                                } else {
                                    int min = sec / 60;
                                    sec = Math.abs(sec % 60);

                                    timeStr += String.format("\n%02d:%02d", min, sec);
                                }
                            }
                        }
                    }

                    return timeStr;
                }

                // Loads the server bill with a "ZDCX" query. A failed request or a code other than
                // 1 sets connectServerError, which makes onPostExecute skip every UI update; a
                // code other than 1 also dismisses the dialog. On success it records pay data, the
                // consumed total, call count, member and balance, then converts each food.
                private void getBillFromServer() {
                    JSONObjectEx jsonObject = getJsonObject("ZDCX");
                    jsonObject.put("BillID", billID);
                    WSResponse response = sendMsg(jsonObject);
                    if (response == null || !response.isSuccess()) {
                        connectServerError = true;
                    } else {
                        BaseResponse baseResponse = response.getBaseResponse();
                        if (baseResponse.getCode() != 1) {
                            dismiss();
                            LogUtils.e(baseResponse.getDetail());
                            connectServerError = true;
                        } else {
                            bill = baseResponse;
                            payQRCodeTmp = JsonUtils.getStringOrDefault(bill, "PayQRCode", "");
                            payAmountTmp = JsonUtils.getDoubleOrDefault(bill, "PayAmount");
                            dcpcIDTmp = JsonUtils.getStringOrDefault(bill, "dcpcIDTmp", "");
                            yinShouJinE = bill.getDouble("SumOfComsume");
                            if (bill.has("CallFuWuCount")) {
                                callFuWuCount = bill.getInt("CallFuWuCount");
                            } else {
                                callFuWuCount = 0;
                            }
                            // Member info is written to MemoryCache on each successful load, and
                            // null clears it when the bill has none, so other dialogs never see a
                            // member left over from an earlier bill.
                            if (bill.has("MemberID")) {
                                String[] memberInfo = new String[]{bill.getString("MemberID"), bill.getString("MemberName"), bill.getString("HuiYuanCaHao")};
                                MemoryCache.getInstance().put(CUR_BILL_MEMBER_INFO, memberInfo);
                            } else {
                                MemoryCache.getInstance().put(CUR_BILL_MEMBER_INFO, null);
                            }

                            if(bill.has("MemberName")){
                                memberName = bill.getString("MemberName");
                            }

                            if(bill.has("AccountBalance")){
                                yuE = BigDecimal.valueOf(Double.valueOf(bill.getString("AccountBalance")));
                            }

                            JSONArray foodJSONArr = bill.getJSONArray("Foods");

                            // Reset before summing so the unpaid total reflects only this
                            // response.
                            weiFuKuangJinE = BigDecimal.ZERO;
                            for (int i = 0; i < foodJSONArr.length(); i++) {
                                try {
                                    JSONObject foodJSONObj = foodJSONArr.getJSONObject(i);
                                    Integer pid = foodJSONObj.getInt("FoodPID");
                                    String name = foodJSONObj.getString("FoodName");
                                    String zf = foodJSONObj.getString("CookWayText");
                                    Integer status = foodJSONObj.getInt("Status");
                                    String dw = foodJSONObj.getString("Unit");
                                    Double sl = foodJSONObj.getDouble("Amount");
                                    Double jine = foodJSONObj.getDouble("Sum");
                                    String id = foodJSONObj.getString("FoodID");
                                    Double danJia = foodJSONObj.getDouble("Price");
                                    Integer distribute = 1;
                                    // Distribute is honoured only in pay-before-send mode;
                                    // otherwise every server row keeps its own Status.
                                    if (foodJSONObj.has("Distribute") && getBooleanInMem(GlobalParams.SongDanXuFuKuanKey, false)) {
                                        distribute = foodJSONObj.getInt("Distribute");
                                    }

                                    // MainCai 不存在时为主菜
                                    Integer mainPid = null;
                                    try {
                                        mainPid = foodJSONObj.getInt("MainCai");
                                    }catch (Exception e){
                                        mainPid = null;
                                    }
                                    String timeStr = getOverTime(foodJSONObj);

                                    String fuZhuID = "";
                                    try {
                                        fuZhuID = foodJSONObj.getString("FuZhuID");
                                    }catch (Exception e){
                                        fuZhuID = "";
                                    }

                                    Object[] row = new Object[]{i + 1, name, status, zf, BigDecimal.valueOf(sl), dw, BigDecimal.valueOf(jine), pid, id, BigDecimal.valueOf(danJia), mainPid, timeStr, fuZhuID};

                                    // Unpaid rows have their status replaced by 99, which a row
                                    // displays as unpaid, and their amount is added to
                                    // weiFuKuangJinE.
                                    if(distribute == 0){
                                        row[2] = 99;
                                        weiFuKuangJinE = weiFuKuangJinE.add(BigDecimal.valueOf(jine));
                                    }

                                    foods.add(row);
                                }catch (Exception e){
                                    LogUtils.e(StackTraceToString.getExceptionTrace(e));
                                }
                            }
                        }
                    }
                }

                // In unified-order mode, unpaid server amounts are moved from the consumed total
                // to the pending total. For example, local 30, SumOfComsume 100 and unpaid 40 show
                // pending 70 and consumed 60. Both totals are currency-formatted, trimmed by
                // ConfirmOrder.subZeroAndDot, and placed in a label whose wording depends on the
                // mode.
                private void upgBillInfo() {
                    if(getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)){
                        jinEInLocal = jinEInLocal.add(weiFuKuangJinE);
                        yinShouJinE = yinShouJinE - weiFuKuangJinE.doubleValue();
                    }

                    String yiSongStr = NumberFormat.getCurrencyInstance().format(yinShouJinE);
                    String jinEStr = NumberFormat.getCurrencyInstance().format(jinEInLocal);
                    String yinShouJinEStr = ConfirmOrder.subZeroAndDot(yiSongStr);
                    String jinEInLocalStr = ConfirmOrder.subZeroAndDot(jinEStr);
                    if(getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)) {
                        tvSum.setText(String.format("未付款订单:%s | 已消费订单:%s", jinEInLocalStr, yinShouJinEStr));
                    }else{
                        tvSum.setText(String.format("已送合计：%s | 待送合计：%s", yinShouJinEStr, jinEInLocalStr));
                    }

                    if(getBooleanInMem(GlobalParams.AutoMainHideJeKey, false)){
                        // INVISIBLE keeps the label's space in the layout, unlike the GONE used
                        // for the amount column.
                        tvSum.setVisibility(View.INVISIBLE);
                    }
                    // The call button follows the server: any positive CallFuWuCount shows it as
                    // an active call.
                    setHuJiaoFuWuStatus(callFuWuCount > 0);
                }

                // Rebuilds the grid from foods. rows is cleared and then handed to every new row,
                // so selection highlighting and set-meal lookups see the full current list. Main
                // dishes (null main PID) get a running number, which only has to be non-null;
                // sub-items get null and display ">>".
                private void upgFoodInfo() {
                    rows.clear();

                    GridLayoutScroll grid = new GridLayoutScroll(7, 1);
                    grid.setNeedScrollbars(true);
                    grid.setFadeScrollbars(false);
                    grid.setOrientation(LinearLayout.VERTICAL);

                    Integer rowNO = 0;
                    for (int i = 0; i < foods.size(); i++) {
                        Object[] foodInfo = foods.get(i);
                        Integer mainPid = (Integer) foodInfo[10];
                        if (mainPid == null) {
                            rowNO++;
                            FoodRowInBillMgrDlg row = new FoodRowInBillMgrDlg(getContext()
                                    , rowNO
                                    , (String) foodInfo[1]
                                    , (Integer) foodInfo[2]
                                    , (String) foodInfo[3]
                                    , (BigDecimal) foodInfo[4]
                                    , (String) foodInfo[5]
                                    , (BigDecimal) foodInfo[6]
                                    , (Integer) foodInfo[7]
                                    , (String) foodInfo[8]
                                    , (BigDecimal) foodInfo[9]
                                    , mainPid, (String)foodInfo[11], (String)foodInfo[12]);
                            row.setRows(rows);
                            grid.add(row);
                            rows.add(row);
                        } else {
                            FoodRowInBillMgrDlg row = new FoodRowInBillMgrDlg(getContext()
                                    , null
                                    , (String) foodInfo[1]
                                    , (Integer) foodInfo[2]
                                    , (String) foodInfo[3]
                                    , (BigDecimal) foodInfo[4]
                                    , (String) foodInfo[5]
                                    , (BigDecimal) foodInfo[6]
                                    , (Integer) foodInfo[7]
                                    , (String) foodInfo[8]
                                    , (BigDecimal) foodInfo[9]
                                    , mainPid, (String)foodInfo[11], (String)foodInfo[12]);
                            row.setRows(rows);
                            grid.add(row);
                            rows.add(row);
                        }
                    }
                    grid.doLayout(viewForFood);
                }



                @Override
                protected String doInBackground(String... params) {
                    String sql = "";
                    sql += "SELECT StrVal\n";
                    sql += "FROM QuanJuCanShu\n";
                    sql += "WHERE [Name] = 'CompanyName'\n";
                    CursorEx companyName = spring.executeSqlRetObj(sql);
                    if (companyName != null) {
                        this.companyName = companyName.getString(0);
                    }

                    pg_ZZDCYinCanBianMa = GlobalParams.getInstance(getContext())
                            .getBooleanOrDefault("ZZDCYinCanBianMa", false);

                    pg_ZZDCYinCanTuPian = GlobalParams.getInstance(getContext())
                            .getBooleanOrDefault("ZZDCYinCanTuPian", false);

                    pg_ZZDCYinCanKuaiSu = GlobalParams.getInstance(getContext())
                            .getBooleanOrDefault("ZZDCYinCanKuaiSu", false);

                    pg_ZZDCYinCanFuWu = GlobalParams.getInstance(getContext())
                            .getBooleanOrDefault("ZZDCYinCanFuWu", false);

                    pg_ZZDCYinCanMaiDan = GlobalParams.getInstance(getContext())
                            .getBooleanOrDefault("ZZDCYinCanMainDan", false);

                    pg_DianCaiTongYiXiaDan = GlobalParams.getInstance(getContext())
                            .getBooleanOrDefault("DianCaiTongYiXiaDan", false);

                    getBillInfoFromLocalDb();

                    getBillFromServer();

                    return null;
                }

                @Override
                protected void onPostExecute(String dcid) {
                    if(getNeedReflash() && !connectServerError) {
                        upgBillInfo();
                        upgFoodInfo();

                        tvCompany.setText(companyName);
                        if (pg_ZZDCYinCanBianMa) {
                            btnId.setVisibility(View.INVISIBLE);
                        } else {
                            btnId.setVisibility(View.VISIBLE);
                        }
                        if (pg_ZZDCYinCanTuPian) {
                            btnPic.setVisibility(View.INVISIBLE);
                        } else {
                            btnPic.setVisibility(View.VISIBLE);
                        }
                        if (pg_ZZDCYinCanKuaiSu) {
                            btnKuaiSu.setVisibility(View.INVISIBLE);
                        } else {
                            btnKuaiSu.setVisibility(View.VISIBLE);
                        }
                        if (pg_ZZDCYinCanFuWu) {
                            btnHuJiao.setVisibility(View.INVISIBLE);
                        } else {
                            btnHuJiao.setVisibility(View.VISIBLE);
                        }
                        if (pg_ZZDCYinCanMaiDan) {
                            btnMaiDan.setVisibility(View.INVISIBLE);
                        } else {
                            btnMaiDan.setVisibility(View.VISIBLE);
                        }
                        if (!pg_DianCaiTongYiXiaDan) {
                            btnCommit.setVisibility(View.INVISIBLE);
                        } else {
                            btnCommit.setVisibility(View.VISIBLE);
                        }


                        // Member greeting and balance are blank in isYunShiDai mode. The balance
                        // is also blank when it is zero; compareTo treats 0 and 0.00 alike.
                        if(!isNull(memberName) && !SpringEx.isYunShiDai()){
                            tvCompanyTmp.setText(String.format("尊敬的：%s", memberName));
                        }else {
                            tvCompanyTmp.setText("");
                        }

                        if(BigDecimal.ZERO.compareTo(yuE) != 0 && !SpringEx.isYunShiDai()){
                            tvPhoneTmp.setText(String.format("卡内余额：%s", NumberFormat.getCurrencyInstance().format(yuE)));
                        }else {
                            tvPhoneTmp.setText("");
                        }

                        payQRCode = payQRCodeTmp;
                        payAmount = payAmountTmp;
                        dcpcID = dcpcIDTmp;

                        // showQRCodeDlg is called again on every successful refresh while the
                        // server keeps returning a non-empty PayQRCode, using the values just
                        // committed above.
                        if(!SpringEx.isNull(payQRCodeTmp)){
                            showQRCodeDlg(billID);
                        }
                    }
                }
            }.execute("");
        }
    }

    /**
     * One grid row. Its public fields copy the row array for set-meal lookups, and rows is the
     * list shared by every row in the current grid.
     */
    public class FoodRowInBillMgrDlg extends LinearLayout{
        private TextView tvSn;
        private TextView tvStatus;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvAmount;
        private TextView tvJinE;
        private TextView tvTime;

        public String name;
        public Integer status;
        public String zf;
        public BigDecimal sl;
        public String dw;
        public BigDecimal jinE;
        public Integer pid;
        public String id;
        public BigDecimal danJia;
        public Integer mainPid;
        public String fuZhuID;

        private List<FoodRowInBillMgrDlg> rows = new Vector<FoodRowInBillMgrDlg>();

        /**
         * Gives this row the selected background and clears the background of every other row in
         * the shared list, comparing rows by hashCode.
         */
        private void setRowBg() {
            for (FoodRowInBillMgrDlg row : rows) {
                if (row.hashCode() == this.hashCode()) {
                    row.setBackgroundResource(R.drawable.bill_mgr_food_selected);
                } else {
                    row.setBackgroundDrawable(null);
                }
            }
        }

        /**
         * crtChileView must run first because it creates the TextViews filled in below. A non-null
         * sn shows FuZhuID when it is non-empty, and ID otherwise.
         */
        public FoodRowInBillMgrDlg(Context context, Integer sn, String name
                                    , Integer status
                                    , String zf, BigDecimal sl
                                    , String dw, BigDecimal jinE
                                    , Integer pid, String id
                                    , BigDecimal danJia, Integer mainPid
                                    , String time, String fuZhuID) {
            super(context);

            crtChileView();

            this.name = name;
            this.status = status;
            this.zf = zf;
            this.sl = sl;
            this.dw = dw;
            this.jinE = jinE;
            this.pid = pid;
            this.id = id;
            this.danJia = danJia;
            this.mainPid = mainPid;
            this.fuZhuID = fuZhuID;

            if(sn != null) {
                if(fuZhuID != null && !fuZhuID.equals("")){
                    tvSn.setText(fuZhuID);
                }else{
                    tvSn.setText(id);
                }
            }else{
                tvSn.setText(">>");
            }

            tvAmount.setText(String.format("%s%s", cvtDouble(sl.doubleValue()), dw));
            // Formats with the default currency format, then drops ".00", so 12.00 loses its
            // decimals while 12.50 keeps them.
            tvJinE.setText(NumberFormat.getCurrencyInstance().format(jinE.doubleValue()).replace(".00", ""));
            tvName.setText(String.format("%s %s", name, zf));
            tvPrice.setText(spring.cvtDoubleWithPoint(danJia.doubleValue()));
            tvTime.setText(time);

            // Only status 0 (local) gets a delete action. 99 and 100 are the unpaid and paid
            // states, and any status not listed leaves the cell blank.
            switch (status) {
                case 0:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_local);
                    tvStatus.setText("删除");
                    tvStatus.setOnClickListener(new DelFoodAction());
                    break;
                case 1:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
                    tvStatus.setText("已送");
                    break;
                case 2:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_ys);
                    tvStatus.setText("已上");
                    break;
                case 3:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_tc);
                    tvStatus.setText("退菜");
                    break;
                case 4:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_gift);
                    tvStatus.setText("赠送");
                    break;
                case 5:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
                    tvStatus.setText("其他");
                    break;
                case 99:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
                    tvStatus.setText("未付款");
                    break;
                case 100:
                    tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
                    tvStatus.setText("已付款");
                    break;

            }
        }

        public List<FoodRowInBillMgrDlg> getRows() {
            return rows;
        }

        public void setRows(List<FoodRowInBillMgrDlg> rows) {
            this.rows = rows;
        }

        /**
         * If the row belongs to a set meal, deletes the whole meal through its main row's PID;
         * otherwise deletes just this dish. Deletion happens only after confirmation, and then the
         * bill is refreshed.
         */
        private class DelFoodAction extends OnClickListenerEx {
            @Override
            public void onClickEx(View v) {
                setRowBg();

                FoodRowInBillMgrDlg parent = isTaoCanFoodRow();
                if (parent != null) {
                    String msg = getStrVal("ShiFouCanShuCai", "是否确定删除套餐[%s]");
                    if (showComfirmDlg(String.format(msg, parent.name))) {
                        spring.delFoods(parent.pid);

                        refalsh();
                    }
                } else {
                    String msg = getStrVal("ShiFouCanShuCai", "是否确定删除菜品[%s]");
                    if (showComfirmDlg(String.format(msg, name))) {
                        spring.delFoods(pid);

                        refalsh();
                    }
                }
            }
        }

        /**
         * For a sub-item, finds the row with the same status whose PID equals this row's main PID.
         * It returns curDlg itself when there is no match or when curDlg is already a main row.
         */
        private FoodRowInBillMgrDlg getModFoodRow(FoodRowInBillMgrDlg curDlg){
            FoodRowInBillMgrDlg parent = curDlg;
            if (curDlg.mainPid != null) {
                for (FoodRowInBillMgrDlg row : rows) {
                    if(curDlg.status != row.status){
                        continue;
                    }

                    if (curDlg.mainPid.equals(row.pid)) {
                        parent = row;
                        break;
                    }
                }
            }

            return parent;
        }

        /**
         * Returns the set meal's main row if this row is part of one. A main row returns itself
         * only when some same-status row names it as main, and null for a lone dish. A sub-item
         * always gets a non-null row from getModFoodRow.
         */
        private FoodRowInBillMgrDlg isTaoCanFoodRow() {
            FoodRowInBillMgrDlg parent = null;
            if (mainPid == null) {
                for (FoodRowInBillMgrDlg row : rows) {
                    if(status != row.status){
                        continue;
                    }

                    if (row.mainPid != null && row.mainPid.equals(pid)) {
                        parent = this;
                        break;
                    }
                }
            } else {
                parent = getModFoodRow(this);
            }

            return parent;
        }


        /**
         * Only local rows reopen for editing. A click on a sub-item edits through its main row's
         * PID and ID, so the whole set meal is reopened.
         */
        private class OnClick extends OnClickListenerEx {

            @Override
            public void onClickEx(View v) {
                setRowBg();

                if(status == 0) {
                    FoodRowInBillMgrDlg parent = getModFoodRow(FoodRowInBillMgrDlg.this);

                    Integer pid = parent.pid;
                    String id = parent.id;

                    modifyCai(pid, null, id, SelfBillDlg.this);
                }
            }
        }

        /**
         * Cell offsets match crtBillHeaderView. A separator line sits at the south of a
         * BorderLayout, and the row itself carries the edit click listener.
         */
        private void crtChileView() {
            Integer leftOfSn = 90;
            Integer leftOfName = 370;
            Integer leftOfStatus = 890;
            Integer leftOfTotal = 610;
            Integer leftOfCount = 480;
            Integer leftOfTime = 770;

            tvSn = new TextViewEx(getContext());
            setDefAttr(tvSn);

            tvStatus = new TextViewEx(getContext());
            setDefAttr(tvStatus);
            tvStatus.setTextColor(Color.WHITE);

            tvName = new TextViewEx(getContext());
            setDefAttr(tvName);
            tvName.setGravity(Gravity.CENTER);

            tvPrice = new TextViewEx(getContext());
            setDefAttr(tvPrice);
            tvPrice.setGravity(Gravity.CENTER);

            tvAmount = new TextViewEx(getContext());
            setDefAttr(tvAmount);
            tvAmount.setGravity(Gravity.CENTER);

            tvJinE = new TextViewEx(getContext());
            setDefAttr(tvJinE);
            tvJinE.setGravity(Gravity.CENTER);
            if(getBooleanInMem(GlobalParams.AutoMainHideJeKey, false)){
                tvJinE.setVisibility(View.GONE);
            }

            tvTime = new TextViewEx(getContext());
            setDefAttr(tvTime);
            tvTime.setGravity(Gravity.CENTER);

            AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.add(tvSn, leftOfSn);
            layout.add(tvName, leftOfName);
            layout.add(tvAmount, leftOfCount);
            layout.add(tvJinE, leftOfTotal);
            layout.add(tvTime, leftOfTime);
            layout.add(tvStatus, leftOfStatus);

            LinearLayout pan1 = new LinearLayout(getContext());
            layout.doLayout(pan1);

            LinearLayout pan = new LinearLayout(getContext());
            pan.setBackgroundResource(R.drawable.bill_mgr_line);

            BorderLayout border = new BorderLayout();
            border.add(pan1, BorderLayout.POSTION.CENTER);
            border.add(pan, BorderLayout.POSTION.SOUTH);

            border.doLayout(this);

            setOnClickListener(new OnClick());
        }
    }

    private class RefTime extends Thread{
        @Override
        public void run() {
            // This polls every 10 s for as long as isRunning is true and it is the current
            // poller, and refreshes only while needReflash is set.
            while (getIsRunning() && refTime == this) {
                if (getNeedReflash()) {
                    refalsh();
                }

                // refalsh only starts an AsyncTask and returns, so one pass of the loop lasts
                // about 10 seconds. After onStop the loop ends at its next check, up to 10 seconds
                // later.
                spring.sleepEx(10000);
            }
        }
    }

    @Override
    public View crtContentView() {
        edInput = new EditTextEx(getContext());
        edInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null){
                    return;
                }

                String str = s.toString();
                if(str == null){
                    return;
                }

                // 输入满10位时作为卡号处理
                if(str.length() == 10){
                    try {
                        SelfBillDlg.this.push(str);
                    }catch (Exception e){
                        LogUtils.e(StackTraceToString.getExceptionTrace(e));
                    }

                    // Clearing calls afterTextChanged again with an empty string, which has length
                    // 0 and so does nothing more.
                    edInput.setText("");
                }

            }
        });

        int leftOfRight = 1260;
        int leftOfLeft = 380;
        int rightOfLeft = 350;

        LinearLayout res = new LinearLayout(getContext());

        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.add(crtLeftView(), rightOfLeft);
        layout.addGlue(leftOfLeft);
        layout.add(crtRightView(), leftOfRight);
        layout.add(edInput, leftOfRight + 20);

        if(SpringEx.isYunShiDai()) {
            res.setBackgroundResource(R.drawable.self_bill_bg_ysd);
        }else{
            res.setBackgroundResource(R.drawable.self_bill_bg);
        }

        // When SefSecondAdAsBgKey is set and MainActivity's adapter lists at least two images, the
        // second entry is decoded as a file path and replaces the default background.
        MainActivity.ViewPagerAdapter adapter = mainActivity.new ViewPagerAdapter();
        List<String> images = adapter.getImgNames();
        if(images.size() > 1){
            if(getBooleanInMem(GlobalParams.SefSecondAdAsBgKey, false)) {
                String img = images.get(1);

                Bitmap bm = BitmapFactory.decodeFile(images.get(1));

                res.setBackgroundDrawable(new BitmapDrawable(bm));
            }
        }


        layout.doLayout(res);

        return res;
    }
    /**
     * Stacks top glue, header, the food container and the bottom totals/buttons row, then a bottom
     * glue; crtBillContentView here assigns viewForFood.
     */
    private View crtRightView(){
        Integer topOfBillHead = 110;
        Integer topOfBottomBtns = 780;
        Integer topOfCenter = 720;
        Integer topOfGlue = 10;
        Integer bottomOfGlue = 800;


        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();

        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addGlue(topOfGlue);
        layout.add(crtBillHeaderView(), topOfBillHead);
        layout.add(crtBillContentView(), topOfCenter);
        layout.add(crtRightBottomView(), topOfBottomBtns);
        layout.addGlue(bottomOfGlue);

        LinearLayout res = new LinearLayout(getContext());
        layout.doLayout(res);

        return res;
    }

    public Boolean getIsRunning() {
        synchronized (lockOfIsRunnint) {
            return isRunning;
        }
    }

    public void setIsRunning(Boolean isRunning) {
        synchronized (lockOfIsRunnint) {
            this.isRunning = isRunning;
        }
    }

    @Override
    protected void setDefAttr(TextView tv) {
        setDefAttr(tv, FontSizeMgr.comSize + 3);

        tv.getPaint().setFakeBoldText(true);
    }

    public Boolean getNeedReflash() {
        synchronized (lockOfNeedReflash) {
            return needReflash;
        }
    }

    public void setNeedReflash(Boolean needReflash) {
        synchronized (lockOfNeedReflash) {
            this.needReflash = needReflash;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setIsRunning(true);
        refTime = new RefTime();
        refTime.start();
    }

    @Override
    protected void onStart() {
        // Takes over refreshing from MainActivity and turns periodic refresh back on. It starts a
        // new poller if onStop ended the old one, and refreshes once at once instead of waiting up
        // to 10 seconds.
        super.onStart();

        mainActivity.setNeedReflash(false);
        setNeedReflash(true);
        if(!getIsRunning()){
            setIsRunning(true);
            refTime = new RefTime();
            refTime.start();
        }
        refalsh();

        // 如果菜品或套餐有变化, 则重新初始化点菜对话框
        if(MemoryCache.getInstance().getBooleanOrDefault("PAD_DATA_CHANGE", true)){
            MemoryCache.getInstance().putBoolean("PAD_DATA_CHANGE", false);

            getKsFoodDlg().setInit(false);
            getTpFoodDlg().setInit(false);
        }

    }

    @Override
    protected void onStop() {
        // The reverse of onStart: hands refreshing and data sync back to MainActivity, stops this
        // dialog's refresh and poller, and refreshes the main screen.
        super.onStop();

        mainActivity.setNeedReflash(true);
        mainActivity.startDataSync();
        setNeedReflash(false);
        setIsRunning(false);
        mainActivity.refreshMain();
    }

    /**
     * Sums the amounts of all local rows. SQL SUM over no rows yields NULL, and the result then
     * depends on CursorEx.getBigDecimal.
     */
    public BigDecimal findLocalBillJinE(){
        String sql = "";
        sql += "SELECT SUM((xfcp.ShiPinFei + xfcp.JiaGongFei)) jinE\n";
        sql += "FROM XiaoFeiCaiPing xfcp\n";

        return executeSqlRetObj(sql).getBigDecimal(0);
    }

    @Override
    public void push(String cardID) {
        if(!isNull(cardID)) {
            List<CursorEx> foods = findCurLocalBillFoodInfo();
            Object[] weiFuKuangJinEFromServer = getBillWeiFuKuangJinEFromServer();
            if ((foods == null || foods.isEmpty()) && (Integer) weiFuKuangJinEFromServer[0] == 0) {
                TipsDlg dlg = new TipsDlg(getContext(), 2.5, 2.0);
                dlg.setTxtColor(Color.RED);
                dlg.setAutoClose(false);
                dlg.setTxtSize(FontSizeMgr.coverCompany + 10);
                dlg.setTips("请您先点菜，再提交订单，谢谢！");
                dlg.show();
            } else {
                ConfirmOrderPlayDlg confirmOrderPlayDlg = new ConfirmOrderPlayDlg(getContext());
                confirmOrderPlayDlg.setSelfBillDlg(this);
                if(weiFuKuangJinEFromServer != null){
                    confirmOrderPlayDlg.setWeiFuJinE((BigDecimal) weiFuKuangJinEFromServer[1]);
                    confirmOrderPlayDlg.setWeiFuCaiCount((Integer) weiFuKuangJinEFromServer[0]);
                }
                confirmOrderPlayDlg.push(cardID);
            }
        }
    }

    /**
     * Before btnHuJiao exists this does nothing, not even update the flag. Otherwise the flag, the
     * button image and the button text always change together.
     */
    private void setHuJiaoFuWuStatus(boolean dcdbStatus) {
        if(btnHuJiao != null) {

            huJiaoFuWuFlag = dcdbStatus;
            if (dcdbStatus) {
                btnHuJiao.img.setImageResource(R.drawable.self_bill_hujiao_gray_down);
                btnHuJiao.setText("取消呼叫");
            } else {
                btnHuJiao.img.setImageResource(R.drawable.self_bill_hujiao_up);
                btnHuJiao.setText("呼叫服务");
            }
        }
    }

    /**
     * Shows a red message that stays open until closed, in the same style as the service-call
     * tips.
     */
    private void showMsgInner(String msg){
        TipsDlg tipsDlg = new TipsDlg(getContext(), 2.2, 2.2);
        tipsDlg.setAutoClose(false);
        tipsDlg.setTxtColor(Color.RED);
        tipsDlg.setTxtSize(FontSizeMgr.coverCompany);
        tipsDlg.setTips(msg);
        tipsDlg.show();
    }

    /**
     * One QR dialog is created and reused. It reads payQRCode and payAmount at call time, so
     * onPostExecute assigns them before calling this.
     */
    private void showQRCodeDlg(String billID){
        if(qrCodeShowDlg == null){
            qrCodeShowDlg = new QRCodeShowDlg(getContext());
            qrCodeShowDlg.setBillMgrDlg(this);
        }

        qrCodeShowDlg.setBillId(billID);
        qrCodeShowDlg.setPayQRCode(payQRCode);
        qrCodeShowDlg.setPayAmount(payAmount);
        qrCodeShowDlg.show();
    }

    @Override
    public void show() {
        if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            new TuPianDianCai().onClick(null);
        }else {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            new TuPianDianCai().onClick(null);
        }else {
            super.dismiss();
        }
    }

    /**
     * Looks up the configurable string for the key through StrResMgr and returns defaultVal when
     * the manager supplies it.
     */
    public String getStrVal(String key, String defaultVal){
        return StrResMgr.getInstance(getContext()).getStrVal(key, defaultVal);
    }

    /**
     * Sends without a completion callback; see the two-argument overload.
     */
    public void commitSongDan(JSONObjectEx songCanMsg){
        commitSongDan(songCanMsg, null);
    }
    /**
     * Sends one order message; a null message does nothing. onPreExecute shows a ProcessDlg on the
     * UI thread and keeps its handler. doInBackground starts the sending thread and then posts a
     * progress value every 100 ms until the result arrives. onPostExecute reports to doneHandler
     * and then shows the outcome.
     */
    public void commitSongDan(final JSONObjectEx songCanmsg, final Handler doneHandler){
        if(songCanmsg != null) {
            new AsyncTask<String, String, String>() {
                private Handler handler;
                private String ret;

                private Boolean finished = false;
                private Object lockOfFinished = new Object();


                @Override
                protected String doInBackground(String... params) {
                    try {
                        send();

                        Integer prg = 0;
                        while (!getFinished()) {
                            Message msg = new Message();
                            msg.what = prg;
                            msg.obj = "正在送单，请您稍候！";

                            handler.sendMessage(msg);

                            // Progress steps by 2 and wraps once it reaches 95, so values run 0,
                            // 2, … 94 and back to 0 (the 48th step gives 96, which resets).
                            prg = prg + 2;
                            if (prg >= 95) {
                                prg = 0;
                            }

                            Thread.sleep(100);
                        }
                    }catch (Exception e){
                        LogUtils.e(StackTraceToString.getExceptionTrace(e));
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    ProcessDlg processDlg = new ProcessDlg(getContext());
                    handler = processDlg.getHandler();

                    processDlg.show();
                }

                @Override
                protected void onPostExecute(String res) {
                    if(doneHandler != null){
                        Message msg = new Message();
                        // doneHandler gets what=1 on success and 0 otherwise, with obj set to
                        // doInBackground's return value, which is null.
                        if(ret == DlgBase.SUCCESS){
                            msg.what = 1;
                        }else{
                            msg.what = 0;
                        }
                        msg.obj = res;
                        doneHandler.sendMessage(msg);
                    }

                    if(ret == DlgBase.SUCCESS){
                        // Success empties the local pending rows and refreshes before showing a
                        // tip that closes after 3 seconds.
                        spring.clearAllFoods("CUR_BILL_NAME");
                        refalsh();

                        TipsDlg tipsDlg = new TipsDlg(getContext());
                        tipsDlg.setTxtColor(Color.RED);
                        tipsDlg.setAutoClose(true);
                        tipsDlg.setShowTime(3000);
                        tipsDlg.setTxtSize(FontSizeMgr.coverCompany + 10);
                        tipsDlg.setTips("点菜成功！");
                        tipsDlg.show();
                    }else{
                        // This one failure text from the server also empties the local rows and
                        // refreshes; every failure shows the returned text in a tip that stays
                        // open.
                        if(ret.equals("余额不足，请充值！")){
                            spring.clearAllFoods("CUR_BILL_NAME");
                            refalsh();
                        }
                        TipsDlg tipsDlg = new TipsDlg(getContext());
                        tipsDlg.setAutoClose(false);
                        tipsDlg.setTxtSize(FontSizeMgr.coverCompany + 10);
                        tipsDlg.setTips(ret);
                        tipsDlg.show();
                    }
                }

                private void send(){
                    new Thread(){
                        @Override
                        public void run() {
                            // ret is written before setFinished, and both finished accesses go
                            // through lockOfFinished. So once the progress loop sees finished, the
                            // result is visible to onPostExecute.
                            String result = SongDan(songCanmsg);

                            ret = result;

                            setFinished(true);

                            Message msg = new Message();
                            msg.obj = ret;
                            // what=100 is sent to the progress dialog's handler together with the
                            // result, apart from the 0–94 progress values posted by the loop.
                            msg.what = 100;
                            handler.sendMessage(msg);
                        }
                    }.start();

                }

                // Accessed from both the sending thread and the AsyncTask's background thread, so
                // reads and writes hold lockOfFinished.
                public Boolean getFinished() {
                    synchronized (lockOfFinished) {
                        return finished;
                    }
                }

                public void setFinished(Boolean finished) {
                    synchronized (lockOfFinished) {
                        this.finished = finished;
                    }
                }
            }.execute("");
        }
    }
}
