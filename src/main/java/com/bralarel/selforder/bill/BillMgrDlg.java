/*
 * Builds the bill management dialog and keeps it filled. The dialog stacks a title bar (table and
 * staff labels), a header for the dish list, a list area, four total lines (subtotal, service,
 * discount, total) and a function bar. reflash() starts an AsyncTask whose background phase reads
 * the locally ordered dishes and the local receivable amount from the local database, looks up the
 * staff name and, when a table is chosen, asks the server for that bill; onPostExecute then writes
 * the totals and rebuilds the rows on the UI thread. The click handlers and onStart end in
 * reflash(), and each row reads the outer rows list and the saved server totals to recompute
 * itself.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.StackTraceToString;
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
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.sys.LoginDlg;
import com.bralarel.selforder.tbl.KaiTaiDlg;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog whose content comes from crtContentView; tblID and billName must be set, through SelTbl
 * or the setters, before reflash asks the server for a bill.
 */
public class BillMgrDlg extends DlgBase {
	/**
	 * Table ID, used with billName in getBillIDByName lookups; null until a table is chosen.
	 */
	private String tblID;
	/**
	 * Holds the chosen table's name, since SelTbl stores tblName here; null means no table, which
	 * MoreFun, SendOrder and reflash test.
	 */
	private String billName;

	private TextView tvXiaoJi;
	private TextView tvXiaoJiLab;
	private TextView tvFuWuFei;
	private TextView tvFuWuFeiLab;
	private TextView tvZheKou;
	private TextView tvZheKouLab;
	private TextView tvHeJi;
	private TextView tvHeJiLab;
	private TextView tvTableName;
	private TextView tvWaitName;
	private ImageButtonEx btnMoreFunc;
	private LinearLayout xfcpView;
	private LinearLayout funcView;
	/**
	 * Rebuilt by each upgFoodInfo; rows scan it to find their sub-rows and to move the selection
	 * highlight.
	 */
	private List<FoodRowInBillMgrDlg> rows = new Vector<FoodRowInBillMgrDlg>();
	/**
	 * Closed together with this dialog by WanChengDianCai, so it must be set through setFoodDlg
	 * before that button is pressed.
	 */
	private FoodDlg foodDlg;

	/**
	 * Server-only food fee and receivable, kept from the last refresh so a row can add a fresh
	 * local sum without another server call; e.g. server 100 plus local 25 shows a subtotal of
	 * 125.
	 */
	private BigDecimal allShiPingFeiFromServer = BigDecimal.ZERO;
	private BigDecimal allJinEFromServer = BigDecimal.ZERO;

	public BillMgrDlg(Context context) {
		super(context);
	}

	/**
	 * Four label/value lines, each with the label up to 340, the value up to 460 and glue up to
	 * 480; the views start empty and upgBillInfo fills their text.
	 */
	private View crtBillInfoView() {
		AbsoluteLayoutEx absLayout;
		GridLayoutEx grid;
		LinearLayout result = null;
		LinearLayout xiaoJiRow;
		LinearLayout fuWuFeiRow;
		LinearLayout zheKouRow;
		LinearLayout heJiRow;

		// 同一个布局器依次排出四行
		absLayout = new AbsoluteLayoutEx();
		// Orientation 0 lays items side by side, while 1 stacks them, as crtTitleView's own
		// comment shows.
		absLayout.setOrientation(0);

		// 小计
		tvXiaoJi = new TextViewEx(getContext());
		tvXiaoJi.setTextColor(Color.BLACK);
		tvXiaoJi.setTextSize(getComFontSize());
		tvXiaoJi.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		tvXiaoJiLab = new TextViewEx(getContext());
		tvXiaoJiLab.setTextColor(Color.BLACK);
		tvXiaoJiLab.setTextSize(getComFontSize());
		tvXiaoJiLab.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		xiaoJiRow = new LinearLayout(getContext());
		absLayout.add(tvXiaoJiLab, 340);
		absLayout.add(tvXiaoJi, 460);
		absLayout.addGlue(480);
		absLayout.doLayout(xiaoJiRow);

		// 服务
		tvFuWuFei = new TextViewEx(getContext());
		tvFuWuFei.setTextColor(Color.BLACK);
		tvFuWuFei.setTextSize(getComFontSize());
		tvFuWuFei.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		tvFuWuFeiLab = new TextViewEx(getContext());
		tvFuWuFeiLab.setTextColor(Color.BLACK);
		tvFuWuFeiLab.setTextSize(getComFontSize());
		tvFuWuFeiLab.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		fuWuFeiRow = new LinearLayout(getContext());
		absLayout.add(tvFuWuFeiLab, 340);
		absLayout.add(tvFuWuFei, 460);
		absLayout.addGlue(480);
		absLayout.doLayout(fuWuFeiRow);

		// 折扣
		tvZheKou = new TextViewEx(getContext());
		tvZheKou.setTextColor(Color.BLACK);
		tvZheKou.setTextSize(getComFontSize());
		tvZheKou.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		tvZheKouLab = new TextViewEx(getContext());
		tvZheKouLab.setTextColor(Color.BLACK);
		tvZheKouLab.setTextSize(getComFontSize());
		tvZheKouLab.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		zheKouRow = new LinearLayout(getContext());
		absLayout.add(tvZheKouLab, 340);
		absLayout.add(tvZheKou, 460);
		absLayout.addGlue(480);
		absLayout.doLayout(zheKouRow);

		// 合计
		tvHeJi = new TextViewEx(getContext());
		tvHeJi.setTextColor(Color.BLACK);
		tvHeJi.setTextSize(getComFontSize());
		tvHeJi.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		tvHeJiLab = new TextViewEx(getContext());
		tvHeJiLab.setTextColor(Color.BLACK);
		tvHeJiLab.setTextSize(getComFontSize());
		tvHeJiLab.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		heJiRow = new LinearLayout(getContext());
		absLayout.add(tvHeJiLab, 340);
		absLayout.add(tvHeJi, 460);
		absLayout.addGlue(480);
		absLayout.doLayout(heJiRow);

		// 总布局
		grid = new GridLayoutEx(4, 1);
		grid.add(xiaoJiRow);
		grid.add(fuWuFeiRow);
		grid.add(zheKouRow);
		grid.add(heJiRow);

		result = new LinearLayout(getContext());
		grid.doLayout(result);

		return result;
	}

