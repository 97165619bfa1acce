/*
 * A modal Android dialog for entering a hand-written dish with a name, price and quantity, and for
 * picking a unit loaded from the CaiPing and CPDanWeiJiaGe tables. The caller sets foodPID,
 * foodName and price through the setters before show(). onStart fills the fields and starts a
 * background query that rebuilds the unit buttons. show() runs a nested Looper.loop(), so it
 * returns only after dismiss() posts a message whose handler throws. Commit stores the parsed
 * fields and sets changed to true, Cancel sets it to false, and the caller reads the results
 * through the getters once show() returns.
 */
package com.bralarel.selforder.dianCai;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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

public class AddShouXieCaiDlg extends DlgBase {
	/**
	 * Stays null until Commit or Cancel runs; after show() returns, true means the entry was
	 * confirmed and false means it was cancelled.
	 */
	private Boolean changed;

	private Handler mHandler;
	private TextView tvFoodName;
	private EditText edFoodName;
	private EditTextEx edPrice;
	private TextView tvAmount;
	private EditTextEx edAmount;
	private BigDecimal amount;
	private Integer foodPID;
	private String foodName;
	private TextView tvPrice;
	private BigDecimal price;
	/**
	 * unitBtns, unitNames and unitJiaGes are parallel lists: index i in each describes the same
	 * unit, and onPostExecute clears and refills them together.
	 */
	private List<ImageButtonEx> unitBtns = new Vector<ImageButtonEx>();
	private List<String> unitNames = new Vector<String>();
	private List<BigDecimal> unitJiaGes = new Vector<BigDecimal>();
	private LinearLayout unitView;
	/**
	 * The currently selected unit and its price. Both are cleared in onPreExecute, so a value
	 * passed to setUnit before show() is replaced by the first loaded unit.
	 */
	private String unit;
	private BigDecimal unitJiaGe;
	
	public AddShouXieCaiDlg(Context context) {
		// The vertical positions in crtContentView end at 621, the height passed here.
		super(context, 468, 621);
	}

	private View crtBtnView() {
		// The arguments are ascending positions along a 470-wide row: glue to 20, keyboard to 355,
		// glue to 360, function buttons to 455, glue to 470.
		AbsoluteLayoutEx spr = new AbsoluteLayoutEx();
		spr.addGlue(20);
		spr.add(crtKeyboardView(), 355);
		spr.addGlue(360);
		spr.add(crtFuncView(), 455);
		spr.addGlue(470);
		
		LinearLayout ret = new LinearLayout(getContext());
		spr.doLayout(ret);
		
		return ret;
	}

