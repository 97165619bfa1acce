/*
 * Table-opening dialog: it collects a people count and a food card number, then asks the server to
 * open the table set by setTblID. crtContentView builds the title, two input rows, a numeric
 * keypad and a confirm/cancel column. Commit checks a stored flag to decide whether the people
 * count is required, then sends a "DT" request. On success it closes the dialog and passes the
 * table ID and the returned bill name to the BillMgrDlg set by setBillMgrDlg.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

public class DaTaiDlg extends DlgBase {
	
	/**
	 * Empty until setTblID is called; it is sent as TblID and handed to billMgrDlg after a
	 * successful commit.
	 */
	private String tblID = "";
	private TextView tvTitle, tvPeopleNum, tvCardID;
	/**
	 * Created in crtInputView and read by Commit, so the content view must be built before the
	 * confirm button can work.
	 */
	private EditTextEx edPeopleNum, edCardID;
	
	/**
	 * Dereferenced on the success path of Commit, so setBillMgrDlg must be called before a commit
	 * can succeed.
	 */
	private BillMgrDlg billMgrDlg;
	
	public DaTaiDlg(Context context) {
		super(context, 468, 481);
	}
	
	private View crtKeyboardView() {
		// Eleven value labels, "1" to "9", then "0" and "."; with the back key that makes twelve
		// buttons, filling the 4 by 3 grid exactly.
		List<String> res = new Vector<String>();
		for(int k=1;k<=9;k++)
			res.add(String.valueOf(k));
		res.add("0");
		res.add(".");
		GridLayoutEx g = new GridLayoutEx(4, 3);
		for(String value : res) {
			ImageButtonEx v = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			// Each value button gets its own KeyBorad listener carrying its label; the back key
			// gets a BackKey listener instead.
			v.setOnClickListener(new KeyBorad(value));
			v.setText(value);
			v.setTextColor(Color.BLACK);
			v.setTextSize(20);
			g.add(v);
		}
		ImageButtonEx bk = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		bk.setOnClickListener(new BackKey());
		g.add(bk);
		LinearLayout ll = new LinearLayout(getContext());
		g.doLayout(ll);
		return ll;
	}
	
	private class Commit extends OnClickListenerEx {
		
		private Boolean needPeople() {
			String sql = "";
			sql += "SELECT BoolVal\n";
			sql += "FROM QuanJuCanSHu\n";
			sql += "WHERE Name = 'NeedNumberOfPeople'\n";
			// A null cursor is treated as "not required", so the people count becomes optional
			// when the setting row is missing; otherwise it is required only when the first column
			// reads 1.
			SpringEx.CursorEx res = executeSqlRetObj(sql);
			if(res==null)
				return false;
			else
				return res.getInt(0)==1;
		}
		@Override
		public void onClickEx(View v) {
			// This check only rejects an empty field; non-numeric text gets past it and is handled
			// by the parse below.
			if(needPeople() && isEmpty(edPeopleNum))
				showMsgDlg("请您输入人数，谢谢！");
			else {
				// Defaults to 1 when parsing fails: an empty field or "2.5" (possible through the
				// keypad's "." key) throws, so 1 is sent; "0" parses and is sent as 0.
				Integer peopleNum = 1;
				try {
					peopleNum = Integer.valueOf(edPeopleNum.getText().toString());
				} catch(Exception e) {}
				JSONObjectEx request = getJsonObject("DT");
				request.put("TblID", tblID);
				// The card field's text is sent as typed, even when it is empty.
				request.put("FoodCardId", edCardID.getText());
				request.put("PeopleNum", peopleNum);
				WSResponse res = sendMsg(request);
				// A null or unsuccessful response shows a network error, and the dialog stays open
				// so the user can retry.
				if(res==null || !res.isSuccess())
					showMsgDlg("网络连接失败!");
				else {
					BaseResponse r = res.getBaseResponse();
					// Only code 1 counts as success; any other code shows the server's detail
					// text.
					if(r.getCode()!=1)
						showMsgDlg(r.getDetail());
					else {
						// The dialog is dismissed before billMgrDlg receives the table ID and
						// BillName and is refreshed.
						dismiss();
						billMgrDlg.setTblID(tblID);
						billMgrDlg.setBillName(r.getString("BillName"));
						billMgrDlg.reflash();
					}
				}
			}
		}
	}
	
	private class Cancel extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			DaTaiDlg.this.dismiss();
		}
	}
	
	private View crtFuncView() {
		ImageButtonEx ok = new ImageButtonEx(getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		ok.setText("确\n定");
		ok.setTextColor(Color.BLACK);
		ok.setTextSize(getComFontSize());
		ok.setOnClickListener(new Commit());
		
		ImageButtonEx cancel = new ImageButtonEx(getContext(), R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		cancel.setText("取\n消");
		cancel.setTextColor(Color.BLACK);
		cancel.setTextSize(getComFontSize());
		cancel.setOnClickListener(new Cancel());
		
		AbsoluteLayoutEx a = new AbsoluteLayoutEx();
		a.setOrientation(LinearLayout.VERTICAL);
		a.add(ok, 110);
		a.addGlue(120);
		a.add(cancel, 245);
		LinearLayout ll = new LinearLayout(getContext());
		a.doLayout(ll);
		return ll;
	}
	
	private class Select extends OnClickListenerEx {

		EditTextEx et;
		public Select(EditTextEx et) {
			this.et = et;
		}
		@Override
		public void onClickEx(View v) {
			// Highlights the field's whole text, then gives it focus.
			et.selectAll();
			et.requestFocus();
		}
		
	}
	
	private View crtInputView() {
		// One AbsoluteLayoutEx instance lays out the people row into l1 and then the card row into
		// l2. It is then switched to vertical to stack both rows into ll, and each doLayout writes
		// into a new LinearLayout.
		AbsoluteLayoutEx a = new AbsoluteLayoutEx();
		a.setOrientation(LinearLayout.HORIZONTAL);
		
		tvPeopleNum = new TextViewEx(getContext());
		edPeopleNum = new EditTextEx(getContext());
		tvPeopleNum.setText("用餐人数：");
		tvPeopleNum.setTextColor(Color.BLACK);
		tvPeopleNum.setTextSize(getComFontSize());
		tvPeopleNum.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		edPeopleNum.setTextColor(Color.BLACK);
		edPeopleNum.setTextSize(getComFontSize());
		ImageButtonEx selectPeople = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		selectPeople.setOnClickListener(new Select(edPeopleNum));
		selectPeople.setTextSize(getComFontSize());
		selectPeople.setText("选中");
		a.addGlue(20);
		a.add(tvPeopleNum, 145);
		a.add(edPeopleNum, 365);
		a.add(selectPeople, 455);
		a.addGlue(470);
		LinearLayout l1 = new LinearLayout(getContext());
		a.doLayout(l1);
		
		tvCardID = new TextViewEx(getContext());
		edCardID = new EditTextEx(getContext());
		tvCardID.setText("食品卡号：");
		tvCardID.setTextColor(Color.BLACK);
		tvCardID.setTextSize(getComFontSize());
		tvCardID.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		edCardID.setTextColor(Color.BLACK);
		edCardID.setTextSize(getComFontSize());
		ImageButtonEx selectCard = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		selectCard.setOnClickListener(new Select(edCardID));
		selectCard.setTextSize(getComFontSize());
		selectCard.setText("选中");
		a.addGlue(20);
		a.add(tvCardID, 145);
		a.add(edCardID, 365);
		a.add(selectCard, 455);
		a.addGlue(470);
		LinearLayout l2 = new LinearLayout(getContext());
		a.doLayout(l2);
		
		a.setOrientation(LinearLayout.VERTICAL);
		a.add(l1, 60);
		a.addGlue(75);
		a.add(l2, 130);
		LinearLayout ll = new LinearLayout(getContext());
		a.doLayout(ll);
		return ll;
	}
	
	private View crtTitleView() {
		tvTitle = new TextViewEx(getContext());
		tvTitle.setText("搭 台");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);
		return tvTitle;
	}
	
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx a = new AbsoluteLayoutEx();
		a.setOrientation(LinearLayout.VERTICAL);
		a.add(crtTitleView(), 45);
		a.addGlue(65);
		a.add(crtInputView(), 195);
		a.addGlue(205);
		a.add(crtBtnView(), 450);
		a.addGlue(480);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(R.drawable.kai_tai_bg);
		a.doLayout(ll);
		return ll;
	}
	
	private View crtBtnView() {
		// No orientation is set here, unlike the vertical layouts; the keypad and the
		// confirm/cancel column share one AbsoluteLayoutEx.
		AbsoluteLayoutEx a = new AbsoluteLayoutEx();
		a.addGlue(20);
		a.add(crtKeyboardView(), 355);
		a.addGlue(360);
		a.add(crtFuncView(), 455);
		a.addGlue(470);
		LinearLayout ll = new LinearLayout(getContext());
		a.doLayout(ll);
		return ll;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void setTblID(String tblID) {
		this.tblID = tblID;
	}

	public void setBillMgrDlg(BillMgrDlg billMgrDlg) {
		this.billMgrDlg = billMgrDlg;
	}
}