	/**
	 * Bottom bar with more-functions on the left and clear and order on the right; btnMoreFunc is
	 * kept in a field because onPostExecute hides it when no staff is logged in.
	 */
	private View crtFuncView() {
		BorderLayout borderLayout;
		LinearLayout moreFuncView;
		ImageButtonEx btnBrush;
		ImageButtonEx btnSave;
		AbsoluteLayoutEx absLayout;
		LinearLayout result = null;

		borderLayout = new BorderLayout();
		btnMoreFunc = new ImageButtonEx(getContext(),
				R.drawable.bill_mgr_dlg_more_func_up,
				R.drawable.bill_mgr_dlg_more_func_down);
		btnMoreFunc.setText("更多功能");
		// -1 as an ARGB int is opaque white, the same value as Color.WHITE.
		spring.setAttr(btnMoreFunc, getComFontSize(), -1, Gravity.CENTER);
		btnMoreFunc.setOnClickListener(new MoreFun());
		// The button is wrapped in its own container so it can be placed as one item in the bar
		// below.
		borderLayout.add(btnMoreFunc, BorderLayout.POSTION.CENTER);

		moreFuncView = new LinearLayout(getContext());
		borderLayout.doLayout(moreFuncView);

		btnBrush = new ImageButtonEx(getContext(),
				R.drawable.bill_mgr_dlg_func_up,
				R.drawable.bill_mgr_dlg_func_down);
		btnBrush.setText("清空");
		btnBrush.setOnClickListener(new Clear());
		spring.setAttr(btnBrush, getComFontSize(), -1, Gravity.CENTER);

		btnSave = new ImageButtonEx(getContext(),
				R.drawable.bill_mgr_dlg_func_up,
				R.drawable.bill_mgr_dlg_func_down);
		btnSave.setText("下单");
		btnSave.setOnClickListener(new SendOrder());
		spring.setAttr(btnSave, getComFontSize(), -1, Gravity.CENTER);

		absLayout = new AbsoluteLayoutEx();
		absLayout.setOrientation(0);
		absLayout.addGlue(20);
		absLayout.add(moreFuncView, 140);
		absLayout.addGlue(546);
		absLayout.add(btnBrush, 646);
		absLayout.addGlue(656);
		absLayout.add(btnSave, 756);
		absLayout.addGlue(776);

		funcView = new LinearLayout(getContext());
		absLayout.doLayout(funcView);

		result = funcView;

		return result;
	}

	/**
	 * Wraps a header caption with a vertical divider on its east side, so each column header ends
	 * in a separator.
	 */
	private View crtTblHeader(TextView view) {
		LinearLayout vLine;
		BorderLayout borderLayout;
		LinearLayout result = null;

		vLine = new LinearLayout(getContext());
		vLine.setBackgroundResource(R.drawable.bill_mgr_vline);

		borderLayout = new BorderLayout();
		borderLayout.add(view, BorderLayout.POSTION.CENTER);
		borderLayout.add(vLine, BorderLayout.POSTION.EAST);

		result = new LinearLayout(getContext());
		borderLayout.doLayout(result);

		return result;
	}

