/*
 * Modal dialog for entering a free-form dish name and price with an on-screen numeric keypad.
 * Callers set the title, labels, name and price, then call show(), which blocks in a nested
 * message loop until Confirm or Cancel dismisses the dialog. After that, isConfirmed(),
 * getDishName() and getPrice() hold the outcome. The keypad keys act on whichever EditText has
 * focus, through listener classes that read and write the package-private fields directly. onStart
 * copies the preset values into the widgets each time the dialog starts.
 */
package com.bralarel.selforder.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

public final class HandwrittenDishDialog extends BaseDialog {
	
	private TextView titleView;

	private TextView nameLabel;

	EditText nameInput;

	private TextView priceLabel;

	EditTextEx priceInput;

	private String titleText;

	private String nameLabelText;

	private String priceLabelText;

	/**
	 * Preset by the caller and overwritten by ConfirmClickListener with the entered name.
	 */
	String dishName;

	/**
	 * Must be non-null before show(), since onStart reads price.doubleValue().
	 */
	BigDecimal price;
	
	/**
	 * Decides whether the name field is editable and which field gets the initial focus.
	 */
	private Boolean nameEditable = true;
	
	/**
	 * Gates every keypad key, and onStart also uses it to enable or disable the price field.
	 */
	Boolean keypadEnabled = true;
	
	/**
	 * Stays null until Confirm or Cancel sets it, so isConfirmed() returns null if neither button
	 * closed the dialog.
	 */
	Boolean confirmed;
	
	/**
	 * Non-null only between show() and the first dismiss().
	 */
	private Handler handler;

	public HandwrittenDishDialog(Context context) {
		super(context, 542, 714);
	}

