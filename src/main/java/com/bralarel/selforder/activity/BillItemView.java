/*
 * Builds one row of the order bill and keeps that row's item data in public fields for the click
 * listeners. The constructor styles each text view through the owning dialog and places the views
 * in fixed columns above a divider line. It then fills them from the arguments and picks the
 * flag's background and label from the status code. Rows of one bill share a list, supplied
 * through setItems. findParentItem and both listeners search that list, to highlight the tapped
 * row and to link a set-meal child to its parent row.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class BillItemView extends LinearLayout {

	private TextView nameView;

	private TextView flagView;

	private TextView specView;

	private TextView subtotalView;

	private TextView unitPriceView;

	private TextView totalView;

	private TextView remarkView;

	/**
	 * Starts as an empty Vector, so a row used before setItems sees no siblings: findParentItem
	 * then returns the row itself and the highlight loops touch nothing.
	 */
	List items;

	public String displayName;
	public String name;
	public String defaultName;
	public String specification;
	public String unit;
	public Integer status;
	public Integer itemId;
	/**
	 * Null for a top-level item; otherwise the itemId of the row this item belongs to, matched by
	 * findParentItem and DeleteItemListener.
	 */
	public Integer parentId;
	public BigDecimal total;
	public BigDecimal subtotal;
	public BigDecimal unitPrice;

	final OrderBillDialog orderPage;
	public BillItemView(OrderBillDialog page, Context context, Integer comboFlag,
			String name, Integer status, String specification, BigDecimal unitPrice, String unit, BigDecimal total,
			Integer itemId, String defaultName, BigDecimal subtotal,
			Integer parentId, String remark, String displayName) {
		super(context);
		this.orderPage = page;
		this.items = new Vector();

		this.nameView = new TextViewEx(this.getContext());
		this.orderPage.applyDefaultTextStyle(this.nameView);

		this.flagView = new TextViewEx(this.getContext());
		orderPage.applyDefaultTextStyle(flagView);
		flagView.setTextColor(Color.WHITE);

		this.specView = new TextViewEx(this.getContext());
		orderPage.applyDefaultTextStyle(this.specView);
		this.specView.setGravity(Gravity.CENTER);

		this.subtotalView = new TextViewEx(this.getContext());
		orderPage.applyDefaultTextStyle(this.subtotalView);
		this.subtotalView.setGravity(Gravity.CENTER);

		this.unitPriceView = new TextViewEx(this.getContext());
		orderPage.applyDefaultTextStyle(this.unitPriceView);
		this.unitPriceView.setGravity(Gravity.CENTER);

		this.totalView = new TextViewEx(this.getContext());
		orderPage.applyDefaultTextStyle(this.totalView);
		this.totalView.setGravity(Gravity.CENTER);
		// The total column is shown unless the AutoMainHideJeKey setting is on; the default passed
		// here is false.
		if(orderPage.getBooleanSetting(GlobalParams.AutoMainHideJeKey, false))
		{
			this.totalView.setVisibility(GONE);
		}

		this.remarkView = new TextViewEx(this.getContext());
		orderPage.applyDefaultTextStyle(this.remarkView);
		this.remarkView.setGravity(Gravity.CENTER);

		// Views are added with fixed numbers in column order, from 90 for the name to 890 for the
		// flag, so moving one column means checking its neighbours.
		AbsoluteLayoutEx rowLayout = new AbsoluteLayoutEx();
		rowLayout.setOrientation(0);
		rowLayout.add(this.nameView, 90);
		rowLayout.add(this.specView, 370);
		rowLayout.add(this.unitPriceView, 480);
		rowLayout.add(this.totalView, 610);
		rowLayout.add(this.remarkView, 770);
		rowLayout.add(this.flagView, 890);

		LinearLayout content = new LinearLayout(this.getContext());
		rowLayout.doLayout(content);

		LinearLayout line = new LinearLayout(this.getContext());
		line.setBackgroundResource(R.drawable.bill_mgr_line);

		// Content fills the centre and the divider sits at the south edge, so every row ends with
		// its own separator line.
		BorderLayout container = new BorderLayout();
		container.add(content, BorderLayout.POSTION.CENTER);
		container.add(line, BorderLayout.POSTION.SOUTH);
		container.doLayout(this);

		// A tap on the row selects it and, for status 0, opens dish editing.
		this.setOnClickListener(new OrderItemClickListener(this, (byte) 0));

		this.name = name;
		this.status = status;
		this.specification = specification;
		this.unitPrice = unitPrice;
		this.unit = unit;
		this.total = total;
		this.itemId = itemId;
		this.defaultName = defaultName;
		this.subtotal = subtotal;
		this.parentId = parentId;
		this.displayName = displayName;

		// A non-null comboFlag shows displayName, or defaultName when displayName is null or
		// empty; a null comboFlag shows the ">>" marker instead of a name.
		if (comboFlag != null) {
			if (displayName != null && !displayName.equals("")) {
				nameView.setText(displayName);
			} else {
				this.nameView.setText(defaultName);
			}
		} else {
			this.nameView.setText(">>");
		}

		// unitPrice, total and subtotal are unboxed with doubleValue, so a null in any of them
		// throws here.
		this.unitPriceView.setText(String.format("%s%s", orderPage.formatPrice(unitPrice.doubleValue()),
				unit));
		// The total is formatted as local currency and any ".00" is removed, so whole amounts show
		// without decimals, while 12.50 keeps its cents.
		this.totalView.setText(NumberFormat.getCurrencyInstance().format(total.doubleValue()).replace(".00", ""));
		this.specView.setText(String.format("%s %s", name, specification));
		this.subtotalView.setText(SpringEx.cvtDouble(subtotal.doubleValue()));
		this.remarkView.setText(remark);

		// Unboxing means a null status throws; codes other than 0 to 5, 99 and 100 leave the flag
		// with no text and no background.
		switch (status) {
		case 0:
			this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_local);
			this.flagView.setText("删除");
			// Only status 0 makes the flag tappable for deletion; every other status is display
			// only.
			this.flagView.setOnClickListener(new DeleteItemListener(this, (byte) 0));
			break;
		case 1:
			this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
			this.flagView.setText("已送");
			break;
		case 2:
			this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_ys);
			this.flagView.setText("已上");
			break;
		case 3:
			this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_tc);
			this.flagView.setText("退菜");
			break;
		case 4:
			this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_gift);
			this.flagView.setText("赠送");
			break;
		case 5:
			this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
			this.flagView.setText("其他");
			break;
			// Codes 99 and 100 reuse the backgrounds of codes 5 and 1, so they differ from those
			// only in their labels.
			case 99:
				this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
				this.flagView.setText("未付款");
				break;
			case 100:
				this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
				this.flagView.setText("已付款");
				break;
		}
	}

	// Compares boxed values by value; null only matches null.
	static boolean sameValue(Integer first, Integer second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * For a row with a parentId, scans items in order and returns the first row whose itemId
	 * equals that parentId and whose status passes the == check. It returns currentView itself
	 * when parentId is null or nothing matches, so the result is never null.
	 */
	final BillItemView findParentItem(BillItemView currentView) {
		if (currentView.parentId != null) {
			Iterator iterator = this.items.iterator();
			do {
				if (!iterator.hasNext())
					break;
				BillItemView billItemView2 = (BillItemView) iterator.next();
				if (currentView.status == billItemView2.status
						&& sameValue(billItemView2.itemId, currentView.parentId)) {
					return billItemView2;
				}
			} while (true);
		}
		return currentView;
	}

	/**
	 * Sets the item views of the bill this view belongs to.
	 * 
	 * @param items
	 */
	public final void setItems(List items) {
		// Stores the caller's list itself rather than a copy, so rows added to or removed from it
		// later are seen by this row's lookups.
		this.items = items;
	}
}