	/**
	 * Left and right columns each pad one button vertically (glue 15, button to 65, glue to 80);
	 * the table label opens SelTbl and the staff label toggles login through SwtMode.
	 */
	private View crtTitleView() {
		ImageButtonEx btnContinue;
		ImageButtonEx btnFinish;
		AbsoluteLayoutEx absLayout;
		LinearLayout result = null;

		// 同一个布局器先纵向排出左右两个按钮，再横向排出整行
		absLayout = new AbsoluteLayoutEx();
		absLayout.setOrientation(1);

		btnContinue = new ImageButtonEx(getContext(),
				R.drawable.bill_mgr_jixi_diancai_up,
				R.drawable.bill_mgr_jixi_diancai_down);
		spring.setAttr(btnContinue, FontSizeMgr.comSize, -1, Gravity.CENTER);
		btnContinue.setText("继续点菜");
		btnContinue.setOnClickListener(new JiXuDianCai());

		absLayout.addGlue(15);
		absLayout.add(btnContinue, 65);
		absLayout.addGlue(80);

		LinearLayout lv = new LinearLayout(getContext());
		absLayout.doLayout(lv);

		tvTableName = new TextViewEx(getContext());
		spring.setAttr(tvTableName, FontSizeMgr.comSize, Color.BLACK,
				Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvTableName.setOnClickListener(new SelTbl());

		tvWaitName = new TextViewEx(getContext());
		spring.setAttr(tvWaitName, FontSizeMgr.comSize, Color.BLACK,
				Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tvWaitName.setOnClickListener(new SwtMode());

		btnFinish = new ImageButtonEx(getContext(),
				R.drawable.bill_mgr_wcdc_up, R.drawable.bill_mgr_wcdc_down);
		spring.setAttr(btnFinish, FontSizeMgr.comSize, -1, Gravity.CENTER);
		btnFinish.setText("完成点菜");
		btnFinish.setOnClickListener(new WanChengDianCai());

		absLayout.addGlue(15);
		absLayout.add(btnFinish, 65);
		absLayout.addGlue(80);
		LinearLayout rightLayout = new LinearLayout(getContext());
		absLayout.doLayout(rightLayout);

		// Switching orientation after the two column layouts lets the same layout object place
		// those finished columns in one row; lv and rightLayout must be laid out before they are
		// added here.
		absLayout.setOrientation(0);

		absLayout.addGlue(15);
		absLayout.add(lv, 135);
		absLayout.addGlue(230);
		absLayout.add(tvTableName, 450);
		absLayout.addGlue(520);
		absLayout.add(tvWaitName, 640);
		absLayout.add(rightLayout, 760);
		absLayout.addGlue(776);
		LinearLayout l = new LinearLayout(getContext());
		absLayout.doLayout(l);

		result = l;

		return result;
	}

	/**
	 * Column captions for sequence, name, unit price, quantity and amount.
	 */
	private View crtXfcpTitleView() {
		TextView tvSn;
		TextView tvName;
		TextView tvPrice;
		TextView tvAmount;
		TextView tvJinE;
		AbsoluteLayoutEx absLayout;
		LinearLayout result = null;

		tvSn = new TextViewEx(getContext());
		spring.setAttr(tvSn, getComFontSize(), Color.BLACK, Gravity.CENTER);
		tvSn.setText("序号");

		tvName = new TextViewEx(getContext());
		spring.setAttr(tvName, getComFontSize(), Color.BLACK, Gravity.CENTER);
		tvName.setText("菜名");

		tvPrice = new TextViewEx(getContext());
		spring.setAttr(tvPrice, getComFontSize(), Color.BLACK, Gravity.CENTER);
		tvPrice.setText("单价");

		tvAmount = new TextViewEx(getContext());
		spring.setAttr(tvAmount, getComFontSize(), Color.BLACK, Gravity.CENTER);
		tvAmount.setText("数量");

		tvJinE = new TextViewEx(getContext());
		spring.setAttr(tvJinE, getComFontSize(), Color.BLACK, Gravity.CENTER);
		tvJinE.setText("小计");

		absLayout = new AbsoluteLayoutEx();
		absLayout.setOrientation(0);

		// From the name column on, the end coordinates 400, 530, 650 and 776 match the row columns
		// in crtChileView, so a change here needs the same change there.
		absLayout.add(crtTblHeader(tvSn), 90);
		absLayout.add(crtTblHeader(tvName), 400);
		absLayout.add(crtTblHeader(tvPrice), 530);
		absLayout.add(crtTblHeader(tvAmount), 650);
		absLayout.add(crtTblHeader(tvJinE), 776);

		result = new LinearLayout(getContext());
		absLayout.doLayout(result);

		return result;
	}

	/**
	 * Empty container kept in xfcpView; upgFoodInfo lays the rebuilt rows into it on each refresh.
	 */
	private View crtXfcpView() {
		xfcpView = new LinearLayout(getContext());

		return xfcpView;
	}

	/**
	 * Stacks the sections top to bottom: title to 80, header to 140, dish list to 1000, totals to
	 * 1156, then the function bar between glue to 1250.
	 */
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx absLayout;
		LinearLayout result;

		absLayout = new AbsoluteLayoutEx();
		absLayout.setOrientation(1);

		absLayout.add(crtTitleView(), 80);
		absLayout.add(crtXfcpTitleView(), 140);
		absLayout.add(crtXfcpView(), 1000);
		absLayout.add(crtBillInfoView(), 1156);
		absLayout.addGlue(1188);
		absLayout.add(crtFuncView(), 1236);
		absLayout.addGlue(1250);

		result = new LinearLayout(getContext());
		result.setBackgroundResource(R.drawable.bill_mgr_bg);

		absLayout.doLayout(result);

		return result;
	}

	/**
	 * Opens a table chooser showing all, busy and empty tables, with no names hidden; the results
	 * are read as soon as show() returns.
	 */
	private class SelTbl extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			List<TblSelDlg.TblStatus> status;
			TblSelDlg tblSelDlg;

			status = new Vector<TblSelDlg.TblStatus>();
			status.add(TblSelDlg.TblStatus.All);
			status.add(TblSelDlg.TblStatus.Busy);
			status.add(TblSelDlg.TblStatus.Empty);

			tblSelDlg = new TblSelDlg(getContext());
			tblSelDlg.setAllStatus(status);
			tblSelDlg.setNotShowTblName(new HashSet<String>());
			tblSelDlg.setTitle("餐台管理");
			tblSelDlg.show();

			if (tblSelDlg.getHasChange()) {
				String tblID;
				String tblName;
				String billName;

				tblID = tblSelDlg.getResTblId();
				tblName = tblSelDlg.getResTblName();

				// A null or empty result means the chosen table has no bill yet, so one must be
				// opened with KaiTaiDlg first.
				billName = getBillIDByName(tblID, tblName);

				if (billName == null || billName.equals("")) {
					String curUserID;
					KaiTaiDlg kaiTaiDlg;

					curUserID = getCurStaffID();

					// Returning here skips setTblID, so the previous table selection stays in
					// place.
					if (curUserID == null) {
						showMsgDlg("请您先登录，谢谢！");
						return;
					}

					kaiTaiDlg = new KaiTaiDlg(getContext());
					kaiTaiDlg.setTblID(tblID);
					kaiTaiDlg.setTblName(tblName);
					kaiTaiDlg.show();
				}

				// The table name is stored as the bill name; getBillFromServer later passes both
				// back to getBillIDByName.
				setTblID(tblID);
				setBillName(tblName);

				reflash();
			}
		}
	}

	/**
	 * Toggles the login state: with no current staff it opens LoginDlg, otherwise it confirms and
	 * logs out.
	 */
	private class SwtMode extends OnClickListenerEx {
		private void login() {
			LoginDlg loginDlg;

			loginDlg = new LoginDlg(getContext());
			loginDlg.show();
		}

		private void logout() {
			boolean comfirmResult;
			JSONObjectEx request;
			WSResponse wsResponse;
			BaseResponse baseResponse;

			comfirmResult = showComfirmDlg("您确定要退出登录吗？");

			if (comfirmResult) {
				request = getJsonObject("LOGOUT");
				wsResponse = sendMsg(request);

				// A null or unsuccessful response shows the network message; a server code other
				// than 1 shows the server's detail text instead.
				if (wsResponse != null && wsResponse.isSuccess()) {
					baseResponse = wsResponse.getBaseResponse();
					if (baseResponse.getCode() != 1) {
						showMsgDlg(baseResponse.getDetail());
					} else {
						// Clears the CUR_USER entry that getCurStaffID reads.
						MemoryCache.getInstance().putString("CUR_USER",
								null);
					}
				} else {
					showMsgDlg("网络连接失败！");
				}
			}
		}

		@Override
		public void onClickEx(View v) {
			String curStaffID;

			curStaffID = getCurStaffID();

			if (curStaffID == null) {
				login();
			} else {
				logout();
			}

			// Runs whether or not login or logout went through, so the staff label and the
			// more-functions button follow the current cache state.
			reflash();
		}
	}

	/**
	 * Closes this dialog and the food dialog together; JiXuDianCai below closes only this one.
	 */
	private class WanChengDianCai extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			dismiss();
			foodDlg.dismiss();
		}
	}

	private class JiXuDianCai extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			dismiss();
		}
	}

	/**
	 * Requires a logged-in staff and a chosen table before opening BillFuncDlg, which receives
	 * this dialog as its owner.
	 */
	private class MoreFun extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			String curStaffID;
			String billName;
			BillFuncDlg billFuncDlg;

			curStaffID = getCurStaffID();
			if (curStaffID == null) {
				showMsgDlg("请您先登录，谢谢！");
				return;
			}

			billName = getBillName();
			if (billName == null) {
				showMsgDlg("请您先选择餐台，谢谢！");
				return;
			}

			billFuncDlg = new BillFuncDlg(getContext());
			billFuncDlg.setBillMgrDlg(BillMgrDlg.this);
			billFuncDlg.show();
		}
	}

	/**
	 * After confirmation, calls clearAllFoods with the CUR_BILL_NAME key, then upgXiaoFeiDan with
	 * the bill pid, then reflash re-reads both.
	 */
	private class Clear extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			boolean comfirm;

			comfirm = showComfirmDlg("您确定要清除所点菜品吗？");

			if (comfirm) {
				clearAllFoods("CUR_BILL_NAME");
				upgXiaoFeiDan(getBillPid());
				reflash();
			}
		}
	}

	/**
	 * Same login and table checks as MoreFun; after confirmation it calls clearAllFoods with the
	 * CUR_BILL_NAME key and refreshes.
	 */
	private class SendOrder extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			String curStaffID;
			String billName;
			boolean comfirm;

			curStaffID = getCurStaffID();

			if (curStaffID == null) {
				showMsgDlg("请您先登录，谢谢！");
				return;
			}

			billName = getBillName();

			if (billName == null) {
				showMsgDlg("请您先选择餐台，谢谢！");
				return;
			}

			comfirm = showComfirmDlg("您确要下单吗？");

			if (comfirm) {
				clearAllFoods("CUR_BILL_NAME");
				reflash();
			}
		}
	}

	/**
	 * Each call starts a new task; its fields carry results from the background phase to
	 * onPostExecute, and their defaults (zero totals, empty list, null staff) are what gets shown
	 * when a step is skipped or fails.
	 */
	public void reflash() {
		new AsyncTask<String, String, String>() {
			List<Object[]> foods = new Vector<Object[]>();
			Integer renShu = 0;
			Double shiPinFei = 0.0;
			Double fuWuFeiLv = 0.0;
			Double fuWuFei = 0.0;
			Double zheKou = 0.0;
			Double yinShouJinE = 0.0;
			BigDecimal jinEInLocal = BigDecimal.ZERO;
			String curStaff = null;

			BaseResponse bill;

			@Override
			protected String doInBackground(String... params) {

				// Runs first, before the local queries read XiaoFeiCaiPing and XiaoFeiDan.
				upgXiaoFeiDan(getBillPid());

				// 获取订单基本信息
				getBillInfoFromLocalDb();

				// 获取当前用户
				getCurUser();

				// 如果已选择餐台，则从服务器获取订单信息
				if (getBillName() != null) {
					getBillFromServer();
				}

				return null;
			}

			// Resolves the cached staff ID to a StaffName from XiTongYongHu; curStaff stays null
			// when nobody is logged in or no row matches, and onPostExecute treats that as logged
			// out.
			private void getCurUser() {
				String curStaffID;
				StringBuilder sql;
				SpringEx.CursorEx cursor;

				curStaffID = getCurStaffID();

				// 如果当前用户不为空
				if (curStaffID != null) {
					sql = new StringBuilder();

					sql.append("SELECT StaffName\n");
					sql.append("FROM XiTongYongHu\n");
					// 单引号转义，防止SQL注入
					sql.append(String.format("WHERE StaffID = '%s'\n",
							curStaffID.replace("'", "''")));

					cursor = executeSqlRetObj(sql.toString());

					if (cursor != null) {
						curStaff = cursor.getString(0);
					}
				}
			}

			// Runs on the UI thread, so all view updates happen here rather than in
			// doInBackground; totals are written before the rows are rebuilt.
			@Override
			protected void onPostExecute(String result) {
				upgBillInfo();
				upgFoodInfo();

				// With no staff name the label asks for login and more-functions is hidden,
				// removing its gate from view.
				if (curStaff == null) {
					tvWaitName.setText("请您登录");
					btnMoreFunc.setVisibility(View.GONE);
				} else {
					tvWaitName.setText(curStaff);
					btnMoreFunc.setVisibility(View.VISIBLE);
				}
			}

			// 获取本地点菜信息及本地应收金额
			private void getBillInfoFromLocalDb() {
				List<SpringEx.CursorEx> cursors;
				SpringEx.CursorEx tmpCursor;
				SpringEx.CursorEx cursor;
				StringBuilder sql;
				String foodName;
				String cookWay;
				BigDecimal foodAmount;
				String foodUnit;
				BigDecimal jinE;
				Integer foodPid;
				String foodID;
				BigDecimal foodPrice;
				Object[] objs;
				String jiaQi;
				Boolean zengSong;
				Integer mainPid;

				// No WHERE clause, so every locally held dish row is read; the amount column adds
				// food fee and processing fee.
				sql = new StringBuilder();

				sql.append("SELECT xfcp.XiaFeiCaiPingName\n");
				sql.append("       ,xfcp.ZuoFa\n");
				sql.append("       ,xfcp.DianCaiShuLiang\n");
				sql.append("       ,xfcp.DanWei\n");
				sql.append("       ,(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n");
				sql.append("       ,xfcp.PID\n");
				sql.append("       ,xfcp.XiaFeiCaiPingID\n");
				sql.append("       ,xfcp.JiaGe\n");
				sql.append("       ,xfcp.MainCai\n");
				sql.append("       ,IFNULL(xfcp.SCZhuangTai,'') jq\n");
				sql.append("       ,IFNULL(xfcp.ZengSong,0) zs\n");
				sql.append("FROM XiaoFeiCaiPing xfcp\n");

				cursors = executeSqlRetList(sql.toString());

				for (int index = 0; index < cursors.size(); index++) {
					tmpCursor = cursors.get(index);

					foodName = tmpCursor.getString(0);
					cookWay = tmpCursor.getString(1);
					foodAmount = tmpCursor.getBigDecimal(2);
					foodUnit = tmpCursor.getString(3);
					jinE = tmpCursor.getBigDecimal(4);
					foodPid = tmpCursor.getInt(5);
					foodID = tmpCursor.getString(6);
					foodPrice = tmpCursor.getBigDecimal(7);
					mainPid = tmpCursor.getInt(8);
					jiaQi = tmpCursor.getString(9);
					zengSong = tmpCursor.getBoolean(10);

					// Gift and JQ markers are appended to the name here;
					// FoodRowInBillMgrDlg.reflash applies the same two suffixes when a row
					// re-reads itself.
					if (zengSong) {
						foodName = foodName + "(赠)";
					}

					if ("JQ".equals(jiaQi)) {
						foodName = foodName + "(叫起)";
					}

					// Positions are index, name, status, cook way, quantity, unit, amount, pid,
					// ID, price, main pid; getBillFromServer builds the same order and upgFoodInfo
					// casts by position, so all three must change together. Local dishes get
					// status 0, shown as pending.
					objs = new Object[] { index + 1, foodName, 0, cookWay,
							foodAmount, foodUnit, jinE, foodPid, foodID,
							foodPrice, mainPid };
					foods.add(objs);
				}

				sql = new StringBuilder();

				sql.append("SELECT YingShouJinE\n");
				sql.append("FROM XiaoFeiDan\n");

				// Reads YingShouJinE from XiaoFeiDan; upgBillInfo adds it to both the server
				// subtotal and the server total.
				cursor = executeSqlRetObj(sql.toString());

				if (cursor != null) {
					jinEInLocal = cursor.getBigDecimal(0);
				}
			}

			// 从服务器中获取订单信息
			private void getBillFromServer() {
				String billID;
				JSONObjectEx request;
				WSResponse wsResponse;
				BaseResponse baseResponse;
				Integer pid;
				String foodName;
				String cookWay;
				Integer status;
				String unit;
				Double amount;
				Double jinE;
				Double price;
				String sn;
				Object[] objs;
				Integer mainPid;

				// 没有账单号则直接返回
				billID = getBillIDByName(getTblID(), getBillName());

				// Without a bill ID no request is sent, and only the local data is shown.
				if (billID == null) {
					return;
				}

				request = getJsonObject("ZDCX");
				request.put("BillID", billID);

				wsResponse = sendMsg(request);
				if (wsResponse != null && wsResponse.isSuccess()) {
					baseResponse = wsResponse.getBaseResponse();
					// Any failure leaves the task's fields at their defaults, so the server part
					// of the totals shows as zero.
					if (baseResponse.getCode() != 1) {
						LogUtils.e(baseResponse.getDetail());
						return;
					}
				} else {
					return;
				}

				// Kept in a task field; the scalar totals are read from it below.
				bill = baseResponse;

				renShu = bill.getInt("People");
				shiPinFei = bill.getDouble("ShiPingFei");
				fuWuFeiLv = bill.getDouble("FuWuFeiLv");
				fuWuFei = bill.getDouble("FuWuFei");
				zheKou = bill.getDouble("ZheKouE");
				yinShouJinE = bill.getDouble("SumOfComsume");

				// Server dishes are appended after the local ones; a malformed item is logged and
				// skipped while the rest still load.
				JSONArray items = bill.getJSONArray("Foods");
				for (int index = 0; index < items.length(); index++) {
					try {
						JSONObject item = items.getJSONObject(index);

						pid = item.getInt("FoodPID");
						foodName = item.getString("FoodName");
						cookWay = item.getString("CookWayText");
						status = item.getInt("Status");
						unit = item.getString("Unit");
						amount = item.getDouble("Amount");
						jinE = item.getDouble("Sum");
						sn = item.getString("FoodID");
						price = item.getDouble("Price");

						// A missing MainCai makes getInt throw, which leaves mainPid null, and
						// upgFoodInfo treats that as a main dish.
						mainPid = null;
						try {
							mainPid = item.getInt("MainCai");
						} catch (Exception e) {
						}

						// The first element restarts at 1 here, but upgFoodInfo never reads
						// position 0; it numbers the rows itself.
						objs = new Object[] { index + 1, foodName, status,
								cookWay, BigDecimal.valueOf(amount), unit,
								BigDecimal.valueOf(jinE), pid, sn,
								BigDecimal.valueOf(price), mainPid };

						foods.add(objs);
					} catch (JSONException e) {
						LogUtils.e(StackTraceToString.getExceptionTrace(e));
					}
				}
			}

			// 更新订单基本信息
			private void upgBillInfo() {
				// Saved before the local amount is added below, so upgZongJinE can later add a new
				// local sum to the server-only values.
				allShiPingFeiFromServer = BigDecimal.valueOf(shiPinFei);
				allJinEFromServer = BigDecimal.valueOf(yinShouJinE);

				// Example: server food fee 80 plus local 20 shows a subtotal of 100, while
				// allShiPingFeiFromServer stays 80.
				shiPinFei += jinEInLocal.doubleValue();

				if (getBillName() != null) {
					tvTableName.setText(String.format("%s(%d人)", getBillName(),
							renShu));
				} else {
					tvTableName.setText("请您选择餐台");
				}

				tvXiaoJiLab.setText("小计：");
				tvXiaoJi.setText(cvtDoubleWithPoint(shiPinFei));

				// A rate of 0.1 passes 10 to cvtDouble, and %% prints a literal percent sign
				// before the label text.
				tvFuWuFeiLab.setText(String.format("%s%%服务：",
						cvtDouble(fuWuFeiLv * 100)));
				tvFuWuFei.setText(cvtDoubleWithPoint(fuWuFei));

				tvZheKouLab.setText("折扣：");
				tvZheKou.setText(cvtDoubleWithPoint(zheKou));

				// Only subtotal and total include the local amount; service and discount show the
				// server values alone.
				yinShouJinE += jinEInLocal.doubleValue();

				tvHeJiLab.setText("合计：");
				tvHeJi.setText(cvtDoubleWithPoint(yinShouJinE));
			}

			// 更新订单中点菜信息
			private void upgFoodInfo() {
				FoodRowInBillMgrDlg foodRow;
				Integer sn = null;
				Integer mainPid;

				rows.clear();

				// A new scrollable grid is laid into xfcpView at the end of this method.
				GridLayoutScroll grid = new GridLayoutScroll(13, 1);

				grid.setOrientation(1);

				// 只有主菜才有序号
				Integer number = 0;
				for (int index = 0; index < foods.size(); index++) {
					Object[] objs = foods.get(index);

					sn = null;

					// Only rows with a null main pid get a number; sub-dishes pass a null sn and
					// show ">>"; e.g. main, sub, main becomes 1, >>, 2.
					mainPid = (Integer) objs[10];
					if (mainPid == null) {
						number++;
						sn = number;
					}

					foodRow = new FoodRowInBillMgrDlg(getContext(), sn,
							(String) objs[1], (Integer) objs[2],
							(String) objs[3], (BigDecimal) objs[4],
							(String) objs[5], (BigDecimal) objs[6],
							(Integer) objs[7], (String) objs[8],
							(BigDecimal) objs[9], mainPid);
					grid.add(foodRow);
					rows.add(foodRow);
				}

				// Lays the new grid into the container created by crtXfcpView.
				grid.doLayout(xfcpView);
			}
		}.execute("");
	}

	/**
	 * One dish row; its public fields hold the dish data for the function dialogs, and pid links
	 * it to its sub-rows through their mainPid.
	 */
	public class FoodRowInBillMgrDlg extends LinearLayout {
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

		private TextView tvSn;
		private TextView tvName;
		private TextView tvPrice;
		private TextView tvAmount;
		private TextView tvJinE;
		private TextView tvStatus;

		public FoodRowInBillMgrDlg(Context context, Integer sn, String name,
				Integer status, String zf, BigDecimal sl, String dw,
				BigDecimal jinE, Integer pid, String id, BigDecimal danJia,
				Integer mainPid) {
			super(context);

			// Must run first, since it creates the TextViews the lines below write to.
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

			if (sn != null) {
				tvSn.setText(String.valueOf(sn));
			} else {
				tvSn.setText(">>");
			}

			tvAmount.setText(String.format("%s%s", cvtDouble(sl.doubleValue()),
					dw));
			tvJinE.setText(cvtDoubleWithPoint(jinE.doubleValue()));
			tvName.setText(String.format("%s %s", name, zf));
			tvPrice.setText(spring.cvtDoubleWithPoint(danJia.doubleValue()));

			// Status codes 0 to 5 choose the badge and its text; any other value leaves the badge
			// empty.
			switch (status) {
			case 0:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_local);
				tvStatus.setText("待送");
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
			}
		}

		/**
		 * Lays out the row's columns with a line beneath, and makes the whole row clickable.
		 */
		private void crtChileView() {
			BorderLayout borderLayout;
			AbsoluteLayoutEx absLayout;
			LinearLayout result;
			LinearLayout contentLayout;
			LinearLayout lineView;

			tvSn = new TextViewEx(getContext());
			setDefAttr(tvSn);

			tvStatus = new TextViewEx(getContext());
			setDefAttr(tvStatus);
			tvStatus.setTextColor(Color.WHITE);

			tvName = new TextViewEx(getContext());
			setDefAttr(tvName);
			tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			tvPrice = new TextViewEx(getContext());
			setDefAttr(tvPrice);
			tvPrice.setGravity(Gravity.CENTER);

			tvAmount = new TextViewEx(getContext());
			setDefAttr(tvAmount);
			tvAmount.setGravity(Gravity.CENTER);

			tvJinE = new TextViewEx(getContext());
			setDefAttr(tvJinE);
			tvJinE.setGravity(Gravity.CENTER);

			absLayout = new AbsoluteLayoutEx();
			absLayout.setOrientation(0);

			// Sequence number to 40 and status badge to 100 share the span that the header's
			// sequence caption covers up to 90.
			absLayout.add(tvSn, 40);
			absLayout.add(tvStatus, 100);
			absLayout.add(tvName, 400);
			absLayout.add(tvPrice, 530);
			absLayout.add(tvAmount, 650);
			absLayout.add(tvJinE, 776);

			contentLayout = new LinearLayout(getContext());
			absLayout.doLayout(contentLayout);

			lineView = new LinearLayout(getContext());
			lineView.setBackgroundResource(R.drawable.bill_mgr_line);

			borderLayout = new BorderLayout();
			borderLayout.add(contentLayout, BorderLayout.POSTION.CENTER);
			borderLayout.add(lineView, BorderLayout.POSTION.SOUTH);
			borderLayout.doLayout(this);

			result = this;

			result.setOnClickListener(new OnClick());
		}

		/**
		 * Scans every row in the outer list for those whose mainPid equals this pid; returns an
		 * empty list when there are none.
		 */
		private List<FoodRowInBillMgrDlg> getSubRow() {
			List<FoodRowInBillMgrDlg> subRow;

			subRow = new Vector<FoodRowInBillMgrDlg>();

			for (FoodRowInBillMgrDlg value : rows) {
				if (value.mainPid != null && value.mainPid.equals(pid)) {
					subRow.add(value);
				}
			}

			return subRow;
		}

		/**
		 * Sums the local food and processing fees of dishes joined to the bill named
		 * CUR_BILL_NAME, zero when there are none, and adds it to the saved server totals; e.g.
		 * local 30, server food fee 100 and server receivable 110 give 130 and 140.
		 */
		private void upgZongJinE() {
			SpringEx.CursorEx cursor1;
			BigDecimal jinE;
			StringBuilder sql;

			jinE = BigDecimal.ZERO;

			sql = new StringBuilder();

			sql.append("SELECT IFNULL(SUM(xfcp.ShiPinFei + xfcp.JiaGongFei),0) jinE\n");
			sql.append("FROM XiaoFeiCaiPing xfcp\n");
			sql.append("INNER JOIN XiaoFeiDan xfd ON xfcp.XiaoFeiD = xfd.PID\n");
			sql.append(String.format("WHERE xfd.XiaoFeiDanName = '%s'\n",
					"CUR_BILL_NAME"));

			cursor1 = executeSqlRetObj(sql.toString());
			if (cursor1 != null) {
				jinE = cursor1.getBigDecimal(0);
			}

			// Only subtotal and total change; service and discount keep the values from the last
			// full refresh.
			tvXiaoJi.setText(cvtDoubleWithPoint(jinE.add(allShiPingFeiFromServer).doubleValue()));
			tvHeJi.setText(cvtDoubleWithPoint(jinE.add(allJinEFromServer).doubleValue()));
		}

		/**
		 * Re-reads this dish by pid and updates its texts and danJia, then refreshes each sub-row
		 * the same way, then the totals; the sequence number and status badge are not updated.
		 */
		public void reflash() {
			SpringEx.CursorEx cursor;
			StringBuilder sql;
			String foodName;
			Double sl;
			String unit;
			Double jinE;
			Boolean zengSong;
			boolean isJiaoQi;
			String zuoFa;

			sql = new StringBuilder();

			sql.append("SELECT item.PID\n");
			sql.append("       ,item.[XiaFeiCaiPingName]       \n");
			sql.append("       ,item.[DianCaiShuLiang]       \n");
			sql.append("       ,item.[DanWei]       \n");
			sql.append("       ,item.[ShiPinFei] + item.[JiaGongFei] jinE\n");
			sql.append("       ,IFNULL(item.[ZengSong],0) zs\n");
			sql.append("       ,IFNULL(item.[SCZhuangTai],'') sz\n");
			sql.append("       ,IFNULL(item.[ZuoFa],'') zf\n");
			sql.append("       ,item.JiaGe jg\n");
			sql.append("FROM XiaoFeiCaiPing item\n");
			// pid is an Integer formatted with %d, so the value needs no quoting.
			sql.append(String.format("WHERE item.Pid = %d\n", pid));

			cursor = executeSqlRetObj(sql.toString());

			foodName = cursor.getString(1);
			sl = cursor.getDouble(2);
			unit = cursor.getString(3);
			jinE = cursor.getDouble(4);
			zengSong = cursor.getBoolean(5);
			isJiaoQi = "JQ".equals(cursor.getString(6));
			zuoFa = cursor.getString(7);
			danJia = cursor.getBigDecimal(8);

			if (zengSong) {
				foodName = foodName + "(赠)";
			}

			if (isJiaoQi) {
				foodName = foodName + "(叫起)";
			}

			tvName.setText(foodName + " " + zuoFa);
			tvPrice.setText(spring.cvtDoubleWithPoint(danJia.doubleValue()));
			tvAmount.setText(String.format("%s%s", cvtDouble(sl), unit));
			tvJinE.setText(cvtDoubleWithPoint(jinE));

			// Recursion runs through sub-rows, so upgZongJinE runs once per row; a main dish with
			// two sub-dishes recomputes the totals three times.
			for (FoodRowInBillMgrDlg v : getSubRow()) {
				v.reflash();
			}

			upgZongJinE();
		}

		/**
		 * Highlights this row, clears the others, then opens the dialog that matches the row's
		 * status.
		 */
		private class OnClick extends OnClickListenerEx {
			@Override
			public void onClickEx(View v) {
				for (FoodRowInBillMgrDlg value : rows) {
					// The row whose hashCode equals this row's gets the selected background; every
					// other row loses its background.
					if (value.hashCode() == FoodRowInBillMgrDlg.this.hashCode()) {
						value.setBackgroundResource(R.drawable.bill_mgr_food_selected);
					} else {
						value.setBackgroundDrawable(null);
					}
				}

				// Status 0 marks a dish that has not been sent, as all local rows are, and opens
				// DianCaiFuncDlg; any other status opens FoodFuncDlg.
				if (status == 0) {
					DianCaiFuncDlg foodFuncDlg;

					foodFuncDlg = new DianCaiFuncDlg(getContext());
					foodFuncDlg.setFoodViewInBillMgr(FoodRowInBillMgrDlg.this);
					foodFuncDlg.setBillMgrDlg(BillMgrDlg.this);

					foodFuncDlg.show();
				} else {
					FoodFuncDlg foodFuncDlg;

					foodFuncDlg = new FoodFuncDlg(getContext());
					foodFuncDlg.setFoodView(FoodRowInBillMgrDlg.this);
					foodFuncDlg.setBillMgrDlg(BillMgrDlg.this);
					foodFuncDlg.show();
				}
			}
		}
	}

	public String getTblID() {
		return tblID;
	}

	public void setTblID(String tblID) {
		this.tblID = tblID;
	}

	public String getBillName() {
		return billName;
	}

	public void setBillName(String billName) {
		this.billName = billName;
	}

	public FoodDlg getFoodDlg() {
		return foodDlg;
	}

	public void setFoodDlg(FoodDlg foodDlg) {
		this.foodDlg = foodDlg;
	}

	/**
	 * Refreshes each time the dialog starts, so the data follows changes made while it was hidden.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		reflash();
	}

	/**
	 * A null result means no staff is logged in; the login checks in this file test exactly that.
	 */
	private String getCurStaffID() {
		return MemoryCache.getInstance().getString("CUR_USER");
	}
}
