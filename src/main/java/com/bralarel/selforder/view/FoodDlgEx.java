/*
 * Shows the self-order dish dialog: the inherited food browser on the left and, on the right, a
 * bill panel that lists the locally ordered dishes with their total and has submit and back
 * buttons. When the BoZiDingZhiKey flag is set, the layout turns horizontal and dismiss does
 * nothing. In that mode the bottom buttons become delete-all and KCCommitSongDan, which submits
 * the bill and opens the checkout dialog with the server's reply. reflashSum reads the
 * XiaoFeiCaiPing rows and the table name on a background thread, then rebuilds the bill panel from
 * FoodRowInBillMgrDlg rows on the UI thread; each delete action changes data through spring and
 * then calls reflashSum. crtContentView must run before reflashSum, because it creates the
 * tvTaiHao, tvBillInfo and xfcpView views that reflashSum writes to.
 */
package com.bralarel.selforder.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.activity.SelfBillDlg;
import com.bralarel.selforder.activity.SnackJieZhangDlg;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.sys.AdmLoginDlg;
import com.bralarel.selforder.sys.ExitAppDlg;
import com.bralarel.selforder.util.ClickFilter;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Reuses the views, spring data access and confirm dialogs that it calls unqualified, and adds the
 * bill panel built by the crt*ForXfcp methods.
 */
public class FoodDlgEx extends FoodDlg {
    /**
     * Clears the whole bill only after the user confirms; declining changes nothing.
     */
    protected class DelAll extends OnClickListenerEx {
        @Override
        public void onClickEx(View view) {
            String dlgTitle = getStrVal("ShiFouCanShuAllCai", "是否确定删除所有菜品");

            if (showComfirmDlg(dlgTitle)) {
                spring.clearAllFoods("CUR_BILL_NAME");

                // Refreshes so the panel and total show the emptied bill.
                reflashSum();
            }
        }
    }

    /**
     * Submit button used in BoZiDingZhiKey mode: it checks for local dishes, sends the order, and
     * on a Code of 1 goes on to checkout.
     */
    public class KCCommitSongDan extends OnClickListenerEx {
        /**
         * Shows a red tip that stays until the user closes it, so a failure message is not missed.
         */
        private void showMsgNoAutoClose(String msg) {
            TipsDlg dlg = new TipsDlg(getContext());

            dlg.setTxtColor(Color.rgb(255, 0, 0));
            dlg.setAutoClose(false);
            dlg.setTips(msg);
            dlg.show();
        }

        /**
         * Opens checkout only when the response carries a non-empty "BillID". For example,
         * {"Code":1} with no BillID yields "", so a message is shown and no checkout dialog opens.
         */
        public void jieZhang(JSONObject songDanRes) {
            String billId = JsonUtils.getStringOrDefault(songDanRes, "BillID", "");

            if (((billId == null) || billId.equals(""))) {
                showMsgDlg(String.format("【%s】未开单", billId));

                return;
            }

            // The checkout dialog is linked back to the SelfBillDlg and to this dialog, then
            // shown, and then given the bill id and the full response.
            SnackJieZhangDlg dlg = new SnackJieZhangDlg(FoodDlgEx.this.getContext());

            dlg.setSelfBillDlg(getSelfBillDlg());
            dlg.setDianCaiDlg(FoodDlgEx.this);
            dlg.show();
            dlg.setBillId(billId);
            dlg.setResponseMsg(songDanRes);
        }

