/*
 * Reads the main dish record and any sub-dishes already ordered under it on a background thread,
 * then fills the owner's cart on the UI thread. onPostExecute copies each cart item, applies the
 * cached row id and count, and adds the copies to selectedItems before initMode runs.
 */
package com.bralarel.selforder.dish;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.spring.SpringEx.CursorEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OrderLoadTask extends AsyncTask
{
	final DishPickDialog owner;

	OrderLoadTask(DishPickDialog owner) {
		super();
		this.owner = owner;
	}

	Map cacheByCode = null;
	CursorEx queryResult;

	private String queryDishes()
	{	
		List<CursorEx> dishComps = null;
		owner.note = null;

		// Query the dish record
		String sql = "";
		sql = sql + "SELECT CaiPingID\n";
		sql = sql + "       ,CaiPingName\n";
		sql = sql + "       ,PID\n";
		sql = sql + "FROM CaiPing\n";
		// lastId takes priority over the category name; single quotes in the name are doubled
		// before it goes into the SQL text.
		if (owner.lastId != null)
			sql = sql + String.format("WHERE PID = %d\n", owner.lastId);
		else
			sql = sql + String.format("WHERE CaiPingID = '%s'\n",
				owner.categoryName == null ? null : owner.categoryName.replace("'", "''"));
		try
		{
			queryResult = owner.queryRow(sql);
		}
		catch (Exception e)
		{
			// A failed query is only logged; queryResult then stays null and onPostExecute returns
			// without touching the owner.
			LogUtils.e(e.getMessage());
		}
		
		owner.shopId = owner.getOrCreateBillId();
		// Load the sub-dishes already ordered under the main dish
		Integer memberId = owner.getMemberId();
		if (memberId == null)
			dishComps = new ArrayList<CursorEx>();
		else
		{
			sql = "";
			sql = sql + "SELECT cp.PID\n";
			sql = sql + "     , cp.CaiPingID\n";
			sql = sql + "     , xfcp.PID\n";
			sql = sql + "     , xfcp.DianCaiShuLiang\n";
			sql = sql + "     , xfcp.DanWei\n";
			sql = sql + "     , xfcp.DianCaiShiJian\n";
			sql = sql + "FROM XiaoFeiCaiPing xfcp\n";
			sql = sql + "INNER JOIN CaiPing cp ON cp.CaiPingID = xfcp.XiaFeiCaiPingID\n";
			sql = sql + String.format("WHERE xfcp.MainCai = %d\n", memberId);
			sql = sql + "ORDER BY xfcp.DianCaiShiJian\n"; 			
			dishComps = owner.db.executeSqlRetList(sql);
		}

		// Rows come ordered by DianCaiShiJian, so for a repeated food code the later row wins, and
		// note ends as the last row's column 5.
		cacheByCode = new HashMap();
		for (CursorEx rec : dishComps)
		{
			owner.note = rec.getString(5);
			cacheByCode.put(rec.getString(1), rec);
		}
		
		return null;
	}

	private void applyQueryResult(CartItem item)
	{
		CartItem newItem;
		CursorEx rec;
		newItem = item.copy();
		// Works on a copy, so the menu items in the cart stay unchanged. Column 2 is the earlier
		// order row's PID and column 3 its quantity.
		rec = (CursorEx)cacheByCode.get(newItem.foodCode);
		if (rec != null)
		{
			newItem.attachedId = rec.getInt(2);
			newItem.count = rec.getInt(3);
		}
		// GU_DING items are added even without an earlier row; other items only when one exists
		// for their code.
		if (newItem.action == OrderAction.GU_DING || rec != null)
			owner.selectedItems.add(newItem);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return queryDishes();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (queryResult == null)
			return;
		owner.categoryName = queryResult.getString(0);
		owner.title = queryResult.getString(1);
		owner.lastId = queryResult.getInt(2);

		owner.cart = DishPickDialog.findGroup(owner, owner.categoryName);
		for (CartItem item : (List<CartItem>)owner.cart.dishes)
			applyQueryResult(item);
		// Sub-category and extra dishes are scanned only when earlier rows exist; otherwise only
		// the main dishes above can be preselected.
		if (!cacheByCode.isEmpty())
		{
			for (DishCategory subCategory : (List<DishCategory>)owner.cart.categories)
				for (CartItem item : (List<CartItem>)subCategory.dishes)
					applyQueryResult(item);
			for (CartItem item : (List<CartItem>)owner.cart.extraDishes)
				applyQueryResult(item);
		}
		DishPickDialog.initMode(owner);
	}
}
