/*
 * Dialog for attaching cooking methods to dishes being ordered. A top row lists the cart items
 * marked selected in the DishPickDialog. A lower grid, filled by CookingMethodLoadTask off the UI
 * thread, lists the methods that apply to the current dishId. The caller must set the
 * DishPickDialog before the dialog starts, and startLoadTask needs the content view built first
 * because the task lays out into extraMethodsLayout. findOrCreateShiFaId ensures that a CaiShiFa
 * row exists for dishId and returns its PID, running SQL through the BaseDialog helpers.
 */
package com.bralarel.selforder.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.dish.CartItem;
import com.bralarel.selforder.dish.DishPickDialog;
import com.bralarel.selforder.theme.UiScale;

import java.util.ArrayList;
import java.util.List;

public final class CookingMethodDialog extends BaseDialog {

	private TextView hintView;

	private LinearLayout methodsLayout;
	
	/**
	 * Package-private so CookingMethodLoadTask can lay its method buttons into it.
	 */
	LinearLayout extraMethodsLayout;

	private String dishName;

	/**
	 * Read by findOrCreateShiFaId and, through getDishId, by both queries in
	 * CookingMethodLoadTask, which format it into their WHERE clauses.
	 */
	Integer dishId;

	/**
	 * Set through setDish; onStart dereferences it, so it must be set before the dialog starts.
	 */
	DishPickDialog dish = null;

	private TextView titleView;

	public CookingMethodDialog(Context context) {
		 super(context, 842, 784);
	}

	/**
	 * Returns the PID of the dish's CaiShiFa row, inserting an empty one if none exists.
	 */
	static Integer findOrCreateShiFaId(CookingMethodDialog dialog) {
		String sql = "SELECT PID\n";
		sql += "FROM CaiShiFa\n";
		CursorEx record = dialog.queryRow(sql + String.format("WHERE Cai = %d\n", dialog.dishId));
		Integer shiFaId;
		// A null row takes the insert branch.
		if (record != null) {
			shiFaId = record.getInt(0);
		} else {
			// The new PID is one past getNextId's value, e.g. 41 gives 42. The four text columns
			// are stored as empty strings.
			shiFaId = dialog.getNextId("CaiShiFa").intValue() + 1;
			sql = "INSERT INTO CaiShiFa(PID\n";
			sql += "       ,CaiShiFaID\n";
			sql += "       ,CaiShiFaName\n";
			sql += "       ,MiaoShu\n";
			sql += "       ,MiaoShuTmp\n";
			sql += "       ,Cai)\n";
			sql += String.format("VALUES (%d\n", shiFaId);
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += "       ,''\n";
			dialog.execSql(sql + String.format("       ,%d)\n", dialog.dishId));
		}
		return shiFaId;
	}

	/**
	 * The String array is not read by doInBackground. Call this only after createContentView,
	 * because onPostExecute lays out into extraMethodsLayout.
	 */
	static void startLoadTask(CookingMethodDialog dialog) {
		new CookingMethodLoadTask(dialog).execute(new String[]{""});
	}

