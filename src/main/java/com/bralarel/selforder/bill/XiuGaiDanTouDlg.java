/*
 * A dialog for editing a bill's header, namely its number of diners and its card ID, which are
 * sent to the server as an "XGTT" message. The caller supplies the bill ID, current values and
 * owning BillMgrDlg through setters before showing it. onStart copies the values into the two
 * fields and focuses the diner count for keypad input. Commit checks a global setting to decide
 * whether the diner count is required, builds and sends the message, and on success closes itself
 * and refreshes the owning dialog.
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

public class XiuGaiDanTouDlg extends DlgBase {
	private BillMgrDlg billMgrDlg;

	private TextView tvTitle;

	private TextView tvPeopleNum;
	private EditTextEx edPeopleNum;

	private TextView tvCardID;
	private EditTextEx edCardID;

	private String billID;
	/**
	 * Copied into the field in onStart. Commit never writes back to this field or to cardId, so
	 * the getters return what the caller set, not the edited text.
	 */
	private Integer peopleNum;
	private String cardId;

	public XiuGaiDanTouDlg(Context context) {
		super(context, 468, 481);
	}

	/**
	 * The keyboard and the button column sit side by side across the dialog width.
	 */
	private View crtBtnView() {
		AbsoluteLayoutEx contentLayout = new AbsoluteLayoutEx();
		contentLayout.addGlue(20);
		contentLayout.add(crtKeyboardView(), 355);
		contentLayout.addGlue(360);
		contentLayout.add(crtFuncView(), 455);
		contentLayout.addGlue(470);

		LinearLayout contentView = new LinearLayout(getContext());
		contentLayout.doLayout(contentView);
		return contentView;
	}

	/**
	 * The embedded line break puts each character of the labels on its own line, to fit the narrow
	 * vertical button column.
	 */
	private View crtFuncView() {
		ImageButtonEx commitBtn = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		commitBtn.setText("确\n定");
		commitBtn.setTextColor(Color.BLACK);
		commitBtn.setTextSize(getComFontSize());
		commitBtn.setOnClickListener(new Commit());

		ImageButtonEx cancelBtn = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		cancelBtn.setText("取\n消");
		cancelBtn.setTextColor(Color.BLACK);
		cancelBtn.setTextSize(getComFontSize());
		cancelBtn.setOnClickListener(new Cancel());

		AbsoluteLayoutEx content = new AbsoluteLayoutEx();
		content.setOrientation(1);
		content.add(commitBtn, 110);
		content.addGlue(120);
		content.add(cancelBtn, 245);

		LinearLayout contentView = new LinearLayout(getContext());
		content.doLayout(contentView);

		return contentView;
	}

	/**
	 * One layout builder is used three times: for the diner row, for the card row, and then,
	 * switched to vertical, to stack the two finished rows into the view that is returned.
	 */
	private View crtInputView() {
		AbsoluteLayoutEx content = new AbsoluteLayoutEx();
		content.setOrientation(0);

		this.tvPeopleNum = new TextViewEx(getContext());
		this.edPeopleNum = new EditTextEx(getContext());

		tvPeopleNum.setText("用餐人数：");
		tvPeopleNum.setTextColor(Color.BLACK);
		tvPeopleNum.setTextSize(getComFontSize());
		tvPeopleNum.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		
		edPeopleNum.setTextColor(Color.BLACK);
		edPeopleNum.setTextSize(getComFontSize());
		
		ImageButtonEx selectBtn = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		selectBtn.setOnClickListener(new Select(edPeopleNum));
		selectBtn.setTextSize(getComFontSize());
		selectBtn.setText("选中");
		
		content.addGlue(20);
		content.add(tvPeopleNum, 145);
		content.add(edPeopleNum, 365);
		content.add(selectBtn, 455);
		content.addGlue(470);
		
		LinearLayout inputView = new LinearLayout(getContext());
		content.doLayout(inputView);
		
		this.tvCardID = new TextViewEx(getContext());
		this.edCardID = new EditTextEx(getContext());

		tvCardID.setText("食品卡号：");
		tvCardID.setTextColor(Color.BLACK);
		tvCardID.setTextSize(getComFontSize());
		tvCardID.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		
		edCardID.setTextColor(Color.BLACK);
		edCardID.setTextSize(getComFontSize());
		ImageButtonEx selectBtn2 = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		selectBtn2.setOnClickListener(new Select(edCardID));
		selectBtn2.setTextSize(getComFontSize());
		selectBtn2.setText("选中");
		
		content.addGlue(20);
		content.add(tvCardID, 145);
		content.add(edCardID, 365);
		content.add(selectBtn2, 455);
		content.addGlue(470);
		
		LinearLayout inputView2 = new LinearLayout(getContext());
		content.doLayout(inputView2);
		
		// The orientation switch comes after both rows have been laid out horizontally and before
		// they are stacked.
		content.setOrientation(1);
		content.add(inputView, 60);
		content.addGlue(75);
		content.add(inputView2, 130);
		
		LinearLayout inputView3 = new LinearLayout(getContext());
		content.doLayout(inputView3);
		return inputView3;
	}

	/**
	 * Eleven keys plus the back key fill the twelve cells of the 4 by 3 grid.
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
		tvTitle.setText("修改单头");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);
		return tvTitle;
	}

	@Override
	public View crtContentView() {
		AbsoluteLayoutEx all = new AbsoluteLayoutEx();
		all.setOrientation(1);
		all.add(crtTitleView(), 45);
		all.addGlue(65);
		all.add(crtInputView(), 195);
		all.addGlue(205);
		all.add(crtBtnView(), 450);
		all.addGlue(480);
		
		LinearLayout all_ = new LinearLayout(getContext());
		all_.setBackgroundResource(R.drawable.kai_tai_bg);
		all.doLayout(all_);
		
		return all_;
	}

	public String getBillID() {
		return billID;
	}

	public String getCardId() {
		return cardId;
	}

	public Integer getPeopleNum() {
		return peopleNum;
	}

	@Override
	protected void onStart() {
		super.onStart();
		edCardID.setText(cardId);
		// When peopleNum is null, String.valueOf gives the text "null", which Commit fails to
		// parse, so it sends one person.
		edPeopleNum.setText(String.valueOf(peopleNum));
		edPeopleNum.selectAll();
		edPeopleNum.requestFocus();
	}

	public void setBillID(String billID) {
		this.billID = billID;
	}

	public void setBillMgrDlg(BillMgrDlg billMgrDlg) {
		this.billMgrDlg = billMgrDlg;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setPeopleNum(Integer peopleNum) {
		this.peopleNum = peopleNum;
	}

	private class Commit extends OnClickListenerEx {
		
		/**
		 * Reads the global "NeedNumberOfPeople" flag; a null cursor counts as not required and
		 * only a value of 1 counts as required. It runs on each click, on the thread that handles
		 * the click.
		 */
		private Boolean needPeople() {
			String sql = "";
			sql += "SELECT BoolVal\n";
			sql += "FROM QuanJuCanSHu\n";
			sql += "WHERE Name = 'NeedNumberOfPeople'\n";

		    SpringEx.CursorEx cursor = executeSqlRetObj(sql);
			if(null == cursor) {
				return false;
			}
			else {
				return cursor.getInt(0) == 1;
			}
		}
		
		@Override
		public void onClickEx(View view) {
			// When the count is not required, an empty field is still accepted and goes through
			// the parse below.
			if(needPeople() && isEmpty(edPeopleNum)) {
				showMsgDlg("请您输入人数，谢谢！");
			}
			else {
				// Starts at one so empty or unparsable text, for example "abc", is sent as a
				// single person.
				Integer num = 1;
				try {
					num = Integer.valueOf(edPeopleNum.getText().toString());
				}
				catch(Exception ignore) {
					// unparsable input keeps the default of one person
				}
				JSONObjectEx msgXGTT = getJsonObject("XGTT");
				msgXGTT.put("BillID", billID);
				// The card field's current content is sent as entered, with no check, and may be
				// empty.
				msgXGTT.put("FoodCardId", edCardID.getText());
				msgXGTT.put("PeopleNum", num);
				
				WSResponse resp = sendMsg(msgXGTT);
				// A null or unsuccessful response is reported as a connection failure; a base code
				// other than 1 shows the server's detail text.
				if(null == resp || !resp.isSuccess()) {
					showMsgDlg("网络连接失败!");
				}
				else {
					BaseResponse base = resp.getBaseResponse();
					if(base.getCode() != 1) {
						showMsgDlg(base.getDetail());
					}
					else {
						// The dialog closes first, then the success message shows and the owning
						// dialog reloads; billMgrDlg must have been set for this step.
						dismiss();
						showMsgDlg("修改单头成功！");
						billMgrDlg.reflash();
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
	 * Selects the whole field and focuses it so the next keypad input overwrites the chosen field.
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

}
