/*
 * Lets the user edit a dish name and price in a modal dialog with an on-screen numeric keypad,
 * then report the result. Callers set the title, name, price and tips through the setters and call
 * show, which blocks in a nested message loop until dismiss ends it; afterwards getChanged,
 * getFoodName and getPrice give the outcome. onStart copies the fields into the views, Commit
 * validates the input and writes it back before dismissing, and Cancel dismisses with changed
 * false. The keypad buttons edit whichever EditText currently has focus, replacing its selection,
 * and do nothing when canPrice is false.
 */
package com.bralarel.selforder.dianCai;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

/**
 * 修改菜品对话框
 *
 */
public class ModFoodNameDlg extends DlgBase {

	private String foodName;					// 菜品名称
	/**
	 * Must be non-null before show, because onStart calls price.doubleValue; Commit replaces it
	 * with the parsed input.
	 */
	private BigDecimal price;					// 菜品单价
	/**
	 * Copied to the price label on every start, replacing its default text.
	 */
	private String priceTips;					// 价格提示
	private TextView tvPrice;
	private EditTextEx edPrice;
	/**
	 * Replaces the name label only when not null; otherwise the default label stays.
	 */
	private String foodNameTips;				// 菜品名称提示
	private TextView tvFoodName;
	private EditText edFoodName;
	/**
	 * Null until setChanged, Commit or Cancel sets it; Commit sets true and Cancel sets false.
	 */
	private Boolean changed;					// 是否更改
	/**
	 * Created in show; dismiss posts to it, so dismiss must not run before show.
	 */
	private Handler mHandler;
	private TextView tvTitle;
	private String title;
	/**
	 * When false the price field is disabled and the keypad and backspace ignore presses in any
	 * field.
	 */
	private Boolean canPrice = true;			// 是否可以修改单价
	/**
	 * When false the name field is disabled and focus starts in the price field.
	 */
	private Boolean canModName = true;			// 是否可以修改菜品名

	public ModFoodNameDlg(Context context) {
		super(context, 542, 714);
	}

	/**
	 * 生成键盘
	 */
	private View crtKeyboardView() {
		// Eleven keys, 1 to 9, 0 and ".", plus the backspace button make the twelve buttons of the
		// GridLayoutEx(4, 3).
		List<String> numList = new Vector<String>();
		for (int i = 1; i <= 9; i++) {
			numList.add(String.valueOf(i));
		}
		numList.add("0");
		numList.add(".");

		GridLayoutEx view = new GridLayoutEx(4, 3);

		for (String p : numList) {
			ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			// Each key's listener holds its own character and inserts it into the focused field.
			btn.setOnClickListener(new KeyBorad(p));
			btn.setText(p);
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(getComFontSize());
			view.add(btn);
		}

		ImageButtonEx backBtn = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		backBtn.setOnClickListener(new BackKey());
		view.add(backBtn);

		LinearLayout keyboardView = new LinearLayout(getContext());
		view.doLayout(keyboardView);

		return keyboardView;
	}

	/**
	 * 输入部分
	 */
	private View crtInputView() {
		// 面板
		AbsoluteLayoutEx answer8 = new AbsoluteLayoutEx();
		answer8.setOrientation(LinearLayout.HORIZONTAL);

		// 创建菜品名实例
		tvFoodName = new TextViewEx(getContext());
		edFoodName = new EditText(getContext());

		// 对实例初始化
		tvFoodName.setText("菜品名称：");
		tvFoodName.setTextColor(Color.BLACK);
		tvFoodName.setTextSize(getComFontSize());
		tvFoodName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		edFoodName.setTextColor(Color.BLACK);
		edFoodName.setTextSize(getComFontSize());
		edFoodName.setBackgroundDrawable(null);

		// 生成菜品名称选中按钮
		ImageButtonEx btn_1 = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		// Gives the name field focus with all its text selected, so the next key press replaces
		// it.
		btn_1.setOnClickListener(new Select(edFoodName));
		btn_1.setTextSize(getComFontSize());
		btn_1.setText("选中");

		// 将两个控件放到一行里面
		LinearLayout answer12 = new LinearLayout(getContext());
		answer8.addGlue(20);
		answer8.add(tvFoodName, 145);
		answer8.add(edFoodName, 365);
		answer8.add(btn_1, 455);
		answer8.addGlue(470);
		answer8.doLayout(answer12);

		// 创建菜品单价实例
		tvPrice = new TextViewEx(getContext());
		edPrice = new EditTextEx(getContext());

		// 对实例初始化
		tvPrice.setText("菜品价格：");
		tvPrice.setTextColor(Color.BLACK);
		tvPrice.setTextSize(getComFontSize());
		tvPrice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		edPrice.setTextColor(Color.BLACK);
		edPrice.setTextSize(getComFontSize());

		// 生成菜品单价选中按钮
		ImageButtonEx btn_2 = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		btn_2.setOnClickListener(new Select(edPrice));
		btn_2.setTextSize(getComFontSize());
		btn_2.setText("选中");

		// 将两个控件放到一行里面
		LinearLayout answer19 = new LinearLayout(getContext());
		// The same builder is reused for the price row and then switched to vertical to stack the
		// two rows.
		answer8.addGlue(20);
		answer8.add(tvPrice, 145);
		answer8.add(edPrice, 365);
		answer8.add(btn_2, 455);
		answer8.addGlue(470);
		answer8.doLayout(answer19);

		// 将菜品名操作与菜品单价操作整合到一块
		LinearLayout answer7 = new LinearLayout(getContext());
		answer8.setOrientation(LinearLayout.VERTICAL);
		answer8.add(answer12, 60);
		answer8.addGlue(75);
		answer8.add(answer19,130);
		answer8.doLayout(answer7);

		return answer7;
	}