        @Override
        public void onClickEx(View view) {
            List<SpringEx.CursorEx> foodInfos = findCurLocalBillFoodInfo();

            // With no local dishes, a larger red tip is shown and the server is never called.
            if ((foodInfos == null) || foodInfos.isEmpty()) {
                TipsDlg dlg = new TipsDlg(getContext(), 2.5, 2.0);

                dlg.setTxtColor(Color.rgb(255, 0, 0));
                dlg.setAutoClose(false);
                dlg.setTxtSize(FontSizeMgr.coverCompany + 10);
                dlg.setTips("请您先点菜，再提交订单，谢谢！");
                dlg.show();

                return;
            }

            // Any failure, such as a missing "Code" or "Detail" key or a null response, is
            // logged and shown to the user in a tip that stays up until closed.
            try {
                // The table id comes from config and defaults to ""; the other arguments are
                // config key names.
                String curTblId = getAppCfgPara("CUR_TBL_ID", "");
                JSONObject songDanRes = spring.SongDanWithResMsg("CUR_TBL_ID",
                        "CUR_BILL_NAME", "CUR_BILL_NAME", curTblId);

                // Any Code other than 1 shows the server's Detail text. Only on success is the
                // local dish timestamp removed before checkout starts.
                if (songDanRes.getInt("Code") != 1) {
                    showMsgNoAutoClose(songDanRes.getString("Detail"));
                } else {
                    spring.rmvDCTimestamp("CUR_BILL_NAME");
                    jieZhang(songDanRes);
                }
            } catch (Exception e) {
                LogUtils.e(StackTraceToString.getExceptionTrace(e));
                showMsgNoAutoClose("订单提交异常，请联系服务员确认是否已下单！");
            }
        }
    }

    /**
     * Opens the exit dialog only when ClickFilter reports a fast double click, so a single tap
     * does nothing; it is attached to the total label in BoZiDingZhiKey mode.
     */
    private class Quit extends OnClickListenerEx {
        @Override
        public void onClickEx(View view) {
            if (ClickFilter.isFastDoubleClick()) {
                new ExitAppDlg(MainActivity.getInstance()).show();
            }
        }
    }

    /**
     * Opens the admin login on a fast double click only; it is attached to the table label in
     * BoZiDingZhiKey mode.
     */
    private class ShowAdmLogin extends OnClickListenerEx {
        @Override
        public void onClickEx(View view) {
            if (ClickFilter.isFastDoubleClick()) {
                new AdmLoginDlg(MainActivity.getInstance()).show();
            }
        }
    }

    /**
     * One bill-panel row with a serial number, the name with its ZuoFa, the quantity with its
     * unit, the amount and a status badge. Rows from one refresh share a list, which lets a row
     * find its set-meal parent or children.
     */
    public class FoodRowInBillMgrDlg extends LinearLayout {
        /**
         * upgFoodInfo replaces this list with the list shared by the whole refresh; the row's own
         * Vector is used only until then.
         */
        private List<FoodRowInBillMgrDlg> rows = new Vector<FoodRowInBillMgrDlg>();
        private TextView tvAmount;
        private TextView tvJinE;
        private TextView tvName;
        private TextView tvStatus;

        /**
         * A null sn marks a sub-item, which is a row with a mainPid. Such rows show " >>", have no
         * status badge and no separator line.
         */
        public Integer sn; // 序号，第几份菜
        public String name;
        public Integer status;
        public String zf;
        public BigDecimal sl;
        public String dw;
        public BigDecimal jinE;
        public Integer pid;
        public String id;
        public BigDecimal danJia;
        public Integer mainPid; // 父就餐菜平ID mainPid
        public String fuZhuID;

        public FoodRowInBillMgrDlg(Context context, Integer sn, String name,
                Integer status, String zf, BigDecimal sl, String dw,
                BigDecimal jinE, Integer pid, String id, BigDecimal danJia,
                Integer mainPid, String dianCaiShiJian, String fuZhuID) {
            super(context);

            this.sn = sn;
            // crtChileView reads this.sn, so sn must be assigned first. The other fields are set
            // afterwards because building the child views does not need them.
            this.crtChileView();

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

            // The currency format follows the default locale, and ".00" is stripped. For example,
            // 12 becomes "¥12" under a Chinese locale, while 12.50 stays "¥12.50".
            this.tvAmount.setText(String.format("%s%s", cvtDouble(sl.doubleValue()), dw));
            this.tvJinE.setText(NumberFormat.getCurrencyInstance()
                                                               .format(jinE.doubleValue())
                                                               .replace(".00", ""));
            this.tvName.setText(String.format("%s %s", name, zf));

            // The status chooses the badge, and only status 0 gets the delete listener. Rows built
            // by reflashSum always pass 0. Values not listed leave the badge blank, and a null
            // status throws NullPointerException when it is unboxed for the switch.
            switch (status) {
            	case 0:
            		this.tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_local);
            		this.tvStatus.setText("删除");
            		this.tvStatus.setOnClickListener(new DelFoodAction());
            		break;
            	case 1:
            		this.tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
            		this.tvStatus.setText("已送");

            		break;
            	case 2:
            		this.tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_ys);
            		this.tvStatus.setText("已上");

