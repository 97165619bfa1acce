/*
 * Builds a dialog that collects an account, a password and a head count through text fields and an
 * on-screen keypad, then sends a "KT" request (or "DT" when the flag is set) for the configured
 * table. On a success code it closes and asks the main activity to show the returned bill. Callers
 * must set the main activity, table id and name, and the flag before the dialog starts. The
 * in-memory "AutoKaiTaiInWireless" setting switches to fixed, disabled credentials and an "Auto"
 * request field. While the dialog is visible, the main activity's refresh flag stays off.
 */
package com.bralarel.selforder.tbl;

import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

public class KaiTaiDlg extends DlgBase {

	/**
	 * Must be set before the dialog starts, because onStart, onStop and a successful commit all
	 * dereference it.
	 */
	private MainActivity mainActivity;

	/**
	 * The widget fields are created only inside the crt* builders, so onStart and Commit rely on
	 * crtContentView having run first.
	 */
	private TextView tvTitle;
	private TextView tvUsrID;
	private EditText edUsrID;
	private TextView tvPwd;
	private EditTextEx edPwd;
	private TextView tvNum;
	private EditTextEx edNum;

	private String tblID;
	private String tblName;
	
	/**
	 * Chooses the request code in Commit: true sends "DT", false sends "KT". It is unboxed there,
	 * so it must not be null.
	 */
	private Boolean isDaTai = false;

	public KaiTaiDlg(Context context) {
		super(context, 561, 745);
	}

	/**
	 * Lays the keypad and the commit/cancel column side by side; the position arguments increase
	 * from left to right, 20 through 470.
	 */
	private View crtBtnView() {
		AbsoluteLayoutEx alBtn = new AbsoluteLayoutEx();

		alBtn.addGlue(20);
		alBtn.add(crtKeyboardView(), 355);
		alBtn.addGlue(360);
		alBtn.add(crtFuncView(), 455);
		alBtn.addGlue(470);

		LinearLayout llBtn = new LinearLayout(this.getContext());
		alBtn.doLayout(llBtn);

		return llBtn;
	}

	/**
	 * Stacks commit above cancel in a vertical strip; each label has a newline so its two
	 * characters sit one above the other.
	 */
	private View crtFuncView() {

		ImageButtonEx btnCommit = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		btnCommit.setText("确\n定");
		btnCommit.setTextColor(Color.BLACK);
		btnCommit.setTextSize(getComFontSize());
		btnCommit.setOnClickListener(new Commit());

		ImageButtonEx btnCancel = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		btnCancel.setText("取\n消");
		btnCancel.setTextColor(Color.BLACK);
		btnCancel.setTextSize(getComFontSize());
		btnCancel.setOnClickListener(new Cancel());

		AbsoluteLayoutEx alFunc = new AbsoluteLayoutEx();
		alFunc.setOrientation(LinearLayout.VERTICAL);

		alFunc.add(btnCommit, 110);
		alFunc.addGlue(120);
		alFunc.add(btnCancel, 245);

		LinearLayout llFunc = new LinearLayout(getContext());
		alFunc.doLayout(llFunc);
		return llFunc;
	}