	private View crtFuncView() {
		ImageButtonEx btnCommit = new ImageButtonEx(getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		btnCommit.setText("确\n定");
		btnCommit.setTextColor(Color.BLACK);
		btnCommit.setTextSize(getComFontSize());
		btnCommit.setOnClickListener(new Commit());
	
		ImageButtonEx btnCancel = new ImageButtonEx(getContext(), R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		btnCancel.setText("取\n消");
		btnCancel.setTextColor(Color.BLACK);
		btnCancel.setTextSize(getComFontSize());
		btnCancel.setOnClickListener(new Cancel());

		AbsoluteLayoutEx spr = new AbsoluteLayoutEx();
		spr.setOrientation(android.widget.LinearLayout.VERTICAL);
		spr.add(btnCommit, 110);
		spr.addGlue(120);
		spr.add(btnCancel, 245);
		
		LinearLayout ret = new LinearLayout(getContext());
		spr.doLayout(ret);
		
		return ret;
	}

	/**
	 * One builder is reused for all three rows. Each row's views are added and laid out into its
	 * own LinearLayout before the next row's views are added. The orientation switches to vertical
	 * only for the final stack of ll, ll1 and ll2.
	 */
	private View crtInputView() {
		AbsoluteLayoutEx spr = new AbsoluteLayoutEx();
		spr.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		tvFoodName = new TextViewEx(getContext());
		edFoodName = new EditText(getContext());
		
		tvFoodName.setText("菜品名称：");
		tvFoodName.setTextColor(Color.BLACK);
		tvFoodName.setTextSize(getComFontSize());
		tvFoodName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		edFoodName.setTextColor(Color.BLACK);
		edFoodName.setTextSize(getComFontSize());
		edFoodName.setBackgroundDrawable(null);
		edFoodName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		ImageButtonEx btnSelect = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		// Each Select button puts focus on its paired field with the text selected; it does
		// nothing while that field is disabled.
		btnSelect.setOnClickListener(new Select(edFoodName));
		btnSelect.setTextSize(getComFontSize());
		btnSelect.setText("选中");
		
		spr.addGlue(20);
		spr.add(tvFoodName, 145);
		spr.add(edFoodName, 365);
		spr.add(btnSelect, 455);
		spr.addGlue(470);
		
		LinearLayout ll = new LinearLayout(getContext());
		spr.doLayout(ll);
		
		tvPrice = new TextViewEx(getContext());
		edPrice = new EditTextEx(getContext());
		
		tvPrice.setText("菜品价格：");
		tvPrice.setTextColor(Color.BLACK);
		tvPrice.setTextSize(getComFontSize());
		tvPrice.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		edPrice.setTextColor(Color.BLACK);
		edPrice.setTextSize(getComFontSize());
		edPrice.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		ImageButtonEx btnSelect1 = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		btnSelect1.setOnClickListener(new Select(edPrice));
		btnSelect1.setTextSize(getComFontSize());
		btnSelect1.setText("选中");
		
		spr.addGlue(20);
		spr.add(tvPrice, 145);
		spr.add(edPrice, 365);
		spr.add(btnSelect1, 455);
		spr.addGlue(470);

		LinearLayout ll1 = new LinearLayout(getContext());
		spr.doLayout(ll1);
		
		tvAmount = new TextViewEx(getContext());
		edAmount = new EditTextEx(getContext());
		
		tvAmount.setText("菜品数量：");
		tvAmount.setTextColor(Color.BLACK);
		tvAmount.setTextSize(getComFontSize());
		tvAmount.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		edAmount.setTextColor(Color.BLACK);
		edAmount.setTextSize(getComFontSize());
		edAmount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		ImageButtonEx btnSelect2 = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		btnSelect2.setOnClickListener(new Select(edAmount));
		btnSelect2.setTextSize(getComFontSize());
		btnSelect2.setText("选中");
		
		spr.addGlue(20);
		spr.add(tvAmount, 145);
		spr.add(edAmount, 365);
		spr.add(btnSelect2, 455);
		spr.addGlue(470);
		
		LinearLayout ll2 = new LinearLayout(getContext());
		spr.doLayout(ll2);
		
		spr.setOrientation(android.widget.LinearLayout.VERTICAL);
		spr.add(ll, 60);
		spr.addGlue(85);
		spr.add(ll1, 145);
		spr.addGlue(170);
		spr.add(ll2, 230);
		
		LinearLayout ret = new LinearLayout(getContext());
		spr.doLayout(ret);
		
		return ret;
	}

	private View crtKeyboardView() {
		// Eleven character keys (1 to 9, 0 and '.') plus the delete key fill the 12 cells of the
		// 4-by-3 grid.
		List<String> buttons = new Vector<String>();
		
		for (int i = 1; i <= 9; i++) {
			buttons.add(String.valueOf(i));
		}
		
		buttons.add("0");
		buttons.add(".");

		GridLayoutEx spr = new GridLayoutEx(4, 3);
		
		for (String key : buttons) {
			ImageButtonEx btnKey = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			btnKey.setOnClickListener(new KeyBorad(key));
			btnKey.setText(key);
			btnKey.setTextColor(Color.BLACK);
			btnKey.setTextSize(20.0F);

			spr.add(btnKey);
		}
		
		ImageButtonEx btnKeyDel = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		btnKeyDel.setOnClickListener(new BackKey());
		spr.add(btnKeyDel);

		LinearLayout ret = new LinearLayout(getContext());
		spr.doLayout(ret);

		return ret;
	}

	private View crtTitleView() {
		TextView ret = new TextViewEx(getContext());
		ret.setText("手写菜品");
		ret.setGravity(Gravity.CENTER);
		ret.setTextSize(FontSizeMgr.coverCompany);
		ret.setTextColor(Color.WHITE);
		
		return ret;
	}
	
	private View crtUnitView() {
		AbsoluteLayoutEx spr = new AbsoluteLayoutEx();
		spr.setOrientation(LinearLayout.HORIZONTAL);
		
		// Kept as a field so onPostExecute can lay the unit buttons into it once the query has
		// finished.
		unitView = new LinearLayout(getContext());
		
		spr.addGlue(20);
		spr.add(unitView, 455);
		spr.addGlue(470);
		
		LinearLayout ret = new LinearLayout(getContext());
		spr.doLayout(ret);
		
		return ret;
	}
	
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx spr = new AbsoluteLayoutEx();
		spr.setOrientation(LinearLayout.VERTICAL);
		spr.add(crtTitleView(), 45);
		spr.addGlue(65);
		spr.add(crtInputView(), 295);
		spr.addGlue(300);
		spr.add(crtUnitView(), 355);
		spr.addGlue(360);
		spr.add(crtBtnView(), 610);
		spr.addGlue(621);

		LinearLayout ret = new LinearLayout(getContext());
		ret.setBackgroundResource(R.drawable.add_shou_xie_cai_bg);
		spr.doLayout(ret);

		return ret;
	}

	private void rebulidUnitView() {
		new AsyncTask<String, String, String>() {

			Map<String, BigDecimal> units = new LinkedHashMap<String, BigDecimal>();

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before the query starts, so reflashUnitView
				// later finds unit null and picks the first loaded unit.
				unit = null;
				unitJiaGe = null;
			}
			
			@Override
			protected String doInBackground(String... params) {
				try {
					String sql = "";
					sql += "SELECT MoRenDanWei\n";
					sql += "       ,JiaGe\n";
					sql += "FROM CaiPing\n";
					sql += String.format("WHERE PID = %d\n", foodPID);

					SpringEx.CursorEx cr = executeSqlRetObj(sql);
					// The default unit and base price are inserted first. LinkedHashMap keeps
					// insertion order, so this unit becomes the first button and the default
					// selection. If CPDanWeiJiaGe repeats the same name, its price overwrites the
					// base price but the unit keeps its first position.
					if (cr != null) {
						units.put(cr.getString(0), cr.getBigDecimal(1));
					}
					
					sql = "";
					sql += "SELECT dwjg.DanWeiMing\n";
					sql += "       ,dwjg.JiaGe\n";
					sql += "FROM CPDanWeiJiaGe dwjg\n";
					sql += "INNER JOIN CaiPing cp ON dwjg.CaiP = cp.PID\n";
					sql += String.format("WHERE cp.PID = %d\n", foodPID);

					List<SpringEx.CursorEx> crs = executeSqlRetList(sql);
					for (SpringEx.CursorEx c : crs) {
						units.put(c.getString(0), c.getBigDecimal(1));
					}
					
				} catch (Exception e) {
					// Exceptions are logged and swallowed. units then holds whatever was added
					// before the failure, possibly nothing. An empty map produces no buttons and
					// leaves unit null.
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String ret) {
				// The unit buttons go into one scrollable row of four columns.
				GridLayoutScroll spr = new GridLayoutScroll(1, 4);
				spr.setOrientation(LinearLayout.HORIZONTAL);
				
				unitBtns.clear();
				unitNames.clear();
				unitJiaGes.clear();
				for (String n : units.keySet()) {
					BigDecimal d = units.get(n);
					
					ImageButtonEx btnUnit = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
					btnUnit.setOnClickListener(new Unit(n, d));
					btnUnit.setText(n);
					btnUnit.setTextColor(Color.BLACK);
					btnUnit.setTextSize(getComFontSize());

					spr.add(btnUnit);
					unitNames.add(n);
					unitBtns.add(btnUnit);
					unitJiaGes.add(d);
				}
				
				spr.doLayout(unitView);
				// Runs after the lists are refilled, so the default-selection step in
				// reflashUnitView sees the new units.
				reflashUnitView();
			}
			
		}.execute("");
	}

	/**
	 * Marks the selected unit with the check image and the others with the empty image. If unit is
	 * null, index 0 is selected and its price is taken from the same index. For example, units
	 * A:20 and B:12 with unit null give unit A and unitJiaGe 20, with A checked. With empty lists,
	 * nothing changes.
	 */
	private void reflashUnitView() {
		for (int i = 0; i < unitNames.size(); i++) {
			String name = unitNames.get(i);
			ImageButtonEx btnUnit = unitBtns.get(i);
			
			if (unit == null) {
				unit = name;
				unitJiaGe = unitJiaGes.get(i);
			}
			
			if (name.equals(unit)) {
				btnUnit.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
			} else {
				btnUnit.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
			}
		}
	}
	
	@Override
	public void dismiss() {
		// mHandler is assigned only in show(), so dismiss() must be called after show().
		super.dismiss();
		
		// Ends the modal loop started in show()
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
	}

	public BigDecimal getAmount() {
		return amount;
	}
	
	public Boolean getChanged() {
		return changed;
	}
	
	public String getFoodName() {
		return foodName;
	}
	
	public Integer getFoodPID() {
		return foodPID;
	}

	public BigDecimal getPrice() {
		return price;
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

		rebulidUnitView();
		
		edFoodName.setText(foodName);
		// price must be set before the dialog starts, because doubleValue() is called on it here.
		// The amount field is reset to 1 on every start, whatever setAmount stored.
		edPrice.setText(cvtDouble(price.doubleValue()));
		edAmount.setText("1");
		
		// Focusing the name with its text selected means the first typed input replaces it.
		edFoodName.selectAll();
		edFoodName.requestFocus();
	}
	
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setChanged(Boolean changed) {
		this.changed = changed;
	}
	
	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}
	
