/*
 * A dialog that takes a quantity and a reason for one food row of a bill and submits them to the
 * server as a "TC" message. The caller sets the owning BillMgrDlg and the food row before showing
 * it. onStart fills the title and quantity from the row and loads the reason list in the
 * background into reasonView. Each reason button stores its name in curReason and reloads the list
 * so the chosen one is highlighted. Commit validates the quantity, resolves the bill ID, sends the
 * message and, on success, closes and refreshes the owning dialog.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

public class TuiCaiDlg extends DlgBase {
	private BillMgrDlg billMgrDlg;
	/**
	 * Supplies name and sl when the dialog starts, and pid and dw for the submitted message, so it
	 * must be set before the dialog is shown.
	 */
	private BillMgrDlg.FoodRowInBillMgrDlg foodView;
	private TextView tvTitle;
	private TextView tvAmount;
	private EditTextEx edAmount;
	
	private LinearLayout reasonView;
	/**
	 * The selected reason, sent as "Reason"; it stays null if the reason query returns no rows.
	 */
	private String curReason;

	public TuiCaiDlg(Context context) {
		super(context, 468, 481);
	}

	/**
	 * reasonView is created here, empty, and is filled later by reflashReasonView, so the content
	 * view must be built before onStart runs the query.
	 */
	private View crtBtnView() {
		this.reasonView = new LinearLayout(getContext());
		GridBagLayout gba = new GridBagLayout();
		gba.setOrientation(1);
		gba.add(crtKeyboardView(), 200);
		gba.addGlue(7);
		gba.add(crtFuncView(), 48);
		
		LinearLayout btnView = new LinearLayout(getContext());
		gba.doLayout(btnView);
		
		AbsoluteLayoutEx all = new AbsoluteLayoutEx();
		all.addGlue(20);
		all.add(this.reasonView, 170);
		all.addGlue(180);
		all.add(btnView, 455);
		all.addGlue(470);
		
		LinearLayout content = new LinearLayout(getContext());
		all.doLayout(content);
		return content;
	}

	private View crtFuncView() {
		ImageButtonEx commitBtn = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		commitBtn.setText("确定");
		commitBtn.setTextColor(Color.BLACK);
		commitBtn.setTextSize(getComFontSize());
		commitBtn.setOnClickListener(new Commit());

		ImageButtonEx cancelBtn = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		cancelBtn.setText("取消");
		cancelBtn.setTextColor(Color.BLACK);
		cancelBtn.setTextSize(getComFontSize());
		cancelBtn.setOnClickListener(new Cancel());

		GridBagLayout gba = new GridBagLayout();
		gba.setOrientation(0);
		gba.add(cancelBtn, 66);
		gba.addGlue(5);
		gba.add(commitBtn, 66);

		LinearLayout content = new LinearLayout(getContext());
		gba.doLayout(content);

		return content;
	}
	
	private View crtInputView() {
		AbsoluteLayoutEx content = new AbsoluteLayoutEx();
		content.setOrientation(0);

		this.tvAmount = new TextViewEx(getContext());
		this.edAmount = new EditTextEx(getContext());

		tvAmount.setText("退菜数量：");
		tvAmount.setTextColor(Color.BLACK);
		tvAmount.setTextSize(getComFontSize());
		tvAmount.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		
		edAmount.setTextColor(Color.BLACK);
		edAmount.setTextSize(getComFontSize());
		
		ImageButtonEx selectBtn = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		selectBtn.setOnClickListener(new Select(edAmount));
		selectBtn.setTextSize(getComFontSize());
		selectBtn.setText("选中");
		
		content.addGlue(20);
		content.add(tvAmount, 145);
		content.add(edAmount, 365);
		content.add(selectBtn, 455);
		content.addGlue(470);
		
		LinearLayout inputView = new LinearLayout(getContext());
		content.doLayout(inputView);
		return inputView;
	}

	/**
	 * Nine digits plus "0" and "." give eleven keys; the back key makes twelve, which fills the 4
	 * by 3 grid exactly.
	 */
	private View crtKeyboardView() {
		List<String> keyboard = new Vector<String>();
		for (int i = 1; i <= 9; i++) {
			keyboard.add(String.valueOf(i));
		}
		keyboard.add("0");
		keyboard.add(".");

		GridLayoutEx glKeyboard = new GridLayoutEx(4, 3);
		for (String key : keyboard) {
			ImageButtonEx ibKey = new ImageButtonEx(getContext(),
					R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			ibKey.setOnClickListener(new KeyBorad(key));
			ibKey.setText(key);
			ibKey.setTextColor(Color.BLACK);
			ibKey.setTextSize(20);
			glKeyboard.add(ibKey);
		}
		ImageButtonEx ibXKey = new ImageButtonEx(getContext(),
				R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		ibXKey.setOnClickListener(new BackKey());
		glKeyboard.add(ibXKey);

		LinearLayout content = new LinearLayout(getContext());
		glKeyboard.doLayout(content);
		return content;
	}
	
	private View crtTitleView() {
		this.tvTitle = new TextViewEx(getContext());
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);
		return tvTitle;
	}
	
	/**
	 * Runs the reason query off the UI thread and rebuilds the button grid on the UI thread in
	 * onPostExecute. It is called from onStart and from every reason click.
	 */
	private void reflashReasonView() {
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			// Written in doInBackground and read in onPostExecute, which runs after it, so no
			// extra locking is used.
			List<SpringEx.CursorEx> data;
			
			@Override
			protected String doInBackground(String... params) {
				String sql = "";
				sql += "SELECT TuiCaiYanYingName\n";
				sql += "FROM TuiCaiYanYing\n";
				sql += "ORDER BY TuiCaiYanYingID ASC\n";
				
				try {
					this.data = executeSqlRetList(sql);
				} catch(Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					// On a query failure an empty list is used, so onPostExecute builds an empty
					// grid and curReason stays as it was.
					this.data = new Vector<SpringEx.CursorEx>();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				GridLayoutScroll gs = new GridLayoutScroll(5, 1);
				for(SpringEx.CursorEx ex : this.data) {
					String reason = ex.getString(0); 
					// After onStart resets curReason to null, the first row in ID order becomes
					// the default reason.
					if(null == curReason) {
						curReason = reason;
					}
					
					ImageButtonEx ib = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
					ib.setOnClickListener(new Reason(reason));
					ib.setText(reason);
					ib.setTextColor(Color.BLACK);
					ib.setTextSize(getComFontSize());
					// Only the button whose name matches curReason gets the checked image; rows
					// with the same name would all be checked.
					if(reason.equals(curReason)) {
						ib.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
					}
					gs.add(ib);
				}
				
				gs.doLayout(reasonView);
			}
		};
		
		task.execute("");
	}
	
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx all = new AbsoluteLayoutEx();
		all.setOrientation(1);
		all.add(crtTitleView(), 45);
		all.addGlue(65);
		all.add(crtInputView(), 125);
		all.addGlue(135);
		all.add(crtBtnView(), 465);
		all.addGlue(480);
		
		LinearLayout all_ = new LinearLayout(getContext());
		all_.setBackgroundResource(R.drawable.zengsong_dlg_bg);
		all.doLayout(all_);
		
		return all_;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Dereferences foodView, tvTitle and edAmount, so setFoodView must have been called and
		// the content view built before the dialog starts.
		tvTitle.setText(foodView.name);
		edAmount.setText(cvtDouble(foodView.sl.doubleValue()));
		// Selecting the prefilled quantity lets the first keypad press replace it.
		edAmount.selectAll();
		edAmount.requestFocus();
		// Cleared on each start so a reason from an earlier food row does not carry over.
		this.curReason = null;
		reflashReasonView();
	}

	public void setBillMgrDlg(BillMgrDlg billMgrDlg) {
		this.billMgrDlg = billMgrDlg;
	}

	public void setFoodView(BillMgrDlg.FoodRowInBillMgrDlg foodView) {
		this.foodView = foodView;
	}
	
	private class Commit extends OnClickListenerEx {
		@Override
		public void onClickEx(View view) {
			BigDecimal amount;
			
			try {
				// Text such as "2" parses to 2.0. Text like "NaN" parses as a double, but
				// BigDecimal.valueOf then throws, so it ends in the same catch as unparsable text.
				double amountD = Double.valueOf(edAmount.getText().toString());
				amount = BigDecimal.valueOf(amountD);
			} catch (Exception e) {
				showMsgDlg("请您输入正确的数量，谢谢！");
				edAmount.selectAll();
				edAmount.requestFocus();
				return;
			}
			
			// compareTo ignores scale, so "0", "0.0" and "0.00" are all rejected here; only zero
			// is checked, not the sign.
			if(amount.compareTo(BigDecimal.ZERO) == 0) {
				showMsgDlg("数量不能为零，请您重新输入，谢谢！");
				edAmount.selectAll();
				edAmount.requestFocus();
			}
			else {
				String tblID = billMgrDlg.getTblID();
				String billName = billMgrDlg.getBillName();
				
				String billID = getBillIDByName(tblID, billName);
				// An empty or null bill ID means no bill is open under this table and bill name,
				// so nothing is sent.
				if(null == billID || "".equals(billID)) {
					String msg = String.format("【%s】未开台", billMgrDlg.getBillName());
					showMsgDlg(msg);
				}
				else {
					JSONObjectEx msgTC = getJsonObject("TC");
					msgTC.put("BillID", billID);
					msgTC.put("FoodID", foodView.pid);
					msgTC.put("Amount", amount);
					msgTC.put("Unit", foodView.dw);
					msgTC.put("Reason", curReason);
					
					GlobalParams qjcs = GlobalParams.getInstance(getContext());
					// The print question is asked only when the global setting is true, with false
					// when it is absent; otherwise "isNeedPrint" is left out of the message.
					if(qjcs.getBooleanOrDefault(GlobalParams.TuiCaiYongHuQueRenDaYinKey, false)) {
						Boolean needTip = showComfirmDlg("是否需要打印退菜单？");
						msgTC.put("isNeedPrint", needTip);
					}
					
					WSResponse resp = sendMsg(msgTC);
					// A null or unsuccessful response is reported as a connection failure; a
					// response whose base code is not 1 shows the server's detail text instead.
					if(null == resp || !resp.isSuccess()) {
						showMsgDlg("网络连接失败！");
					}
					else {
						BaseResponse base = resp.getBaseResponse();
						if(base.getCode() != 1) {
							showMsgDlg(base.getDetail());
						}
						else {
							// The dialog is closed before the owning dialog refreshes, so the
							// updated bill is shown only on success.
							dismiss();
							billMgrDlg.reflash();	
						}
					} 
				}
			}
		}
	}
	
	private class Cancel extends OnClickListenerEx {
		@Override
		public void onClickEx(View view) {
			dismiss();
		}
	}
	
	/**
	 * Selects the whole field and focuses it so the next keypad input overwrites its text.
	 */
	private class Select extends OnClickListenerEx {
		EditTextEx et;

		public Select(EditTextEx et) {
			this.et = et;
		}

		@Override
		public void onClickEx(View view) {
			et.selectAll();
			et.requestFocus();
		}
	}
	
	private class Reason extends OnClickListenerEx {
		private String name;
		
		public Reason(String name) {
			this.name = name;
		}
		
		@Override
		public void onClickEx(View view) {
			// Reloading the list repaints the grid so the check image moves to the newly chosen
			// reason.
			curReason = this.name;
			reflashReasonView();
		}
	}
}
