/*
 * Toggles one CaiPingZuoFa method in the ZuoFaInShiFa rows of the ShiFa id from
 * CookingMethodDialog.findOrCreateShiFaId. If exactly one non-handwritten row with this name
 * exists, the click removes it. Otherwise the click may ask for a quantity, removes conflicting
 * rows, inserts a copy of the CaiPingZuoFa row, and then updates totals and reloads through
 * startLoadTask. A row conflicts when it shares the first non-null of LeiBie, CaiDaLei, CaiLei or
 * CaiP with this method and that group's BuKeDuoXuan is 1.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.dialog.AmountDialog;

import java.math.BigDecimal;
import java.util.List;

/**
 * 做法添加的操作前，要做一些删除的操作
 */
final class AddMethodListener extends OnClickListenerEx{
	final CookingMethodDialog dialog;
	private Integer pid;
	private String name;

	public AddMethodListener(CookingMethodDialog dialog, Integer pid,String name) {
		this.dialog = dialog;
		this.pid = pid;
		this.name = name;
	}
	
	/**
	 * 如果对该做法加入了做法，查看是否有冲突，如果仅能选择一种做法，
	 * 应该把冲突的做法去掉
	 */
	private void deleteConflicts(Integer pid,Integer shiFaPid){
		//看是否有作法冲突
		String sql = "";
		sql += "";
		sql += "SELECT   ZF.LeiBie\n";
		sql += "       , ZF.CaiDaLei\n";
		sql += "       , ZF.CaiLei\n";
		sql += "       , ZF.CaiP\n";
		sql += "FROM CaiPingZuoFa ZF\n";
		sql += "LEFT JOIN ZuoFaLeiBie ZFLB ON ZFLB.PID = ZF.LeiBie\n";
		sql += "LEFT JOIN CaiPingDaiLei CPDL ON CPDL.PID = ZF.CaiDaLei\n";
		sql += "LEFT JOIN CaiPingXiaoLei CPXL ON CPXL.PID = ZF.CaiLei\n";
		sql += "LEFT JOIN CaiPing CP ON CP.PID = ZF.CaiP\n";
		sql += String.format("WHERE ZF.PID = %d\n", pid);
		// The CASE takes BuKeDuoXuan from the first non-null of LeiBie, CaiDaLei, CaiLei and CaiP;
		// with LeiBie 3 and CaiDaLei 5, only ZuoFaLeiBie row 3 decides, and a row with all four
		// null never matches.
		sql += "  AND CASE WHEN ZF.LeiBie IS NOT NULL THEN ZFLB.BuKeDuoXuan\n";
		sql += "\t\t\tWHEN ZF.CaiDaLei IS NOT NULL THEN CPDL.BuKeDuoXuan\n";
		sql += "\t\t\tWHEN ZF.CaiLei IS NOT NULL THEN CPXL.BuKeDuoXuan\n";
		sql += "\t\t\tWHEN ZF.CaiP IS NOT NULL THEN CP.BuKeDuoXuan\n";
		sql += "\t\t\tELSE 0\n";
		sql += "            END = 1\n";
		
		CursorEx rec = dialog.queryRow(sql);		
		if(rec != null){
			//如果有做法冲突，就要开始删除
			sql = "";
			sql += "SELECT ZFSF.PID\n";
			sql += "FROM ZuoFaInShiFa ZFSF\n";
			sql += "INNER JOIN CaiPingZuoFa ZF ON ZF.CaiPingZuoFaName = ZFSF.Name\n";
			sql += String.format("WHERE ZF.PID <> %d\n", pid);
			sql += String.format("AND ZFSF.ShiFa = %d\n", shiFaPid);
			// Uses the same precedence as the CASE, so only other methods in this ShiFa that share
			// that one column value are selected; they are matched to their ZuoFaInShiFa rows by
			// name.
			if(rec.getInt(0)!=null){
				sql += String.format("AND ZF.LeiBie = %d\n", rec.getInt(0));
			}else if(rec.getInt(1)!=null){
				sql += String.format("AND ZF.CaiDaLei = %d\n", rec.getInt(1));
			}else if(rec.getInt(2)!=null){
				sql += String.format("AND ZF.CaiLei = %d\n", rec.getInt(2));
			}else if(rec.getInt(3)!=null){							
				sql += String.format("AND ZF.CaiP = %d\n", rec.getInt(3));
			}
			List<CursorEx> listRet = dialog.queryList(sql);
			String tmp = null;
			// Joins the PIDs with commas, so PIDs 7 and 9 give WHERE PID IN(7,9).
			for(CursorEx rect : listRet){
				String sPid = rect.getInt(0).toString();
				if(tmp == null)
					tmp = sPid;
				else
					tmp = tmp + "," + sPid;
			}

			sql = "";
			sql += "DELETE FROM ZuoFaInShiFa\n";
			sql += String.format("WHERE PID IN(%s)\n", tmp);
			dialog.execSql(sql);
		}		
	}