	public void setFoodPID(Integer foodPID) {
		this.foodPID = foodPID;
	}
	
	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public void setUnitJiaGe(BigDecimal unitJiaGe) {
		this.unitJiaGe = unitJiaGe;
	}
	
	@Override
	public void show() {
		// new Handler() binds to the calling thread's Looper, so the message sent by dismiss() is
		// dispatched by the nested loop below on this same thread. The handler throws to break out
		// of that loop.
		mHandler = new Handler() {
			@Override
		    public void handleMessage(Message msg) {
				throw new RuntimeException(); 
		    }
		};
		
		super.show();
		
		// Blocks until dismiss() posts a message whose handler throws to leave the loop
		try {
			// Any RuntimeException escaping a message dispatched by this nested loop ends it and
			// is swallowed by the empty catch, not only the one thrown by mHandler.
			Looper.loop();
			
		} catch (RuntimeException e) {
		}
	}

	private class Cancel extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			// Only changed is touched; the fields keep the values set before show().
			changed = false;
			dismiss();
		}
	}
	
	private class Commit extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			// Checks run in order (name, price, amount). The first failure shows a message,
			// focuses that field and returns without dismissing. Each earlier value is already
			// stored, so a bad amount still leaves foodName and price updated.
			if (isEmpty(edFoodName)) {
				showMsgDlg("请您输入菜品名称，谢谢！");
				edFoodName.requestFocus();
				return;
			}
			
			foodName = edFoodName.getText().toString();
			
			try {
				// BigDecimal.valueOf(double) goes through Double.toString, so "12.5" gives 12.5
				// and "1" gives 1.0. Empty text or "abc" throws NumberFormatException.
				price = BigDecimal.valueOf(Double.valueOf(edPrice.getText().toString()));
				
			} catch (Exception e) {
				showMsgDlg("请您输入正确的价格，谢谢！");
				edPrice.selectAll();
				edPrice.requestFocus();
				return;
			}
			
			try {
				amount = BigDecimal.valueOf(Double.valueOf(edAmount.getText().toString()));
				
			} catch (Exception e) {
				showMsgDlg("请您输入正确的数量，谢谢！");
				edAmount.selectAll();
				edAmount.requestFocus();
				return;
			}
			
			changed = true;
			dismiss();
		}
	}
	
	private class Select extends OnClickListenerEx {

		EditText et;
		
		public Select(EditText et) {
			this.et = et;
		}
		
		@Override
		public void onClickEx(View v) {
			// Disabled fields are left untouched.
			if (!et.isEnabled()) {
				return;
			}
			
			et.selectAll();
			et.requestFocus();
		}
	}
	
	private class Unit extends OnClickListenerEx {

		String name;
		BigDecimal jiaGe;
		
		public Unit(String name, BigDecimal jiaGe) {
			this.name = name;
			this.jiaGe = jiaGe;
		}
		
		@Override
		public void onClickEx(View v) {
			// Only the selection and its price change; edPrice keeps whatever the user typed.
			setUnit(name);
			setUnitJiaGe(jiaGe);
			reflashUnitView();
		}
	}
}