	/**
	 * One builder is reused for all three rows: after each doLayout it receives the next row's
	 * label, field and select button, and at the end it is switched to vertical to stack the three
	 * row containers.
	 */
	private View crtInputView() {
		AbsoluteLayoutEx alInput11 = new AbsoluteLayoutEx();
		alInput11.setOrientation(LinearLayout.HORIZONTAL);

		tvUsrID = new TextViewEx(getContext());
		edUsrID = new EditTextEx(getContext());

		tvUsrID.setText("账号：");
		tvUsrID.setTextColor(Color.BLACK);
		tvUsrID.setTextSize(getComFontSize());
		tvUsrID.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		edUsrID.setTextColor(Color.BLACK);
		edUsrID.setTextSize(getComFontSize());
		edUsrID.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		ImageButtonEx btnSelect1 = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		btnSelect1.setOnClickListener(new Select(edUsrID));
		btnSelect1.setTextSize(getComFontSize());
		btnSelect1.setText("选中");

		alInput11.addGlue(20);
		alInput11.add(tvUsrID, 145);
		alInput11.add(edUsrID, 365);
		alInput11.add(btnSelect1, 455);
		alInput11.addGlue(470);

		LinearLayout llInput11 = new LinearLayout(this.getContext());
		alInput11.doLayout(llInput11);

		tvPwd = new TextViewEx(getContext());
		edPwd = new EditTextEx(getContext());

		tvPwd.setText("密码：");
		tvPwd.setTextColor(Color.BLACK);
		tvPwd.setTextSize(getComFontSize());
		tvPwd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		edPwd.setTextColor(Color.BLACK);
		edPwd.setTextSize(getComFontSize());
		edPwd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The password field masks its characters but still holds the plain text that Commit
		// reads.
		edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

		ImageButtonEx btnSelect2 = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		btnSelect2.setOnClickListener(new Select(edPwd));
		btnSelect2.setTextSize(getComFontSize());
		btnSelect2.setText("选中");

		alInput11.addGlue(20);
		alInput11.add(tvPwd, 145);
		alInput11.add(edPwd, 365);
		alInput11.add(btnSelect2, 455);
		alInput11.addGlue(470);

		LinearLayout llInput21 = new LinearLayout(this.getContext());
		alInput11.doLayout(llInput21);

		tvNum = new TextViewEx(getContext());
		edNum = new EditTextEx(getContext());

		tvNum.setText("人数：");
		tvNum.setTextColor(Color.BLACK);
		tvNum.setTextSize(getComFontSize());
		tvNum.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		edNum.setTextColor(Color.BLACK);
		edNum.setTextSize(getComFontSize());
		edNum.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		ImageButtonEx btnSelect3 = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		btnSelect3.setOnClickListener(new Select(edNum));
		btnSelect3.setTextSize(getComFontSize());
		btnSelect3.setText("选中");

		alInput11.addGlue(20);
		alInput11.add(tvNum, 145);
		alInput11.add(edNum, 365);
		alInput11.add(btnSelect3, 455);
		alInput11.addGlue(470);

		LinearLayout llInput22 = new LinearLayout(this.getContext());
		alInput11.doLayout(llInput22);

		// The three row containers built above are now stacked vertically, with glue between them.
		alInput11.setOrientation(LinearLayout.VERTICAL);
		alInput11.add(llInput11, 60);
		alInput11.addGlue(85);
		alInput11.add(llInput21, 145);
		alInput11.addGlue(170);
		alInput11.add(llInput22, 230);

		LinearLayout llInput = new LinearLayout(this.getContext());
		alInput11.doLayout(llInput);

		return llInput;
	}

	/**
	 * Eleven digit keys (1 to 9, then "0" and "00") plus a back key fill the 4 by 3 grid's twelve
	 * cells.
	 */
	private View crtKeyboardView() {
		List<String> keyList = new Vector<String>();
		for (int i = 1; i <= 9; i++)
			keyList.add(String.valueOf(i));
		keyList.add("0");
		keyList.add("00");
		GridLayoutEx glKeyboard = new GridLayoutEx(4, 3);
		for (String s : keyList) {
			ImageButtonEx ibKey = new ImageButtonEx(getContext(),
					R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			ibKey.setOnClickListener(new KeyBorad(s));
			ibKey.setText(s);
			ibKey.setTextColor(Color.BLACK);
			ibKey.setTextSize(FontSizeMgr.comSize);
			glKeyboard.add(ibKey);
		}
		// This key gets no text, only its own image pair, and uses a different listener from the
		// digit keys.
		ImageButtonEx ibKey = new ImageButtonEx(this.getContext(),
				R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		ibKey.setOnClickListener(new BackKey());
		glKeyboard.add(ibKey);

		LinearLayout llKeyboard = new LinearLayout(getContext());
		glKeyboard.doLayout(llKeyboard);
		return llKeyboard;
	}

	private View crtTitleView() {

		tvTitle = new TextViewEx(this.getContext());

		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);

		return tvTitle;
	}

	/**
	 * Assembles title, inputs and buttons vertically over the background drawable; this creates
	 * every widget that onStart later fills.
	 */
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx alCover = new AbsoluteLayoutEx();

		alCover.setOrientation(LinearLayout.VERTICAL);

		alCover.add(crtTitleView(), 45);
		alCover.addGlue(65);
		alCover.add(crtInputView(), 295);
		alCover.addGlue(315);
		alCover.add(crtBtnView(), 600);
		alCover.addGlue(621);

		LinearLayout llCover = new LinearLayout(getContext());
		llCover.setBackgroundResource(R.drawable.add_shou_xie_cai_bg);
		alCover.doLayout(llCover);

		return llCover;
	}
	
	/**
	 * Lets a tap select the whole field, so the next input replaces its content rather than
	 * appending to it.
	 */
	private class Select extends OnClickListenerEx {

		EditText et;