	/**
	 * Builds a 4x3 grid holding keys 1 to 9, then 0 and the decimal point, with backspace in the
	 * twelfth cell. Each digit key gets its own DigitClickListener that carries its text.
	 */
	private View buildKeypad() {
		List<String> digits = new Vector<String>();
		for (int i = 1; i <= 9; i++) {
			digits.add(String.valueOf(i));
		}
		digits.add("0");
		digits.add(".");
		GridLayoutEx grid = new GridLayoutEx(4, 3);
		for (String digit : digits) {
			ImageButtonEx button = new ImageButtonEx(getContext(),
					R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			button.setOnClickListener(new DigitClickListener(this, digit));
			button.setText(digit);
			button.setTextColor(Color.BLACK);
			button.setTextSize(UiScale.uiSize4);
			grid.add(button);
		}
		ImageButtonEx backspace = new ImageButtonEx(getContext(),
				R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		backspace.setOnClickListener(new BackspaceClickListener(this));
		grid.add(backspace);
		 LinearLayout emptyCell = new LinearLayout(getContext());
		 grid.doLayout(emptyCell);
		return emptyCell;
	}

	/**
	 * Stacks the title, the two label/field/Select rows, and the keypad beside a vertical
	 * Confirm/Cancel pair on the background drawable.
	 */
	@Override
	public final View createContentView() {
		AbsoluteLayoutEx column = new AbsoluteLayoutEx();
		column.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextViewEx(getContext());
		titleView.setText("手写菜品");
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(UiScale.uiSize3);
		titleView.setTextColor(Color.WHITE);
		column.add(titleView, 45);
		column.addGlue(65);
		// One row builder is used three times: laid out horizontally into nameInputLayout, then
		// with the price widgets into priceInputLayout, then switched to vertical to stack both
		// rows.
		AbsoluteLayoutEx row = new AbsoluteLayoutEx();
		row.setOrientation(LinearLayout.HORIZONTAL);
		nameLabel = new TextViewEx(getContext());
		nameInput = new EditText(getContext());
		nameLabel.setText("菜品名称：");
		nameLabel.setTextColor(Color.BLACK);
		nameLabel.setTextSize(UiScale.uiSize4);
		nameLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		nameInput.setTextColor(Color.BLACK);
		nameInput.setTextSize(UiScale.uiSize4);
		nameInput.setBackgroundDrawable(null);
		ImageButtonEx nameSelectButton = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		nameSelectButton.setOnClickListener(new SelectAllClickListener(this,
				nameInput));
		nameSelectButton.setTextSize(UiScale.uiSize4);
		nameSelectButton.setText("选中");
		row.addGlue(20);
		row.add(nameLabel, 145);
		row.add(nameInput, 365);
		row.add(nameSelectButton, 455);
		row.addGlue(470);
		LinearLayout nameInputLayout = new LinearLayout(getContext());
		row.doLayout(nameInputLayout);
		priceLabel = new TextViewEx(getContext());
		priceInput = new EditTextEx(getContext());
		priceLabel.setText("菜品价格：");
		priceLabel.setTextColor(Color.BLACK);
		priceLabel.setTextSize(UiScale.uiSize4);
		priceLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		priceInput.setTextColor(Color.BLACK);
		priceInput.setTextSize(UiScale.uiSize4);
		ImageButtonEx priceSelectButton = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		priceSelectButton.setOnClickListener(new SelectAllClickListener(this,
				priceInput));
		priceSelectButton.setTextSize(UiScale.uiSize4);
		priceSelectButton.setText("选中");
		row.addGlue(20);
		row.add(priceLabel, 145);
		row.add(priceInput, 365);
		row.add(priceSelectButton, 455);
		row.addGlue(470);
		LinearLayout priceInputLayout = new LinearLayout(getContext());
		row.doLayout(priceInputLayout);
		row.setOrientation(LinearLayout.VERTICAL);
		row.add(nameInputLayout, 60);
		row.addGlue(75);
		row.add(priceInputLayout, 130);
		LinearLayout rowInstance = new LinearLayout(getContext());
		row.doLayout(rowInstance);
		column.add(rowInstance, 195);
		column.addGlue(205);
		AbsoluteLayoutEx row2 = new AbsoluteLayoutEx();
		row2.addGlue(20);
		row2.add(buildKeypad(), 355);
		row2.addGlue(360);
		ImageButtonEx confirm = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		// The line break stacks the two characters vertically on the tall button.
		confirm.setText("确\n定");
		confirm.setTextColor(Color.BLACK);
		confirm.setTextSize(UiScale.uiSize4);
		confirm.setOnClickListener(new ConfirmClickListener(this));
		ImageButtonEx cancel = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		cancel.setText("取\n消");
		cancel.setTextColor(Color.BLACK);
		cancel.setTextSize(UiScale.uiSize4);
		cancel.setOnClickListener(new CancelClickListener(this));
		AbsoluteLayoutEx column2 = new AbsoluteLayoutEx();
		column2.setOrientation(LinearLayout.VERTICAL);
		column2.add(confirm, 110);
		column2.addGlue(120);
		column2.add(cancel, 245);
		LinearLayout buttons = new LinearLayout(getContext());
		column2.doLayout(buttons);
		row2.add(buttons, 455);
		row2.addGlue(470);
		LinearLayout layout2 = new LinearLayout(getContext());
		row2.doLayout(layout2);
		column.add(layout2, 450);
		column.addGlue(480);
		LinearLayout rootLayout = new LinearLayout(getContext());
		rootLayout.setBackgroundResource(R.drawable.kai_tai_bg);
		column.doLayout(rootLayout);
		return rootLayout;
	}

	public final void setNameEnabled(Boolean editable) {
		nameEditable = editable;
	}

	public final void setDishName(String result) {
		dishName = result;
	}

	public final void setPrice(BigDecimal value) {
		price = value;
	}
	
	public final Boolean isConfirmed() {
		return confirmed;
	}

	public final void setKeypadEnabled(Boolean dialogbuttons) {
		keypadEnabled = dialogbuttons;
	}

	public final void setTitleText(String text) {
		titleText = text;
	}

	public final String getDishName() {
		return dishName;
	}

	public final void setPriceLabelText(String priceLabelText) {
		this.priceLabelText = priceLabelText;
	}

	public final BigDecimal getPrice() {
		return price;
	}

	public final void setNameLabelText(String nameLabelText) {
		this.nameLabelText = nameLabelText;
	}
	
	/**
	 * The posted message makes MessageLoopHandler throw, which ends the nested loop in show().
	 * handler exists only after show() and is used once, so a later dismiss() sends nothing.
	 */
	@Override
	public final void dismiss() {
		super.dismiss();
		if (handler == null) {
			return;
		}
		Message message = handler.obtainMessage();
		handler.sendMessage(message);
		handler = null;
	}
	
	/**
	 * Runs each time the dialog starts, so values set after construction reach the widgets here.
	 */
	@Override
	protected final void onStart() {
		super.onStart();
		titleView.setText(titleText);
		nameInput.setText(dishName);
		priceInput.setText(formatPrice(Double.valueOf(price.doubleValue())));
		priceLabel.setText(priceLabelText);
		// The name label keeps its built-in text unless an override was set.
		if(nameLabelText != null) {
			nameLabel.setText(nameLabelText);
		}
		nameInput.setEnabled(nameEditable);
		priceInput.setEnabled(keypadEnabled);
		// Preselecting the focused field means the first keypad press replaces the whole value;
		// for example, a selected "0.00" followed by key 7 gives "7".
		if(nameEditable) {
			nameInput.selectAll();
			nameInput.requestFocus();
		} else {
			priceInput.selectAll();
			priceInput.requestFocus();
		}
	}
	
	// Blocks in a nested message loop until dismiss() makes the handler throw.
	@Override
	public final void show() {
		// Created on the calling thread, so its message is dispatched by the Looper.loop() below.
		handler = new MessageLoopHandler(this);
		super.show();
		try {
			// Returns only when a dispatched message throws; the exception is caught so that
			// show() returns normally to its caller.
			Looper.loop();
		} catch(RuntimeException ex) {}
	}
}
