/*
 * Background loader that fills the checkout dialog's order list. doInBackground queries every
 * ordered dish by order time, marks names with gift and hold suffixes, packs each row into an
 * Object array and sums the amounts, then reads the current table's name. onPostExecute runs on
 * the UI thread: it sets the summary texts and builds one OrderItemView per row into a scrolling
 * grid in the dialog's content layout. The fields carry results between the two phases, and an
 * AsyncTask runs only once, so each load needs a new instance.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

final class OrderItemsLoader extends AsyncTask {
	final CheckoutDialog activity;

	BigDecimal total = BigDecimal.ZERO;

	List items = new Vector();

	List itemViews = new Vector();

	String tableName;

	String tableId;

	OrderItemsLoader(CheckoutDialog activity) {
		this.activity = activity;
	}

	private String loadOrderItems() {
		try {
			String sql = "";

			sql += "SELECT xfcp.XiaFeiCaiPingName\n";
			sql += "       ,xfcp.ZuoFa\n";
			sql += "       ,xfcp.DianCaiShuLiang\n";
			sql += "       ,xfcp.DanWei\n";
			// jinE is ShiPinFei plus JiaGongFei; this sum is what the total adds up.
			sql += "       ,(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
			sql += "       ,xfcp.PID\n";
			sql += "       ,xfcp.XiaFeiCaiPingID\n";
			sql += "       ,xfcp.JiaGe\n";
			sql += "       ,xfcp.MainCai\n";
			// IFNULL gives '' and 0 in place of nulls, so the hold and gift checks below never see
			// a null.
			sql += "       ,IFNULL(xfcp.SCZhuangTai,'') jq\n";
			sql += "       ,IFNULL(xfcp.ZengSong,0) zs\n";
			sql += "       ,xfcp.XiaFeiCaiPingName2 name2\n";
			sql += "       ,xfcp.XiaFeiCaiPingName3 name3\n";
			sql += "       ,xfcp.DanWei dw2\n";
			sql += "       ,xfcp.DanWei dw3\n";
			sql += "       ,strftime('%H:%M:%S', xfcp.DianCaiShiJian) DianCaiShiJian\n";
			sql += "FROM XiaoFeiCaiPing xfcp\n";
			sql += "ORDER BY xfcp.DianCaiShiJian\n";

			List records = activity.queryList(sql);

			// Columns are read by position, so the SELECT order must stay in step: PID becomes the
			// item id, XiaFeiCaiPingID the code string and MainCai the parent id.
			for (int i = 0; i < records.size(); i++) {
				CursorEx record = (CursorEx) records.get(i);
				String foodName = record.getString(0);
				String foodMethod = record.getString(1);
				BigDecimal foodQty = record.getBigDecimal(2);
				String foodUnit = record.getString(3);
				BigDecimal foodPrice = record.getBigDecimal(4);
				Integer orderId = record.getInt(5);
				String orderCode = record.getString(6);
				BigDecimal unitPrice = record.getBigDecimal(7);

				Integer fatherId = record.getInt(8);

				if (record.getBoolean(10)) {
					foodName = foodName
							+ activity.lookupText("BillMgrDlg.z", "(赠)");
				}
				if ("JQ".equals(record.getString(9))) {
					foodName = foodName
							+ activity.lookupText("BillMgrDlg.jq", "(叫起)");
				}

				// Positions 11 to 15 are name2, name3, dw2, dw3 and the formatted DianCaiShiJian
				// time, whatever the local names say.
				String remark = record.getString(11);
				String second_name = record.getString(12);
				String third_name = record.getString(13);
				String second_unit = record.getString(14);
				String third_unit = record.getString(15);
				// onPostExecute reads this array by index: 1 name, 2 status (always 0 here), 3
				// foodMethod as the row's unit, 4 quantity, 5 foodUnit as quantity unit, 6 amount,
				// 7 to 9 ids and price, 10 parent id, 12 remark as note.
				Object[] itemData = { i + 1, foodName, 0, foodMethod, foodQty,
						foodUnit, foodPrice, orderId, orderCode, unitPrice,
						fatherId, third_unit, remark, second_name,
						third_name, second_unit };
				items.add(itemData);

				total = total.add(foodPrice);
			}


			tableId = activity.db.getAppCfgPara("CUR_TBL_ID", "101");

			sql = "";
			sql += "SELECT ZuoTaiName\n";
			sql += "FROM ZuoTai\n";
			sql += String.format("WHERE ZuoTaiID = '%s'\n", tableId);

			CursorEx record = activity.db.executeSqlRetObj(sql);

			// When no table row matches, tableName stays null.
			if (record != null) {
				tableName = record.getString(0);
			}

		} catch (Exception ex) {
			LogUtils.e(StackTraceToString.getExceptionTrace(ex));
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadOrderItems();
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.payAmountView.setText(tableName);
		activity.payAmountView.setText("请选择下列支付");
		// The count includes sub-items: three rows summing to 45 show 共3项, then 45 in the locale's
		// currency format, then 元.
		if (total.compareTo(BigDecimal.ZERO) == 0) {
			activity.cashHintView.setText("");
		} else {
			String text = String.format("共%d项，%s元", items.size(), NumberFormat
					.getCurrencyInstance().format(total));
			activity.cashHintView.setText(text);
		}
		// Cleared before reuse; each new row receives this same list as its rows.
		itemViews.clear();
		GridLayoutScroll layout = new GridLayoutScroll(7, 1);
		layout.setNeedScrollbars(Boolean.valueOf(true));
		layout.setFadeScrollbars(false);
		layout.setOrientation(1);
		Integer gIdx = Integer.valueOf(0);
		for (int i = 0; i < items.size(); i++) {
			Object[] itemData = (Object[]) items.get(i);
			Integer FatherId = (Integer) itemData[10];
			// only main items get a sequence number
			Integer seq = null;
			if (FatherId == null) {
				gIdx = gIdx + 1;
				seq = gIdx;
			} else if (MemoryCache.getInstance().getBooleanOrDefault(
					GlobalParams.BoZiDingZhiKey, Boolean.valueOf(false))) {
				continue;
			}
			OrderItemView view = new OrderItemView(activity, activity
					.getContext(), seq,
					(String) itemData[1], (Integer) itemData[2],
					(String) itemData[3], (BigDecimal) itemData[4],
					(String) itemData[5], (BigDecimal) itemData[6],
					(Integer) itemData[7], (String) itemData[8],
					(BigDecimal) itemData[9],FatherId,(String)itemData[12]);
			view.setRows(itemViews);
			layout.add(view);
			itemViews.add(view);
		}

		layout.doLayout(activity.contentLayout);
	}
}
