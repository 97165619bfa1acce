/*
 * Background loader for FoodDialog. reload fills a row list from the listener's pending items, or
 * from a database query when there is no listener. It then finds the row whose column 12 equals
 * the dialog's selectedFoodId. onPostExecute, back on the UI thread, publishes the rows to the
 * dialog, installs a new pager adapter and page listener, and moves to the found page.
 */
package com.bralarel.selforder.dish;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.bill2.FoodMenuView;

import java.util.List;
import java.util.Vector;

final class FoodLoadTask extends AsyncTask {

	final FoodDialog owner;
	private List foods;
	private Integer selectedIndex = null;

	FoodLoadTask(FoodDialog owner) {
		this.owner = owner;
	}

	private String reload() {
		if (owner.listener != null) {
			if (owner.listener instanceof FoodMenuView) {
				foods = ((FoodMenuView)owner.listener).getPendingItems();
			}
		} else {
			// The query lists dishes that YinCan and YinCanInPad do not hide, with hyjg as the
			// dish's highest member price, or 0 if it has none. Rows are ordered by CaiPingDaiLei,
			// CaiPingXiaoLei and CaiPing ShowOrder descending, with each tie broken by its ID
			// ascending.
			try {
				String sql = "";
				sql += "SELECT cp.PID cpPid" + "\n";
				sql += "       ,cp.CaiPingID" + "\n";
				sql += "       ,cp.CaiPingName" + "\n";
				sql += "       ,cp.CaiPingName2" + "\n";
				sql += "       ,cp.CaiPingName3" + "\n";
				sql += "       ,cp.JiaGe" + "\n";
				sql += "       ,IFNULL(t.jg,0) hyjg" + "\n";
				sql += "       ,cp.MoRenDanWei" + "\n";
				sql += "       ,cp.JianJie" + "\n";
				sql += "       ,xl.PID pagePid" + "\n";
				sql += "       ,IFNULL(cp.CanModName,0) CanModName" + "\n";
				sql += "       ,IFNULL(cp.ShiJia,0) ShiJia" + "\n";
				sql += "       ,cp.PID foodPid" + "\n";
				sql += "       ,IFNULL(cp.FuZhuID,'') FuZhuID" + "\n";
				sql += "FROM CaiPing cp" + "\n";
				sql += "INNER JOIN CaiPingXiaoLei xl ON xl.Pid = cp.XiaoLei" + "\n";
				sql += "INNER JOIN CaiPingDaiLei dl ON dl.Pid = xl.DaiLei" + "\n";
				sql += "LEFT JOIN (SELECT Cai" + "\n";
				sql += "                  ,MAX(Price) jg" + "\n";
				sql += "           FROM MN_CaiPinAndMember" + "\n";
				sql += "           GROUP BY Cai) t ON t.Cai = cp.PID" + "\n";
				sql += "WHERE IFNULL(cp.YinCan,0) = 0 AND IFNULL(cp.YinCanInPad,0) = 0" + "\n";
				sql += "ORDER BY dl.ShowOrder DESC" + "\n";
				sql += "          ,dl.CaiPingDaiLeiID ASC" + "\n";
				sql += "          ,xl.ShowOrder DESC" + "\n";
				sql += "          ,xl.CaiPingXiaoLeiID ASC" + "\n";
				sql += "          ,cp.ShowOrder DESC" + "\n";
				sql += "          ,cp.CaiPingID ASC" + "\n";
				foods = owner.queryList(sql);
			} catch (Exception e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
				foods = new Vector();
			}
		}
		// Column 12 is foodPid in the query's select list. The index of the first matching row
		// becomes the start page, and if no row matches, selectedIndex stays null.
		for(int i=0; i<foods.size(); i++){
			CursorEx temp = (CursorEx)foods.get(i);
			if(temp.getInt(12).intValue() == owner.selectedFoodId){
				selectedIndex = i;
				break;
			}
		}
		
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		reload();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		owner.foods = foods;
		// Runs on the UI thread after doInBackground, so the dialog's list is swapped before the
		// new adapter reads its size.
		owner.pager.setAdapter(new FoodPagerAdapter(owner));
		owner.pager.setOnPageChangeListener(new FoodPageChangeListener(owner));
		if(selectedIndex != null){
			owner.pager.setCurrentItem(selectedIndex);
		}
	}

}