		public Select(EditText et) {
			this.et = et;
		}

		@Override
		public void onClickEx(View v) {
			// In auto mode onStart disables the account and password fields, so their select
			// buttons do nothing.
			if (!this.et.isEnabled())
				return;
			this.et.selectAll();
			this.et.requestFocus();
		}

	}

	/**
	 * Checks the fields in order (account, password, count) and stops at the first failure,
	 * showing a message and focusing that field. Only then does it build and send the request.
	 */
	private class Commit extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {

			if (isEmpty(edUsrID)) {
				showMsgDlg("请您输入账号，谢谢！");
				edUsrID.requestFocus();
				return;
			}
			String usrID = edUsrID.getText().toString();

			if (isEmpty(edPwd)) {
				showMsgDlg("请您输入密码，谢谢！");
				edPwd.requestFocus();
				return;
			}
			String pwd = edPwd.getText().toString();

			// Integer.valueOf throws on empty text, non-digits or values above 2147483647; each
			// case lands in the catch below. For example "00" parses to 0 and is accepted.
			Integer num;
			try {
				num = Integer.valueOf(edNum.getText().toString());
			} catch (Exception e) {
				showMsgDlg("请您输入正确的数量，谢谢！");
				edNum.selectAll();
				edNum.requestFocus();
				return;
			}

			JSONObjectEx joRequest;
			if (isDaTai)
				joRequest = getJsonObject("DT");
			else
				joRequest = getJsonObject("KT");
			joRequest.put("TblID", tblID);
			joRequest.put("FoodCardId", "");
			joRequest.put("PeopleNum", num);

			// Without auto mode the typed credentials travel in the request; with it they are left
			// out and "Auto" is sent instead, so the prefilled values never leave the dialog.
			if (!getBooleanInMem("AutoKaiTaiInWireless", false)) {
				joRequest.put("Pwd", pwd);
				joRequest.put("UsrID", usrID);
			} else {
				joRequest.put("Auto", true);
			}
			WSResponse wsResp = sendMsg(joRequest);
			// A null or unsuccessful transport result is reported as a connection failure. A
			// delivered reply with any code other than 1 shows the server's detail text and keeps
			// the dialog open for another try.
			if (wsResp != null && wsResp.isSuccess()) {
				BaseResponse baseResp = wsResp.getBaseResponse();
				if (baseResp.getCode() != 1) {
					showMsgDlg(baseResp.getDetail());
				} else {
					// Dismissing first lets onStop turn refreshing back on before the bill view is
					// opened with the returned BillID.
					dismiss();
					mainActivity.showBillViwe(baseResp.getString("BillID"));
				}
			} else {
				showMsgDlg("网络连接失败!");
			}
		}

	}

	private class Cancel extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			dismiss();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Both branches show the table name and clear the count. Auto mode prefills and locks the
		// credentials and focuses the count; otherwise it unlocks and empties the credentials and
		// focuses the account field.
		if (getBooleanInMem("AutoKaiTaiInWireless", false)) {

			tvTitle.setText(tblName);

			edUsrID.setText("1000");
			edUsrID.setEnabled(false);

			edPwd.setText("9999");
			edPwd.setEnabled(false);

			edNum.setText("");
			edNum.selectAll();
			edNum.requestFocus();

		} else {

			tvTitle.setText(tblName);

			edUsrID.setText("");
			edUsrID.setEnabled(true);
			edPwd.setText("");
			edPwd.setEnabled(true);
			edNum.setText("");

			edUsrID.selectAll();
			edUsrID.requestFocus();
		}

		// Refreshing is paused while the dialog is up and re-enabled in onStop, so the two must
		// stay paired.
		mainActivity.setNeedReflash(false);

	}
	
	@Override
	protected void onStop() {
		super.onStop();

		mainActivity.setNeedReflash(true);
	}

	/**
	 * Read only at commit time, so changing it while the dialog is open affects the next request.
	 */
	public void setIsDaTai(Boolean isDaTai) {
		this.isDaTai = isDaTai;
	}
	
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public String getTblID() {
		return tblID;
	}

	/**
	 * Sent as "TblID" in the request without any check; whatever value is set here when commit is
	 * pressed is the one used.
	 */
	public void setTblID(String tblID) {
		this.tblID = tblID;
	}

	public String getTblName() {
		return tblName;
	}

	/**
	 * Copied into the title on each start, so a new name takes effect the next time the dialog is
	 * shown.
	 */
	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public Boolean getIsDaTai() {
		return isDaTai;
	}
}
