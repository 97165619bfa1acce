/*
 * Deletes every ZuoFaInShiFa row whose ShiFa belongs to a XiaoFeiCaiPing row with MainCai equal to
 * the dish's member id, then closes the dialog and finishes the dish with result 1.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;

import java.util.List;

/**
 * 清除所有关联的做法是根据主菜品的ID来的
 */
final class ClearLinkedListener extends OnClickListenerEx{
	
	final CookingMethodDialog dialog;
		
	ClearLinkedListener(CookingMethodDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClickEx(View v) {
		//要做的就是查出主菜下的所有的子菜做法对应的ID
		String text = "SELECT zfisf.PID\n"
				+ "FROM ZuoFaInShiFa  zfisf \n";
		text += "INNER JOIN CaiShiFa csf ON zfisf.ShiFa = csf.PID\n";
		text += "INNER JOIN XiaoFeiCaiPing xfcp  ON  csf.Cai = xfcp.PID\n";
		text += String.format("WHERE xfcp.MainCai = %d\n"
				, dialog.dish.getMemberId());
		
		List<CursorEx> listRet = dialog.db.executeSqlRetList(text);
		// With no linked rows the delete is skipped, but the dialog still closes and finishes;
		// PIDs 4 and 8 are joined into IN (4,8).
		if(listRet != null && listRet.size() != 0){
			StringBuilder sb = new StringBuilder();
			for(CursorEx rec: listRet){
				if(sb.length() != 0)
					sb.append(",");
				sb.append(rec.getInt(0));
			}
			String sql = "DELETE FROM ZuoFaInShiFa \n";
			sql +=  String.format("WHERE PID IN (%s)\n", sb.toString());
			dialog.execSql(sql);
		}

		dialog.dismiss();
		dialog.dish.finishWithResult(1);
	}
}