	/**
	 * 功能部分
	 */
	private View crtFuncView() {
		// 创建确定实例
		ImageButtonEx btn_1 = new ImageButtonEx(getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		// The newline stacks the two characters vertically on the button.
		btn_1.setText("确\n定");
		btn_1.setTextColor(Color.BLACK);
		btn_1.setTextSize(getComFontSize());
		btn_1.setOnClickListener(new Commit());

		// 创建取消实例
		ImageButtonEx btn_2 = new ImageButtonEx(getContext(), R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		btn_2.setText("取\n消");
		btn_2.setTextColor(Color.BLACK);
		btn_2.setTextSize(getComFontSize());
		btn_2.setOnClickListener(new Cancel());

		// 将确定跟取消整合到一块
		AbsoluteLayoutEx answer8 = new AbsoluteLayoutEx();
		answer8.setOrientation(LinearLayout.VERTICAL);
		answer8.add(btn_1, 110);
		answer8.addGlue(120);
		answer8.add(btn_2, 245);

		LinearLayout answer11 = new LinearLayout(getContext());
		answer8.doLayout(answer11);

		return answer11;
	}

	/**
	 * 按钮部分
	 */
	private View crtBtnView() {
		// 键盘与功能
		AbsoluteLayoutEx answer8 = new AbsoluteLayoutEx();
		answer8.addGlue(20);
		answer8.add(crtKeyboardView(), 355);
		answer8.addGlue(360);
		answer8.add(crtFuncView(), 455);
		answer8.addGlue(470);

		LinearLayout answer1 = new LinearLayout(getContext());
		answer8.doLayout(answer1);

		return answer1;
	}

	/**
	 * 大标题
	 */
	private View crtTitleView() {
		// 标题
		tvTitle = new TextViewEx(getContext());
		// Default title, replaced in onStart by the title field.
		tvTitle.setText("手写菜品");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);
		return tvTitle;
	}

	/**
	 * 内容
	 */
	@Override
	public View crtContentView() {
		// 面板
		AbsoluteLayoutEx answer8 = new AbsoluteLayoutEx();
		answer8.setOrientation(LinearLayout.VERTICAL);
		answer8.add(crtTitleView(), 45);
		answer8.addGlue(65);
		answer8.add(crtInputView(), 195);
		answer8.addGlue(205);
		answer8.add(crtBtnView(), 450);
		answer8.addGlue(480);

		LinearLayout answer7 = new LinearLayout(getContext());
		answer7.setBackgroundResource(R.drawable.kai_tai_bg);
		answer8.doLayout(answer7);

		return answer7;
	}

	/**
	 * Posting to mHandler after the dialog closes is what ends the nested loop in show: the
	 * handler's exception unwinds Looper.loop and show returns.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		Message m =  mHandler.obtainMessage();
		mHandler.sendMessage(m);
	}

	public Boolean getCanPrice() {
		return canPrice;
	}

	public Boolean getChanged() {
		return changed;
	}

	public String getFoodName() {
		return foodName;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getPriceTips() {
		return priceTips;
	}

	/**
	 * Runs when the dialog is shown, so every setter must be called before show for its value to
	 * appear.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// 设置标题
		tvTitle.setText(title);

		// 设置数据
		edFoodName.setText(foodName);
		edPrice.setText(cvtDouble(price.doubleValue()));
		tvPrice.setText(priceTips);
		if (foodNameTips != null) {
			tvFoodName.setText(foodNameTips);
		}
		edFoodName.setEnabled(canModName);
		edPrice.setEnabled(canPrice);

		// 设置焦点
		if (canModName) {
			edFoodName.selectAll();
			edFoodName.requestFocus();
		} else {
			edPrice.selectAll();
			edPrice.requestFocus();
		}
	}

	public void setCanModName(Boolean canModName) {
		this.canModName = canModName;
	}

	public void setCanPrice(Boolean canPrice) {
		this.canPrice = canPrice;
	}

	public void setChanged(Boolean changed) {
		this.changed = changed;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public void setFoodNameTips(String foodNameTips) {
		this.foodNameTips = foodNameTips;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setPriceTips(String priceTips) {
		this.priceTips = priceTips;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 以模态方式显示：进入消息循环，直到 dismiss 发出的消息抛出异常使其退出
	 */
	@Override
	public void show() {
        // The Handler binds to the calling thread's Looper, which the nested loop below runs; any
        // RuntimeException raised while that loop dispatches also ends show silently.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        super.show();
        try {
            Looper.loop();
        }catch (RuntimeException e2) {

        }
	}

	/**
	 * 按钮栏键盘的退格实现
	 *
	 */
	protected class BackKey implements View.OnClickListener {

		public BackKey(){
		}

		@Override
		public void onClick(View v) {
			// Returns before touching any field, so with canPrice false the name field cannot be
			// erased from here either.
			if(!canPrice){
				return;
			}
			View view = getCurrentFocus();
			if (view instanceof EditText) {
				EditText textView = (EditText) view;
				// min and max normalise a selection made right to left, where the anchor comes
				// after the cursor.
				int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
				int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());

				// With no selection, steps back one character to delete the one before the cursor;
				// example: "12.5" with the cursor at 4 deletes range 3 to 4, leaving "12." with
				// the cursor at 3.
				if(start==end)
					start -= 1;

				// At the very start of the text start becomes -1 and nothing is deleted.
				if(start!=-1){
					Editable editable = textView.getText();
					editable.delete(start,end);

					textView.setSelection(start);
				}
			}
		}
	}

