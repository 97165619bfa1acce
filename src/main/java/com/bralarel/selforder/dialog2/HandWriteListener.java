/*
 * Toggles the handwritten method for the ShiFa id from CookingMethodDialog.findOrCreateShiFaId. If
 * any handwritten ZuoFaInShiFa row exists, all of them are deleted. Otherwise a
 * HandwrittenDishDialog asks for a name and price, and a confirmed entry is inserted as a new
 * handwritten row. Both branches then refresh totals and reload through startLoadTask.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

import java.math.BigDecimal;

final class HandWriteListener extends OnClickListenerEx{
	final CookingMethodDialog dialog;

	HandWriteListener(CookingMethodDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClickEx(View v) {
		String text = "\n"
			+ "SELECT COUNT(1)\n"
			+ "";
		text+="FROM ZuoFaInShiFa zf\n";
		text+=String.format("WHERE zf.Shifa = %d AND IsHandWrited = 1\n", 
				CookingMethodDialog.findOrCreateShiFaId(dialog));
		int n = dialog.queryRow(text).getInt(0);
		// Any nonzero count removes all handwritten rows of this ShiFa at once, so clicking again
		// after adding one clears it rather than adding another.
		if(n != 0){
			//有值的情况下,应该执行删除操作
			String sql = "DELETE FROM ZuoFaInShiFa \n";
			sql +=  String.format("WHERE ShiFa = %d AND IsHandWrited = 1\n", CookingMethodDialog.findOrCreateShiFaId(dialog));
			dialog.db.executeUpdateSql(sql);
			dialog.updateMethodTotals(CookingMethodDialog.findOrCreateShiFaId(dialog));
			CookingMethodDialog.startLoadTask(dialog);
		}else{
		
			HandwrittenDishDialog dlg = new HandwrittenDishDialog(dialog.getContext());
			dlg.setDishName("");
			dlg.setPrice(BigDecimal.ZERO);
			dlg.setTitleText("手写做法");
			dlg.setPriceLabelText("做法价格：");
			dlg.setNameLabelText("做法名称：");
			dlg.setNameEnabled(true);
			dlg.setKeypadEnabled(false);
			dlg.show();
			// A cancel leaves the table unchanged and skips the reload.
			if(Boolean.TRUE.equals(dlg.isConfirmed())){
				String name = dlg.getDishName();
				BigDecimal price = dlg.getPrice();
	
				//新做法的值
				int pid = dialog.getNextId("ZuoFaInShiFa");
				// The new Pid is one past getNextId, e.g. 41 gives Pid 42, which is also passed to
				// updateMethodItemTotals.
				pid++;
	
				// The SELECT has no FROM, so it yields one row of literals: no ID column is set,
				// SelfAmount is 0, Unit is empty and IsHandWrited is 1.
				String sql = "INSERT INTO ZuoFaInShiFa\n";
				sql += "\t      ([Pid]\n";
				sql += "\t      ,[Name]\n";
				sql += "          ,JiaGe\n";
				sql += "          ,ShiFa\n";
				sql += "          ,SelfAmount\n";
				sql += "          ,Unit\n";
				sql += "          ,IsHandWrited)\n";
				sql += String.format("SELECT %d\n"
						, pid);
				//名称中的单引号需转义
				sql += String.format("       ,'%s'\n"
						, name == null ? null : name.replace("'", "''"));
				sql += String.format("       ,%s\n"
						, price.toString());
				sql += String.format("       , %d sf\n"
						, CookingMethodDialog.findOrCreateShiFaId(dialog));
				sql += String.format("       , 0 selfAmount\n");
				sql += String.format("       ,''\n");
				sql += String.format("       ,1 handWrite\n");
	
				dialog.execSql(sql);
				dialog.updateMethodItemTotals(pid);
				
				CookingMethodDialog.startLoadTask(dialog);
			}
		}
	}
}
