/*
 * Shows a modal dialog for editing a dish's quantity and choosing one of its units, each with its
 * own price. The caller sets the food ID, name and amount, then calls show(). show() blocks in a
 * nested message loop until dismiss() posts a message whose handler throws, which ends the loop.
 * After that, getChanged(), getAmount(), getUnit() and getUnitJiaGe() give the result. onStart
 * loads the dish's units on a background task, builds one button per unit and highlights the
 * selected one. The keypad, a select-all button and Commit/Cancel act on the quantity field.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ModAmountDlg extends DlgBase {

	//-------------------------------------------
	//
	//   控件定义
	//
	//-------------------------------------------

	private TextView tvCardID;

	private EditTextEx edCardID;

	private TextView tvTitle;

	//-------------------------------------------
	//
	//   控件操作
	//
	//-------------------------------------------

	private class Commit extends OnClickListenerEx {

		public void onClickEx(View v) {

			//-------------------------------------------
			//
			//   检查数量
			//
			//-------------------------------------------

			try {

				String val = edCardID.getText().toString();
				// Parsing goes through a double, so "2.50" becomes 2.5 and "1e2" becomes 100.0.
				// Empty text, text such as "1.2.3", and NaN or Infinity (which BigDecimal.valueOf
				// rejects) all end in the catch, leaving amount unchanged.
				amount = BigDecimal.valueOf(Double.valueOf(val));

			} catch (Exception e) {

				// On bad input the dialog stays open, changed keeps its value, and the text is
				// selected so the next entry replaces it.
				showMsgDlg("请您输入正确的数量，谢谢！");

				edCardID.selectAll();
				edCardID.requestFocus();

				return;

			}

			//-------------------------------------------
			//
			//   退出
			//
			//-------------------------------------------

			changed = true;
			// changed is set before dismiss, so it is already true when the blocked show() call
			// returns to the caller.
			dismiss();

		}

	}

	private class Cancel extends OnClickListenerEx {

		public void onClickEx(View v) {
			// Cancel reports no change even if the field was edited; amount keeps its previous
			// value.
			changed = false;
			dismiss();
		}

	}

	private class Select extends OnClickListenerEx {

		EditTextEx et;

		public Select(EditTextEx et) {
			this.et = et;
		}

		public void onClickEx(View v) {
			et.selectAll();
			et.requestFocus();
		}

	}

	/**
	 * Holds one unit's name and price; a click makes it the selection and repaints the highlight
	 * on every unit button.
	 */
	private class Unit extends OnClickListenerEx {
		String name;
		BigDecimal jiaGe;

		public Unit(String name, BigDecimal jiaGe) {
			this.name = name;
			this.jiaGe = jiaGe;
		}

		public void onClickEx(View v) {
			setUnit(name);
			setUnitJiaGe(jiaGe);
			reflashUnitView();
		}
	}

	//-------------------------------------------
	//
	//   属性定义
	//
	//-------------------------------------------	

	private String foodID;

	/**
	 * Must be set before show(), because onStart calls doubleValue() on it to fill the field.
	 */
	private BigDecimal amount;

	private String foodName;

	/**
	 * null until the first onStart, then false; only a Commit that parses successfully sets it to
	 * true.
	 */
	private Boolean changed;
	
	//单位
	private String unit;
	
	/**
	 * Price of the selected unit. It stays null until a unit button is clicked or reflashUnitView
	 * picks the first loaded unit.
	 */
	private BigDecimal unitJiaGe;
	
	//-------------------------------------------
	//
	//   函数定义
	//
	//-------------------------------------------

	private LinearLayout unitView;
	
	// 按键区
	private View crtBtnView() {

		AbsoluteLayoutEx bll = new AbsoluteLayoutEx();

		bll.addGlue(20);
		bll.add(crtKeyboardView(), 355);
		bll.addGlue(360);
		bll.add(crtFuncView(), 455);
		bll.addGlue(470);

		LinearLayout btn = new LinearLayout(getContext());

		bll.doLayout(btn);

		return btn;

	}

	// 按键区
	private View crtFuncView() {

		ImageButtonEx ok = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_commit_up,
				R.drawable.kai_tai_commit_down);
		ok.setText("确\n定");
		ok.setTextColor(Color.BLACK);
		ok.setTextSize(getComFontSize());
		ok.setOnClickListener(new Commit());

		ImageButtonEx cancel = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_cancel_up,
				R.drawable.kai_tai_cancel_down);
		cancel.setText("取\n消");
		cancel.setTextColor(Color.BLACK);
		cancel.setTextSize(getComFontSize());
		cancel.setOnClickListener(new Cancel());

		AbsoluteLayoutEx bll = new AbsoluteLayoutEx();
		bll.setOrientation(1);

		bll.add(ok, 110);
		bll.addGlue(120);
		bll.add(cancel, 245);

		LinearLayout btn_layout = new LinearLayout(getContext());

		bll.doLayout(btn_layout);

		return btn_layout;

	}

	// 输入区
	private View crtInputView() {

		// One AbsoluteLayoutEx is used three times: for the unit-button row, for the
		// label/field/select row, and, after switching to vertical, to stack those two rows.
		AbsoluteLayoutEx hl = new AbsoluteLayoutEx();

		hl.setOrientation(0);

		unitView = new LinearLayout(getContext());
		hl.addGlue(20);
		hl.add(unitView, 455);
		hl.addGlue(470);
		LinearLayout unitViewContainer = new LinearLayout(getContext());
		hl.doLayout(unitViewContainer);
		
		tvCardID = new TextViewEx(getContext());
		edCardID = new EditTextEx(getContext());

		tvCardID.setText("菜品数量：");
		tvCardID.setTextColor(Color.BLACK);
		tvCardID.setTextSize(getComFontSize());
		tvCardID.setGravity(Gravity.RIGHT | Gravity.CENTER);

		edCardID.setTextColor(Color.BLACK);
		edCardID.setTextSize(getComFontSize());

		ImageButtonEx selectBtn = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		selectBtn.setOnClickListener(new Select(edCardID));
		selectBtn.setTextSize(getComFontSize());
		selectBtn.setText("选中");

		hl.addGlue(20);
		hl.add(tvCardID, 145);
		hl.add(edCardID, 365);
		hl.add(selectBtn, 455);
		hl.addGlue(470);

		LinearLayout inputView = new LinearLayout(getContext());

		hl.doLayout(inputView);

		hl.setOrientation(1);

		hl.add(unitViewContainer, 60);
		hl.addGlue(75);
		hl.add(inputView, 130);

		LinearLayout lay = new LinearLayout(getContext());

		hl.doLayout(lay);

		return lay;

	}

	// 键盘区
	private View crtKeyboardView() {

		List<String> keys = new Vector<String>();

		for (int i = 1; i <= 9; i++) {
			keys.add(String.valueOf(i));
		}

		keys.add("0");
		keys.add(".");

		// Nine digits, 0 and the decimal point make 11 keys; the back key added after them fills
		// the 12th cell of the 4 × 3 grid.
		GridLayoutEx gl = new GridLayoutEx(4, 3);

		for (String e : keys) {

			ImageButtonEx keyBtn = new ImageButtonEx(getContext(),
					R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);

			keyBtn.setOnClickListener(new KeyBorad(e));

			keyBtn.setText(e);
			keyBtn.setTextColor(Color.BLACK);
			keyBtn.setTextSize(20f);

			gl.add(keyBtn);

		}

		ImageButtonEx back = new ImageButtonEx(getContext(),
				R.drawable.adm_login_x_key_up,
				R.drawable.adm_login_x_key_down);
		back.setOnClickListener(new BackKey());

		gl.add(back);

		LinearLayout keyView = new LinearLayout(getContext());
		gl.doLayout(keyView);

		return keyView;

	}

	// 标题
	private View crtTitleView() {

		tvTitle = new TextViewEx(getContext());

		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);

		return tvTitle;

	}

	// 主显示区域
	@Override
	public View crtContentView() {

		//-------------------------------------------
		//
		//   界面布局
		//
		//-------------------------------------------

		AbsoluteLayoutEx root = new AbsoluteLayoutEx();
		root.setOrientation(1);

		root.add(crtTitleView(), 45);

		root.addGlue(65);

		root.add(crtInputView(), 195);

		root.addGlue(205);

		root.add(crtBtnView(), 450);

		root.addGlue(480);

		LinearLayout dlg = new LinearLayout(getContext());
		dlg.setBackgroundResource(R.drawable.mod_amount_bg);

		root.doLayout(dlg);

		return dlg;

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// mHandler is null when show() was not used or dismiss already ran, so a second dismiss
		// sends nothing.
		if (mHandler == null) {
			return;
		}
		// The message goes to the handler made in show(). Its handleMessage throws, and that
		// exception unwinds Looper.loop() so show() can return.
		Message message = mHandler.obtainMessage();
		mHandler.sendMessage(message);
		mHandler = null;
	}

	//-------------------------------------------
	//
	//   属性获取
	//
	//-------------------------------------------

	public BigDecimal getAmount() {
		return amount;
	}

	public Boolean getChanged() {
		return changed;
	}

	public String getFoodID() {
		return foodID;
	}

	public String getFoodName() {
		return foodName;
	}

	public String getUnit() {
		return unit;
	}

	public BigDecimal getUnitJiaGe() {
		return unitJiaGe;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		//初始化单位相关
		unit = null;
		unitJiaGe = null;
		// This only starts the background load; the unit buttons are rebuilt when it finishes,
		// after onStart has returned.
		rebulidUnitView();
		
		changed = false;
		tvTitle.setText(foodName);
		edCardID.setText(cvtDouble(amount.doubleValue()));
		edCardID.selectAll();
		edCardID.requestFocus();
		
		unitJiaGe = null;
		// This refresh works on the unit lists from any earlier load, since the new ones arrive
		// later in onPostExecute; with empty lists it changes nothing.
		reflashUnitView();
	}

	//-------------------------------------------
	//
	//   属性设置
	//
	//-------------------------------------------

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setChanged(Boolean changed) {
		this.changed = changed;
	}

	public void setFoodID(String foodID) {
		this.foodID = foodID;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUnitJiaGe(BigDecimal unitJiaGe) {
		this.unitJiaGe = unitJiaGe;
	}

	private Handler mHandler;

	// 模态显示：消息循环一直运行到dismiss发出消息为止
	@Override
	public void show() {

		// A Handler built without a Looper binds to the calling thread's looper, the same one
		// Looper.loop() below runs, so dismiss's message is handled inside that nested loop.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}

		};

		super.show();

		try {

			// Processes the thread's messages here until the RuntimeException from handleMessage
			// ends the loop; the catch absorbs it and show() returns.
			Looper.loop();

		} catch (RuntimeException e2) {
		}

	}

	public ModAmountDlg(Context context) {
		super(context, 468, 481);
	}
	
	/**
	 * Parallel lists: index i of unitBtns, unitNames and unitJiaGes describes the same unit, in
	 * load order.
	 */
	private List<ImageButtonEx> unitBtns = new Vector<ImageButtonEx>();

	private List<String> unitNames = new Vector<String>();
	
	private List<BigDecimal> unitJiaGes = new Vector<BigDecimal>();
	
	//重建单位View
	private void rebulidUnitView(){
		
		new AsyncTask<String, String, String>(){

			// LinkedHashMap keeps load order, so the default unit comes first. A unit name that
			// appears again keeps its first position but takes the later price.
			Map<String,BigDecimal> units= new LinkedHashMap<String,BigDecimal>();
			
			@Override
			protected String doInBackground(String... params) {

				try {
					
					// 转义单引号，防止SQL注入
					String id = foodID == null ? null : foodID.replace("'", "''");

					String sql = "";

					sql += "SELECT MoRenDanWei\n";
					sql += "       ,JiaGe\n";
					sql += "FROM CaiPing\n";
					sql += String.format("WHERE CaiPingID = '%s'\n", id);

					// The first query supplies the dish's default unit and base price; the second
					// adds each extra unit priced for the same dish.
					SpringEx.CursorEx cursorEx = executeSqlRetObj(sql);

					if (cursorEx != null) {
						units.put(cursorEx.getString(0), cursorEx.getBigDecimal(1));
					}

					sql = "";

					sql += "SELECT dwjg.DanWeiMing\n";
					sql += "       ,dwjg.JiaGe\n";
					sql += "FROM CPDanWeiJiaGe dwjg\n";
					sql += "INNER JOIN CaiPing cp ON dwjg.CaiP = cp.PID\n";
					sql += String.format("WHERE cp.CaiPingID = '%s'\n", id);

					List<SpringEx.CursorEx> lce = executeSqlRetList(sql);

					for (SpringEx.CursorEx e : lce) {
						units.put(e.getString(0), e.getBigDecimal(1));
					}
					
				} catch (Exception e) {
					// A failure is only logged; units collected before it are still shown.
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				
				GridLayoutScroll gls = new GridLayoutScroll(1, 4);
				gls.setOrientation(0);
				
				// The lists are cleared and refilled here on the UI thread, in the map's order,
				// which keeps them aligned by index.
				unitBtns.clear();
				unitNames.clear();
				unitJiaGes.clear();
				
				for(String s : units.keySet()){
					
					BigDecimal jiaGe = units.get(s);
					
					ImageButtonEx tb = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
					tb.setOnClickListener(new Unit(s,jiaGe));
					tb.setText(s);
					tb.setTextColor(Color.BLACK);
					tb.setTextSize(getComFontSize());
					gls.add(tb);
					
					unitNames.add(s);
					unitBtns.add(tb);
					unitJiaGes.add(jiaGe);
					
				}

				gls.doLayout(unitView);
				
				reflashUnitView();
				
			}
			
		}.execute("");
		
	}
	
	//刷新单位
	private void reflashUnitView() {

		// Example: with names [A, B] and unit null, unit becomes A with A's price, then A gets the
		// check image and B the empty one. If unit names something not in the list, no button is
		// checked.
		for(int i = 0 ; i < unitNames.size() ; i++){
			
			String s = unitNames.get(i);
			ImageButtonEx iebTmp = unitBtns.get(i);
			
			if(unit == null){
				unit = s;
				unitJiaGe = unitJiaGes.get(i);
			}
			
			if (s.equals(unit)) {
				iebTmp.setImg(R.drawable.tbl_mgr_tbl_check,
						R.drawable.tbl_mgr_tbl_check);
			} else {
				iebTmp.setImg(R.drawable.tbl_mgr_tbl_empty,
						R.drawable.tbl_mgr_tbl_empty);
			}
			
		}

	}

}