	/**
	 * 按钮栏键盘的输入实现
	 *
	 */
	protected class KeyBorad implements View.OnClickListener {
		private String key;

		public KeyBorad(String k) {
			key = k;
		}

		@Override
		public void onClick(View v) {
			if(!canPrice){
				return;
			}
			View view = getCurrentFocus();
			if (view instanceof EditText) {
				EditText textView = (EditText) view;
				// Same normalisation as in BackKey; the key replaces the selected range, or is
				// inserted at the cursor when nothing is selected.
				int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
				int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
				Editable editable = textView.getText();
				editable.delete(start, end);
				editable.insert(start, key);

				if(!textView.getText().equals("")){
					// Places the cursor just after the inserted key; example: "38" fully selected,
					// pressing 5 leaves "5" with the cursor at 1.
					textView.setSelection(start+key.length());
				}
			}
		}
	}

	/**
	 * 取消按钮的实现
	 *
	 */
	private class Cancel extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// getChanged then reports false, while foodName and price keep their previous values.
			changed = false;
			dismiss();
		}
	}

	/**
	 * 确定按钮的实现
	 *
	 */
	private class Commit extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// An empty name keeps the dialog open and moves focus back to the name field.
			if (isEmpty(edFoodName)) {
				showMsgDlg("请您输入菜品名称，谢谢！");
				edFoodName.requestFocus();
			} else {
				// foodName is written before the price is checked, so it already holds the new
				// text even when the price is rejected and the dialog stays open.
				foodName = edFoodName.getText().toString();
				try {
					// Parsing goes through Double, so "12.5" becomes 12.5 and "3" becomes 3.0,
					// while input such as "", "." or "1.2.3" throws and is caught below.
					price = BigDecimal.valueOf(Double.valueOf(edPrice.getText().toString()));
				} catch (Exception e) {
					showMsgDlg("请您输入正确的价格，谢谢！");
					edPrice.selectAll();
					edPrice.requestFocus();
					return;
				}
				// Reached only with a non-empty name and a parsable price.
				changed = true;
				dismiss();
			}
		}
	}

	/**
	 * 选择按钮的实现
	 *
	 */
	private class Select extends OnClickListenerEx {
		EditText et;

		public Select(EditText et) {
			this.et = et;
		}

		@Override
		public void onClickEx(View v) {
			// Disabled fields are skipped, so a locked field cannot take focus through its button.
			if (et.isEnabled()) {
				et.selectAll();
				et.requestFocus();
			}
		}
	}
}
