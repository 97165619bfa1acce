/*
 * Handles the -1 button by lowering this dish's ordered quantity in XiaoFeiCaiPing by one portion,
 * deleting the line when one portion or less remains.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.spring.SpringEx.CursorEx;

import java.math.BigDecimal;
import java.util.List;

final class ReduceClickListener implements View.OnClickListener {
	final FoodItem owner;
	
	ReduceClickListener(FoodItem instance) {
		this.owner = instance;
	}

	@Override
	public final void onClick(View v) {
		Integer pid = owner.queryConsumePid();
		if (pid != null) {
			String sql;
			sql = "";
			sql += "SELECT DianCaiShuLiang\n";
			sql += "FROM XiaoFeiCaiPing\n";
			sql += String.format("WHERE PID = %d\n", pid);
			CursorEx r = owner.db.executeSqlRetObj(sql);
			// BigDecimal.compareTo returns 1 only when the quantity is above 1, so a quantity of 1
			// or less deletes the line and updates the bill through upgXiaoFeiDan.
			if (r != null && r.getBigDecimal(0).compareTo(BigDecimal.ONE) != 1) {
				// 如果点菜数量为1
				// 直接删除点菜
				owner.db.delFoods(pid);
				owner.db.upgXiaoFeiDan(owner.getMaxCount());
			} else {
				// 如果点菜数量大于1，按份数减少，附带的菜一并更新
				sql = "";
				// Each linked row loses its share of one portion: with the main quantity at 3, the
				// main line goes 3 - 3/3 = 2 and a side row at 6 goes 6 - 6/3 = 4.
				sql += "UPDATE XiaoFeiCaiPing\n";
				sql += "SET DianCaiShuLiang = DianCaiShuLiang \n";
				sql += String
						.format(
								"                      - (DianCaiShuLiang / %s) \n",
								r.getBigDecimal(0).toString());
				sql += String.format("WHERE PID = %d\n", pid);
				sql += String.format("      OR MainCai = %d\n", pid);
				owner.db.executeUpdateSql(sql);

				sql = "";
				sql += "SELECT PID\n";
				sql += "FROM XiaoFeiCaiPing\n";
				sql += String.format("WHERE MainCai = %d\n", pid);
				// The side rows are passed to upgXiaoFeiCaiPing with false first, and the main
				// line is passed last.
				List<?> vector = owner.db.executeSqlRetList(sql);
				for (Object item : vector) {
					CursorEx o = (CursorEx) item;
					owner.db.upgXiaoFeiCaiPing(o.getInt(0), false);
				}
				owner.db.upgXiaoFeiCaiPing(pid);
			}
		}
	}
}