	@Override
	public final void onClickEx(View v) {
		// Counts only non-handwritten rows, so a handwritten row with the same name does not
		// count.
		String text = "\n"
			+ "SELECT COUNT(1)\n"
				+ "";
		text+="FROM ZuoFaInShiFa zf\n";
		text+="INNER JOIN CaiShiFa csf ON zf.Shifa = csf.PID\n";
		text+=String.format("WHERE csf.PID = %d\n", CookingMethodDialog.findOrCreateShiFaId(dialog));
		text+=String.format("AND zf.[Name] = '%s' AND IsHandWrited <> 1", name);
		int n = dialog.queryRow(text).getInt(0);
		// Only a count of exactly one removes the row; zero or more than one goes to the insert
		// branch.
		if(n == 1){
			//有值的情况下,应该执行删除操作
			String sql = "DELETE FROM ZuoFaInShiFa \n";
			sql +=  String.format("WHERE ShiFa = %d\n", CookingMethodDialog.findOrCreateShiFaId(dialog));
			sql += String.format("AND [Name] = '%s' AND IsHandWrited <> 1", name);
			dialog.execSql(sql);
			dialog.updateMethodTotals(CookingMethodDialog.findOrCreateShiFaId(dialog));
			
			CookingMethodDialog.startLoadTask(dialog);
		}else{
			BigDecimal defaultSelfAmount = BigDecimal.ZERO;
			//只有可以计算数量的时候才有
			String sql = "SELECT MulSelfAmount\n";
			sql += "FROM CaiPingZuoFa\n";
			sql +=  String.format("WHERE PID = %d\n", pid);
			CursorEx rec = dialog.queryRow(sql);
			// When MulSelfAmount is false, no quantity is asked and the new row keeps SelfAmount
			// 0.
			if(rec.getBoolean(0)) {
				//做法是计算数量的，应该调用数量的获取
				//此做法有数量的值,此处显示相应的值。
				AmountDialog amtDlg = new AmountDialog(dialog.getContext()); 
				amtDlg.setTitleText(name);
				amtDlg.setDetail("数量：");
				amtDlg.setAmount(BigDecimal.ZERO);
				amtDlg.show();
				// The result is read right after show() returns; anything other than a confirmed
				// TRUE returns before conflicts are deleted or a row is inserted.
				if(!Boolean.TRUE.equals(amtDlg.isConfirmed())) {
					return;
				}
				defaultSelfAmount = amtDlg.getAmount();
				// A confirmed blank or zero amount becomes 1, so a quantity method never stores
				// SelfAmount 0.
				if(defaultSelfAmount==null || defaultSelfAmount.compareTo(BigDecimal.ZERO) == 0) {
					defaultSelfAmount = BigDecimal.ONE;
				}
			}
			deleteConflicts(pid,CookingMethodDialog.findOrCreateShiFaId(dialog));
			
			//新做法的值
			int npid = dialog.getNextId("ZuoFaInShiFa");
			npid++;
			
			//从内部获得新做法
			sql = "INSERT INTO ZuoFaInShiFa\n";	
			sql += "\t      ([Pid]\n";
			sql += "\t      ,[ID]\n";
			sql += "\t      ,[Name]\n";
			sql += "          ,JiaGe\n";
			sql += "          ,ShiFa\n";
			sql += "          ,SelfAmount\n";
			sql += "          ,Unit\n";
			sql += "          ,IsHandWrited)\n";
			sql += String.format("SELECT %d\n"
					, npid);
			sql += "       ,CaiPingZuoFaID\n";
			sql += "       ,CaiPingZuoFaName\n";
			sql += "       ,zf.JiaGe\n";
			sql += String.format("       , %d sf\n"
					, CookingMethodDialog.findOrCreateShiFaId(dialog));
			sql += String.format("       , %s selfAmount\n", defaultSelfAmount.toString());
			sql += String.format("       ,''\n");
			sql += String.format("       ,0 handWrite\n");
			sql += "FROM CaiPingZuoFa zf\n";
			sql +=  String.format("WHERE zf.PID = %d\n", pid);

			dialog.execSql(sql);
			// Totals are refreshed for npid, which is the getNextId result plus one.
			dialog.updateMethodItemTotals(npid);
			CookingMethodDialog.startLoadTask(dialog);
		}
	}
}
