/*
 * Runs a dish search off the UI thread and fills the page's result area. onPreExecute copies the
 * search text, and doInBackground builds a SQL query and runs it through page.queryList.
 * onPostExecute then wraps each of the first ten matches in a DishItemView. Results travel through
 * the dishes field rather than the task's return value, which is always null.
 */
package com.bralarel.selforder.dish;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;

import java.util.List;
import java.util.Vector;

final class DishSearchTask extends AsyncTask
{
	final FoodSearchPage page;
	List dishes = new Vector();
	
	String keyword;

	DishSearchTask(FoodSearchPage page)
	{
		this.page = page;
	}
	
	private String loadDishes()
	{
		// An empty keyword skips the query, so dishes stays empty and the result area is laid out
		// with no rows.
		if (!keyword.equals(""))
		{
			// quotes are doubled so the keyword stays inside the SQL string literals
			String escaped = keyword.replace("'", "''");
			String sql = "";
			
		    sql += "SELECT cp.PID cpPid\n";
		    sql += "       ,cp.CaiPingID\n";
		    sql += "       ,cp.CaiPingName\n";
		    sql += "       ,cp.CaiPingName2\n";
		    sql += "       ,cp.CaiPingName3\n";
		    sql += "       ,cp.JiaGe\n";
		    // hyjg is the largest MN_CaiPinAndMember Price for the dish, or 0 when it has none,
		    // through the grouped LEFT JOIN below.
		    sql += "       ,IFNULL(t.jg,0) hyjg\n";
		    sql += "       ,cp.MoRenDanWei\n";
		    sql += "       ,cp.JianJie\n";
		    sql += "       ,xl.PID pagePid\n";
		    sql += "       ,IFNULL(cp.CanModName,0) CanModName\n";
		    sql += "       ,IFNULL(cp.ShiJia,0) ShiJia\n";
		    sql += "       ,cp.PID foodPid\n";
		    sql += "       ,IFNULL(cp.FuZhuID,'') FuZhuID\n";
		    
		    sql += "FROM CaiPing cp\n";
		    sql += "INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
		    sql += "INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
		    
		    sql += "LEFT JOIN (SELECT Cai\n";
		    sql += "                  ,MAX(Price) jg\n";
		    sql += "           FROM MN_CaiPinAndMember\n";
		    sql += "           GROUP BY Cai) t ON t.Cai = cp.PID\n";
		    
		    // In String.format "%%" yields a literal "%". With keyword "ab", PingYing and
		    // CaiPingName match '%ab%' anywhere, while FuZhuID and CaiPingID only match the prefix
		    // 'ab%'.
		    sql += String.format("WHERE (cp.PingYing LIKE '%%%s%%'\n", escaped);
		    
		    sql += String.format("      OR cp.FuZhuID LIKE '%s%%'\n", escaped);
		    
		    sql += String.format("      OR cp.CaiPingID LIKE '%s%%'\n", escaped);
		    
		    sql += String.format("      OR cp.CaiPingName LIKE '%%%s%%')\n", escaped);
		    
		    // A dish is dropped when its subcategory, its category or the dish itself is flagged
		    // hidden; NULL flags count as 0.
		    sql += "      AND IFNULL(xl.Hide, 0) <> 1\n";
		    
		    sql += "      AND IFNULL(dl.Hide, 0) <> 1\n";
		    
		    sql += "      AND IFNULL(cp.YinCan,0) = 0 AND IFNULL(cp.YinCanInPad,0) = 0\n";
		    
		    sql += "ORDER BY cp.CaiPingID ASC\n";
		    
		    try {
		    	dishes = page.queryList(sql);
		    }catch(Exception e) {
		    	LogUtils.e(StackTraceToString.getExceptionTrace(e));
		    	return null;
		    }
		}
		return null;  // dishes has all the data
	}

	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		return loadDishes();
	}

	@Override
	protected final void onPostExecute(Object param)
	{
		GridLayoutScroll p = new GridLayoutScroll(6, 1);
		p.setOrientation(1);
		// At most ten rows are shown; for example, 25 matches show the first ten in CaiPingID
		// order.
		int max = Math.min(10, dishes.size());
		for (int i = 0; i < max; i++)
		{
			CursorEx dish = (CursorEx)dishes.get(i);
			// Each row gets its own one-element list, matching the single item a DishItemView
			// reads.
			List l = new Vector();
			l.add(dish);
			FoodList view = new DishItemView(page, page.getContext());
			view.setFoods(l);
			view.setDialog(page.dialog);
			view.setPage(page);
			view.populateItems();
			p.add(view);
		}
		p.doLayout(page.resultLayout);
	}
	
	@Override
	protected final void onPreExecute()
	{
		// Runs on the UI thread before doInBackground, so the widget is read here and the
		// background code only uses the copied string.
		keyword = page.searchInput.getText().toString();
	}
}