            		break;
            	case 3:
            		this.tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_tc);
            		this.tvStatus.setText("退菜");

            		break;
            	case 4:
            		this.tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_gift);
            		this.tvStatus.setText("赠送");

            		break;
            	case 5: {
            		this.tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
            		this.tvStatus.setText("其他");

            		break;
            	}

            	case 99: {
            		this.tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
            		this.tvStatus.setText("未付款");

            		break;
            	}
            }
        }

        /**
         * Builds the cells in horizontal weights 1:3:1:1, plus 1 for the status cell, which only
         * numbered rows get. The row list sits in the centre with a separator on the north side,
         * and that separator is drawn only for numbered rows.
         */
        private void crtChileView() {
            tvStatus = new TextViewEx(getContext());
            setDefAttr(tvStatus);
            tvStatus.setTextColor(Color.WHITE);

            tvName = new TextViewEx(getContext());
            setDefAttr(tvName);
            tvName.setGravity(Gravity.CENTER);

            tvAmount = new TextViewEx(getContext());
            setDefAttr(tvAmount);
            tvAmount.setGravity(Gravity.CENTER);

            tvJinE = new TextViewEx(getContext());
            setDefAttr(tvJinE);
            tvJinE.setGravity(Gravity.CENTER);

            // Hides the amount cell under the same flag that hides the bill total.
            if (getBooleanInMem(GlobalParams.AutoMainHideJeKey, false)) {
                tvJinE.setVisibility(View.GONE);
            }

            TextView tvSn = new TextViewEx(getContext());
            setDefAttr(tvSn);
            tvSn.setGravity(Gravity.CENTER);

            GridBagLayout gbl = new GridBagLayout();

            gbl.setOrientation(0);

            if (this.sn != null) {
                tvSn.setText(String.format("%s、", this.sn));
            } else {
                tvSn.setText(" >>");
            }

            gbl.add(tvSn, 1);
            gbl.add(tvName, 3);
            gbl.add(tvAmount, 1);
            gbl.add(tvJinE, 1);

            if (this.sn != null) {
                gbl.add(tvStatus, 1);
            }

            LinearLayout lo = new LinearLayout(getContext());

            gbl.doLayout(lo);

            LinearLayout line = new LinearLayout(getContext());

            if (this.sn != null) {
                line.setBackgroundResource(R.drawable.bill_mgr_line);
            }

            BorderLayout bl = new BorderLayout();

            bl.add(lo, BorderLayout.POSTION.CENTER);
            bl.add(line, BorderLayout.POSTION.NORTH);
            bl.doLayout(this);
        }

        /**
         * For a sub-item, returns the row with the same status whose pid equals its mainPid. For
         * example, mainPid 7 finds the row with pid 7. It returns the row itself when there is no
         * mainPid or no match.
         */
        private FoodRowInBillMgrDlg getModFoodRow(FoodRowInBillMgrDlg row) {
            if (row.mainPid == null) {
                return row;
            }

            for (FoodRowInBillMgrDlg in : rows) {
                if (row.status != in.status) {
                    continue;
                }

                if (row.mainPid.equals(in.pid)) {
                    return in;
                }
            }

            return row;
        }

        /**
         * Picks the set-meal row to delete. For a sub-item it returns the parent, or the sub-item
         * itself, and never null. For a main row it returns itself if any same-status row names
         * its pid as mainPid. For a plain dish it returns null.
         */
        private FoodRowInBillMgrDlg isTaoCanFoodRow() {
            if (mainPid != null) {
                return getModFoodRow(this);
            }

            for (FoodRowInBillMgrDlg in : rows) {
                if (status != in.status) {
                    continue;
                }

                if (in.mainPid == pid || (in.mainPid != null && in.mainPid.equals(pid))) {
                    return this;
                }
            }

            return null;
        }

        /**
         * Highlights only this row among the shared rows, matching by hashCode, and clears the
         * background of all the others.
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
         * Highlights the tapped row, chooses the row to delete, asks for confirmation, deletes
         * that row's pid through spring and refreshes the panel.
         */
        private class DelFoodAction extends OnClickListenerEx {
            @Override
            public void onClickEx(View view) {
                setRowBg();

                FoodRowInBillMgrDlg row = isTaoCanFoodRow();

                String dlgTitle;

                if (row != null) {
                    // Both branches read the same key "ShiFouCanShuCai", so a configured string
                    // replaces both the set-meal and the dish default titles.
                    dlgTitle = getStrVal("ShiFouCanShuCai", "是否确定删除套餐[%s]");
                    dlgTitle = String.format(dlgTitle, row.name);
                } else {
                    row = FoodRowInBillMgrDlg.this;
                    dlgTitle = getStrVal("ShiFouCanShuCai", "是否确定删除菜品[%s]");
                    dlgTitle = String.format(dlgTitle, row.name);
                }

                if (!showComfirmDlg(dlgTitle)) {
                    return;
                }

                // Deletion goes by the pid of the chosen row, so tapping a sub-item deletes its
                // set-meal parent's pid.
                spring.delFoods(row.pid);
                reflashSum();
            }
        }

		public List<FoodRowInBillMgrDlg> getRows() {
			return this.rows;
		}

		public void setRows(List<FoodRowInBillMgrDlg> rows) {
			this.rows = rows;
		}
    }

    /**
     * Created by the crt*ForXfcp builders; reflashSum's onPostExecute writes the text of the two
     * labels and fills xfcpView.
     */
    private TextViewEx tvBillInfo;
    private TextViewEx tvTaiHao;
    private LinearLayout xfcpView;

    public FoodDlgEx(Context context) {
        super(context);
    }

    /**
     * The bill total label. Its background is beige unless BoZiDingZhiKey is set, and it becomes
     * yellow under ShuangZiXingDingZhiKey.
     */
    private View crtBillViewForXfcp() {
        tvBillInfo = new TextViewEx(getContext());
        setDefAttr(tvBillInfo);

        GridBagLayout gbl = new GridBagLayout();

        gbl.add(tvBillInfo, 1);

        LinearLayout lo = new LinearLayout(getContext());

        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(236, 228, 217));
        }

        gbl.doLayout(lo);

        // Runs after doLayout and replaces the beige set earlier.
        if (getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(253, 209, 0));
        }

        // 底部金额提示
        if (getBooleanInMem(GlobalParams.AutoMainHideJeKey, false)) {
            tvBillInfo.setVisibility(View.GONE);
        }

        return lo;
    }

    /**
     * By default the buttons submit through the SelfBillDlg's Commit, which is bound to this
     * dialog, and go back through Done.
     */
    private View crtBottomViewForXfcp() {
        ImageButtonEx btnSongDan = new ImageButtonEx(getContext(),
                R.drawable.zj_cailei_3_up, R.drawable.zj_cailei_3_down);

        btnSongDan.setText("确认下单");
        setDefAttr(btnSongDan);
        btnSongDan.setTextColor(Color.WHITE);

        // An inner-class instance of Commit that belongs to the current SelfBillDlg.
        SelfBillDlg.Commit commit = getSelfBillDlg().new Commit();

        commit.setFoodDlgEx(this);
        btnSongDan.setOnClickListener(commit);

        ImageButtonEx btnQuit = new ImageButtonEx(getContext(),
                R.drawable.zj_cailei_1_up, R.drawable.zj_cailei_1_down);

        btnQuit.setText("返回");
        setDefAttr(btnQuit);
        btnQuit.setTextColor(Color.WHITE);
        btnQuit.setOnClickListener(new Done());

        // setOnClickListener replaces the listeners set above, so in this mode the buttons run
        // DelAll and KCCommitSongDan instead.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            btnQuit.setText("全部删除");
            btnQuit.setOnClickListener(new DelAll());

            KCCommitSongDan kcCommitSongDan = new KCCommitSongDan();

            btnSongDan.setOnClickListener(kcCommitSongDan);
        }

        GridBagLayout gbl = new GridBagLayout();

        gbl.add(btnSongDan, 1);
        gbl.add(btnQuit, 1);

        LinearLayout lo = new LinearLayout(getContext());

        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(236, 228, 217));
        }

        gbl.doLayout(lo);

        // ShuangZiXingDingZhiKey gives both buttons the same image for the up and down states.
        if (getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(253, 209, 0));

            btnSongDan.setImg(R.drawable.comfirm_order, R.drawable.comfirm_order);
            btnQuit.setImg(R.drawable.comfirm_order, R.drawable.comfirm_order);
        }

        return lo;
    }

    /**
     * Header label; reflashSum later sets it to the table name, to "已点单", or to the load-failed
     * text.
     */
    private View crtTopViewForXfcp() {
        tvTaiHao = new TextViewEx(getContext());
        tvTaiHao.setTextColor(Color.RED);
        tvTaiHao.setTextSize(FontSizeMgr.coverCompany);
        tvTaiHao.setGravity(Gravity.CENTER);

        GridBagLayout gbl = new GridBagLayout();

        gbl.setOrientation(0);
        gbl.add(tvTaiHao, 1);

        LinearLayout lo = new LinearLayout(getContext());

        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(219, 204, 179));
        }

        gbl.doLayout(lo);

        if (getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(253, 209, 0));
        }

        return lo;
    }

    /**
     * Stacks the header, the row list, the total and the buttons vertically in weights 1:7:1:1.
     */
    private View crtViewForXfcp() {
        GridBagLayout gbl = new GridBagLayout();

        gbl.setOrientation(1);
        gbl.add(crtTopViewForXfcp(), 1);
        gbl.add(crtXfcpView(), 7);
        gbl.add(crtBillViewForXfcp(), 1);
        gbl.add(crtBottomViewForXfcp(), 1);

        LinearLayout lo = new LinearLayout(getContext());

        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(250, 244, 232));
        }

        gbl.doLayout(lo);

        // Listeners are attached only after the builders above have created tvTaiHao and
        // tvBillInfo.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            tvTaiHao.setOnClickListener(new ShowAdmLogin());
            tvBillInfo.setOnClickListener(new Quit());
        }

        if (getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)) {
            lo.setBackgroundColor(Color.rgb(237, 235, 246));
        }

        return lo;
    }

    /**
     * Empty container that upgFoodInfo lays the bill rows into on each refresh.
     */
    private View crtXfcpView() {
        xfcpView = new LinearLayout(getContext());

        return xfcpView;
    }

	/**
	 * The left side is either type and page side by side at 1:7 (BoZiDingZhiKey) or super-type,
	 * type and page stacked at 1:1:8. The same layout object is then turned horizontal to place
	 * the left side (300), glue (2) and the bill panel (90 or 190).
	 */
	@Override
    public View crtContentView() {
        crtTitleView();
        View pageView = crtPageView();
        View typeView = crtTypeView();
        View superTypeView = crtSuperTypeView();

        GridBagLayout gbl = new GridBagLayout();

        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            gbl.setOrientation(0);
            gbl.add(typeView, 1);
            gbl.add(pageView, 7);
        } else {
            gbl.setOrientation(1);
            gbl.add(superTypeView, 1);
            gbl.add(typeView, 1);
            gbl.add(pageView, 8);
        }

        LinearLayout lo2 = new LinearLayout(getContext());

        gbl.doLayout(lo2);

        gbl.setOrientation(0);
        gbl.add(lo2, 300);
        gbl.addGlue(2);

        LinearLayout lo = new LinearLayout(getContext());

        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            gbl.add(crtViewForXfcp(), 90);
            lo.setBackgroundResource(R.drawable.food_dlg_ex_bg);
        } else {
            gbl.add(crtViewForXfcp(), 190);
            lo.setBackgroundColor(Color.WHITE);
        }

        gbl.doLayout(lo);

        return lo;
    }

    @Override
    public void dismiss() {
        // In BoZiDingZhiKey mode calls to dismiss have no effect, so the dialog stays up.
        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            super.dismiss();
        }
    }

    /**
     * Looks up configurable text by key and falls back to the given Chinese default.
     */
    public String getStrVal(String key, String defVal) {
        return StrResMgr.getInstance(getContext()).getStrVal(key, defVal);
    }

    @Override
    public void reflashSum() {
        // The query runs off the UI thread, and views are touched only in onPostExecute. With
        // SERIAL_EXECUTOR, refreshes run one at a time in call order. Each refresh keeps its own
        // foods, rows and total, and the latest call is the last to fill xfcpView.
        new AsyncTask<String, String, String>() {
            // State for one refresh only. doInBackground fills foods and the total; onPostExecute
            // reads them and builds the rows.
            BigDecimal jinEInLocal = BigDecimal.ZERO;
            List<Object[]> foods = new Vector<Object[]>();
            List<FoodRowInBillMgrDlg> rows = new Vector<FoodRowInBillMgrDlg>();

            // Reads every XiaoFeiCaiPing row ordered by order time; the query has no WHERE clause.
            // The amount is ShiPinFei + JiaGongFei. "(赠)" is appended for gifts and "(叫起)" for the
            // JQ state.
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
                sql += "       ,IFNULL(xfcp.SCZhuangTai,'') jq\n";
                sql += "       ,IFNULL(xfcp.ZengSong,0) zs\n";
                sql += "       ,xfcp.XiaFeiCaiPingName2 name2\n";
                sql += "       ,xfcp.XiaFeiCaiPingName3 name3\n";
                sql += "       ,xfcp.DanWei dw2\n";
                sql += "       ,xfcp.DanWei dw3\n";
                sql += "       ,strftime('%H:%M:%S', xfcp.DianCaiShiJian) DianCaiShiJian\n";
                sql += "FROM XiaoFeiCaiPing xfcp\n";
                sql += "ORDER BY xfcp.DianCaiShiJian\n";

                List<SpringEx.CursorEx> foodInfos = executeSqlRetList(sql);

                for (int i = 0; i < foodInfos.size(); i++) {
                    SpringEx.CursorEx foodInfo = foodInfos.get(i);
                    String name = foodInfo.getString(0);

                    String zf = foodInfo.getString(1);
                    BigDecimal sl = foodInfo.getBigDecimal(2);
                    String dw = foodInfo.getString(3);
                    BigDecimal jinE = foodInfo.getBigDecimal(4);
                    Integer pid = foodInfo.getInt(5);
                    String id = foodInfo.getString(6);
                    BigDecimal danJia = foodInfo.getBigDecimal(7);
                    Integer mainPid = foodInfo.getInt(8);
                    boolean isZengSong = foodInfo.getBoolean(10);

                    if (isZengSong) {
                        name += getStrVal("BillMgrDlg.z", "(赠)");
                    }

                    String sQuZhuo = foodInfo.getString(9);

                    if ("JQ".equals(sQuZhuo)) {
                        name += getStrVal("BillMgrDlg.jq", "(叫起)");
                    }

                    String name2 = foodInfo.getString(11);
                    String name3 = foodInfo.getString(12);
                    String dw2 = foodInfo.getString(13);
                    String dw3 = foodInfo.getString(14);
                    String dianCaiShiJian = foodInfo.getString(15);

                    // Array indexes: 0 is serial i+1, 1 is name, 2 is status (always 0), 3 zf, 4
                    // sl, 5 dw, 6 jinE, 7 pid, 8 id, 9 danJia, 10 mainPid, 11 time, and 12 an
                    // empty fuZhuID. Indexes 13 to 16 hold the alternate names and units.
                    Object[] food = new Object[] { i + 1, name, 0, zf, sl, dw,
                                jinE, pid, id, danJia, mainPid, dianCaiShiJian, "", name2,
                                name3, dw2, dw3 };

                    foods.add(food);
                    // BigDecimal is immutable, so the sum must be reassigned. For example, amounts
                    // of 20 and 8.5 give 28.5.
                    jinEInLocal = jinEInLocal.add(jinE);
                }
            }

            // Runs on the UI thread from onPostExecute, rebuilding all rows of this refresh in a
            // scrollable grid whose scrollbars do not fade.
            private void upgFoodInfo() {
                rows.clear();

                GridLayoutScroll gridLayoutScroll = new GridLayoutScroll(7, 1);

                gridLayoutScroll.setNeedScrollbars(true);
                gridLayoutScroll.setFadeScrollbars(false);
                gridLayoutScroll.setOrientation(LinearLayout.VERTICAL);

                Integer rowIdx = 0;

                for (int i = 0; i < foods.size(); i++) {
                    Object[] food = foods.get(i);

                    Integer mainPid = (Integer) food[10];

                    // only main dishes get a serial number
                    if (mainPid == null) {
                        rowIdx++;
                    }

                    FoodRowInBillMgrDlg row = new FoodRowInBillMgrDlg(getContext(),
                            ((mainPid == null) ? rowIdx : null), (String) food[1],
                            (Integer) food[2], (String) food[3],
                            (BigDecimal) food[4], (String) food[5],
                            (BigDecimal) food[6], (Integer) food[7],
                            (String) food[8], (BigDecimal) food[9],
                            (Integer) food[10], (String) food[11],
                            (String) food[12]);

                    // Each row gets the same list object, so rows added later in this loop are
                    // also visible to earlier rows when they delete.
                    row.setRows(rows);
                    gridLayoutScroll.add(row);
                    rows.add(row);
                }

                gridLayoutScroll.doLayout(xfcpView);
            }

            String tblID;
            String tblName;

            @Override
            protected String doInBackground(String... params) {
                try {
                    getBillInfoFromLocalDb();
                    // The table id defaults to "101". Single quotes are doubled for the SQL
                    // literal, so A'1 becomes A''1; a null id formats as the text "null".
                    tblID = spring.getAppCfgPara("CUR_TBL_ID", "101");

                    String sql = "";

                    sql += "SELECT ZuoTaiName\n";
                    sql += "FROM ZuoTai\n";
                    sql += String.format("WHERE ZuoTaiID = '%s'\n",
                            (tblID == null) ? null : tblID.replace("'", "''"));

                    SpringEx.CursorEx cursorEx = spring.executeSqlRetObj(sql);

                    // If no ZuoTai row matches, tblName stays null.
                    if (cursorEx != null) {
                        tblName = cursorEx.getString(0);
                    }
                } catch (Exception e) {
                    // Logged, and onPostExecute shows the load-failed text instead of the rows
                    // and the total gathered before the failure.
                    LogUtils.e(StackTraceToString.getExceptionTrace(e));
                    return String.valueOf(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // A non-null result means the load did not complete, so no bill or total is shown.
                if (result != null) {
                    // The total is cleared as well, so a failed load shows no stale amount.
                    tvTaiHao.setText(getStrVal("BillMgrDlg.loadFailed", "账单加载失败"));
                    tvBillInfo.setText("");
                    return;
                }
                tvTaiHao.setText(tblName);

                if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
                    // In BoZiDingZhiKey mode the table name is replaced by a fixed label.
                    tvTaiHao.setText("已点单");
                }

                // A zero total blanks the label. Otherwise it reads, for example, "共2项，¥28.50元"
                // under a Chinese default locale.
                if (jinEInLocal.compareTo(BigDecimal.ZERO) == 0) {
                    tvBillInfo.setText("");
                } else {
                    String strBillInfo = String.format("共%d项，%s元", foods.size(),
                            NumberFormat.getCurrencyInstance().format(jinEInLocal));

                    tvBillInfo.setText(strBillInfo);
                }

                // The rows are rebuilt last, after the labels are set.
                upgFoodInfo();
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
    }
}