	/**
	 * Builds, top to bottom, the title, the dish row, the hint, the method grid area and the
	 * Cancel/Confirm row on the background drawable. Each clipper pads its inner LinearLayout with
	 * glue on both sides, and the panel places the frame that the clipper lays out into.
	 */
	@Override
	public final View createContentView() {
		// Outer panel
		AbsoluteLayoutEx panel = new AbsoluteLayoutEx();
		panel.setOrientation(LinearLayout.VERTICAL);

		// Title view
		titleView = new TextViewEx(getContext());
		db.setAttr(titleView, UiScale.uiSize3 - 10, Color.BLACK,
				Gravity.CENTER);
		titleView.getPaint().setFakeBoldText(true);
		panel.add(titleView, 80);

		methodsLayout = new LinearLayout(getContext());
		AbsoluteLayoutEx zuoFaClipper = new AbsoluteLayoutEx();
		zuoFaClipper.setOrientation(LinearLayout.HORIZONTAL);
		zuoFaClipper.addGlue(15);
		zuoFaClipper.add(methodsLayout, 527);
		zuoFaClipper.addGlue(542);
		LinearLayout zuoFaFrame = new LinearLayout(getContext());
		zuoFaClipper.doLayout(zuoFaFrame);
		panel.add(zuoFaFrame, 230);

		// Hint label
		hintView = new TextViewEx(getContext());
		db.setAttr(hintView, UiScale.uiSize4, Color.BLACK, Gravity.BOTTOM | Gravity.LEFT);
		hintView.setText("   请选择菜品对应做法：");
		panel.add(hintView, 280);
		panel.addGlue(290);

		extraMethodsLayout = new LinearLayout(getContext());
		AbsoluteLayoutEx extraZuoFaClipper = new AbsoluteLayoutEx();
		extraZuoFaClipper.setOrientation(LinearLayout.HORIZONTAL);
		extraZuoFaClipper.addGlue(15);
		extraZuoFaClipper.add(extraMethodsLayout, 527);
		extraZuoFaClipper.addGlue(542);
		LinearLayout extraZuoFaClipperFrame = new LinearLayout(getContext());
		extraZuoFaClipper.doLayout(extraZuoFaClipperFrame);
		panel.add(extraZuoFaClipperFrame, 620);
		panel.addGlue(630);

		// Cancel button
		ImageButtonEx cancel = new ImageButtonEx(getContext(),
				R.drawable.confirm_order_cancel_up,
				R.drawable.confirm_order_cancel_down);
		cancel.setText("取消");
		cancel.setOnClickListener(new ClearLinkedListener(this));
		db.setAttr(cancel, UiScale.uiSize4 + 1, Color.BLACK, Gravity.CENTER);

		// Confirm button
		ImageButtonEx confirm = new ImageButtonEx(getContext(),
				R.drawable.confirm_order_commit_up,
				R.drawable.confirm_order_commit_down);
		confirm.setText("确定");
		confirm.setOnClickListener(new CancelListener(this));
		db.setAttr(confirm, UiScale.uiSize4 + 1, Color.BLACK, Gravity.CENTER);

		// Spaced row of buttons
		GridBagLayout buttonSpacer = new GridBagLayout();
		buttonSpacer.addGlue(78);
		buttonSpacer.add(cancel, 148);
		buttonSpacer.addGlue(156);
		buttonSpacer.add(confirm, 148);
		buttonSpacer.addGlue(78);
		LinearLayout buttonPanel = new LinearLayout(getContext());
		buttonSpacer.doLayout(buttonPanel);
		panel.add(buttonPanel, 700);
		panel.addGlue(714);

		LinearLayout bgLayout = new LinearLayout(getContext());
		bgLayout.setBackgroundResource(R.drawable.confirm_order_bg);
		panel.doLayout(bgLayout);

		return bgLayout;
	}

	public final void setDish(DishPickDialog dish) {
		this.dish = dish;
	}

	public final void setDishId(Integer dishId) {
		this.dishId = dishId;
	}

	public final void setDishCode(String result) {
		this.dishName = result;
	}

	public final Integer getDishId() {
		return this.dishId;
	}

	/**
	 * Writes straight to the view, so it works only after createContentView has created titleView.
	 */
	public final void setTitleText(String text) {
		this.titleView.setText(text);
	}

	/**
	 * Rebuilds the dish row each time the dialog starts: one button per cart item flagged
	 * selected, placed in a 2x3 scrolling grid.
	 */
	@Override
	protected final void onStart() {
		super.onStart();
		List<CartItem> items = dish.getSelectedItems();
		List<ImageButtonEx> buttons = new ArrayList<ImageButtonEx>();
		GridLayoutScroll panel = new GridLayoutScroll(2, 3);
		for (CartItem item : items) {
			if (item.selected) {
				ImageButtonEx button = new ImageButtonEx(getContext(),
						R.drawable.zuofa_unsel_up, R.drawable.zuofa_unsel_up);
				// Every SelectListener gets the same buttons list; the list is still growing here
				// but holds all buttons by the time any button is clicked.
				button.setOnClickListener(new SelectListener(this, item,
						buttons));
				button.setTextColor(Color.BLACK);
				button.setTextSize(UiScale.uiSize4);
				button.setText(item.foodName);
				buttons.add(button);
				panel.add(button);
			}
		}
		if (!buttons.isEmpty()) {
			// Clicking the first button in code makes the first selected dish active when the
			// dialog opens. With no selected items nothing is clicked and the row stays empty.
			buttons.get(0).callOnClick();
		}
		panel.doLayout(methodsLayout);
	}
}
