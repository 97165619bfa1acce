/*
 * Abstract menu page that turns a list of dish records into FoodItem cells and keeps their
 * ordered-quantity labels in step with the XiaoFeiCaiPing table. setFoods and setDialog must come
 * before populateItems, which caps the number of cells at getMaxCount, calls the subclass hook
 * onLoaded, then refreshes each cell and fills in its subtotal. Later quantity changes reach the
 * cells through updateSubtotals, and setting a touch listener also refreshes every cell.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.bill2.FoodMenuView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class FoodList extends LinearLayout {
	protected int themeColor = Color.rgb(139, 129, 76);
	protected int gap = 25;

	protected int itemWidth = 150;
	protected int listWidth = 690;
	protected int listHeight = 1220;

	protected List foods;
	protected List items = new Vector();
	private FoodMenuView dialog;
	protected SpringEx db = SpringEx.getInstance(this.getContext());
	private BaseDialog page;

	public FoodList(Context context) {
		super(context);
	}

	public final void populateItems() {
		int total = this.getMaxCount();
		int len = this.foods.size();

		// Only the first min(getMaxCount(), foods.size()) records become cells; with a cap of 12
		// and 20 dishes, records 12 to 19 are dropped.
		int count = Math.min(total, len);

		// 创建菜品单元
		for (int i = 0; i < count; i++) {
			CursorEx v = (CursorEx) this.foods.get(i);
			FoodItem foodItem = new FoodItem(this.getContext(), v);
			foodItem.setOrderDialog(dialog);
			foodItem.setBaseDialog(page);
			foodItem.setFoodList(this);
			this.items.add(foodItem);
		}

		// onLoaded runs after the cells exist but before refresh, so views created in it get
		// filled below.
		this.onLoaded();

		Map map = new HashMap();
		String sql = "";
		sql += "SELECT XiaFeiCaiPingID\n";
		sql += "       ,DianCaiShuLiang\n";
		sql += "FROM XiaoFeiCaiPing\n";
		// Maps each ordered dish id to its quantity; a repeated id keeps the quantity from the
		// last row read.
		for (CursorEx v : (List<CursorEx>) this.db.executeSqlRetList(sql)) {
			map.put(v.getString(0), v.getBigDecimal(1));
		}

		for (int i = 0; i < this.items.size(); i++) {
			FoodItem item = (FoodItem) this.items.get(i);
            // 刷新这个 行。
			item.refresh();

			item.updateSubtotal(map);
		}
	}

	/**
	 * 处理了文字相关的样式
	 */
	public final void styleText(TextView label, float f, int color, int align) {
		this.db.setAttr(label, f, color, align);
	}

	protected abstract void onLoaded();

	public abstract Integer getMaxCount();

	public final void setDialog(FoodMenuView value) {
		this.dialog = value;
	}

	public final FoodMenuView getDialog() {
		return this.dialog;
	}


	/**
	 * 设置食物列表，为 null 时使用空列表
	 */
	public final void setFoods(List value) {
		if (value == null) {
			value = new Vector();
		}
		this.foods = value;
	}

	public final void setPage(BaseDialog value) {
		this.page = value;
	}

	public final BaseDialog getPage() {
		return this.page;
	}

	public final void updateSubtotals(Map data) {
		for (int i = 0; i < this.items.size(); i++) {
			FoodItem item = (FoodItem) this.items.get(i);
			item.updateSubtotal(data);
		}
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		super.setOnTouchListener(listener);
		for (int i = 0; i < items.size(); i++) {
			FoodItem item = (FoodItem) items.get(i);
			item.refresh();
			item.setTouchListener(listener);
		}
	}
}
