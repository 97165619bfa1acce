/*
 * Shows a modal dialog with an account field, a masked password field, a numeric key grid and
 * cancel and confirm buttons, and show() blocks the calling thread until dismiss() is called.
 * crtContentView builds the title view above the centre view, and each part is laid out through
 * AbsoluteLayoutEx passes rendered into fresh LinearLayouts. After show() returns, callers read
 * isCommit(), getUserID() and getUserPWD(). The confirm button only sets the commit flag and does
 * not dismiss the dialog itself.
 */
package com.bralarel.selforder.comDlgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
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

import java.util.List;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class AuthorizeDlg extends DlgBase {
	
	protected EditText etUsr;
	protected EditText etPwd;
	protected TextView tvTitle;
	protected TextView tvUsr;
	private TextView tvPwd;
	/**
	 * Changed only through setCommit; Cancel leaves it as it was, so after a cancel it stays false
	 * unless commit ran earlier.
	 */
	private boolean isCommit;
	private Handler mHandler;
	private String title = "";
	/**
	 * Pre-fill for the account field, used once by onStart.
	 */
	private String userID = "";
	
	/**
	 * 授权对话框
	 */
	public AuthorizeDlg(Context context){
		// The 480 and 800 passed here equal the last values used in the horizontal pass of
		// crtCenterView and the vertical pass of crtContentView.
		super(context, 480, 800);
	}

	/**
	 * Built in two passes: the vertical stack of inputs, keys and buttons is rendered into llView,
	 * then the same builder is switched to horizontal and places that filled llView between the
	 * values 70 and 480, rendered into a second LinearLayout that is returned.
	 */
	private View crtCenterView(){
		AbsoluteLayoutEx allView = new AbsoluteLayoutEx();
		allView.setOrientation(1);
		allView.add(crtInputView(), 230);
		allView.add(crtKeyboardView(), 485);
		allView.addGlue(525);
		allView.add(crtFuncBtnView(), 590);
		allView.addGlue(735);
		
		LinearLayout llView = new LinearLayout(getContext());
		allView.doLayout(llView);
		
		allView.setOrientation(0);
		allView.addGlue(70);
		allView.add(llView, 410);
		allView.addGlue(480);
		
		llView = new LinearLayout(getContext());
		allView.doLayout(llView);
		return llView;
	}
	
	private View crtFuncBtnView(){
		ImageButtonEx btnCommit = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
		btnCommit.setOnClickListener(new Commit());
		btnCommit.setText("确定");
		btnCommit.setTextSize(getComFontSize());
		ImageButtonEx btnCancel = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
		btnCancel.setOnClickListener(new Cancel());
		btnCancel.setText("取消");
		btnCancel.setTextSize(getComFontSize());
		
		AbsoluteLayoutEx allView = new AbsoluteLayoutEx();
		allView.add(btnCancel, 125);
		allView.addGlue(210);
		allView.add(btnCommit, 340);
		LinearLayout llView = new LinearLayout(getContext());
		allView.doLayout(llView);
		return llView;
	}
	
	private View crtInputView(){
		AbsoluteLayoutEx allView = new AbsoluteLayoutEx();
		allView.setOrientation(0);
		
		tvUsr = new TextViewEx(getContext());
		etUsr = new EditTextEx(getContext());
		tvUsr.setText("账号：");
		tvUsr.setTextSize(getComFontSize());
		tvUsr.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvUsr.setTextColor(Color.BLACK);
		etUsr.setTextSize(getComFontSize());
		
		LinearLayout llView = new LinearLayout(getContext());
		allView.add(tvUsr, 90);
		allView.add(etUsr, 320);
		allView.addGlue(340);
		allView.doLayout(llView);
		
		tvPwd = new TextViewEx(getContext());
		etPwd = new EditTextEx(getContext());
		tvPwd.setText("密码：");
		tvPwd.setTextSize(getComFontSize());
		tvPwd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvPwd.setTextColor(Color.BLACK);
		etPwd.setTextSize(getComFontSize());
		etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		LinearLayout llPwd = new LinearLayout(getContext());
		allView.add(tvPwd, 90);
		allView.add(etPwd, 320);
		allView.addGlue(340);
		allView.doLayout(llPwd);
		
		allView.setOrientation(1);
		allView.addGlue(55);
		allView.add(llView, 105);
		allView.addGlue(140);
		allView.add(llPwd, 190);
		allView.addGlue(230);
		llView = new LinearLayout(getContext());
		allView.doLayout(llView);
		
		return llView;
	}
	
	private View crtKeyboardView(){
		//button group
		List<String> keyzz = new Vector();
		// Eleven keys (1 to 9, then 0 and 00) plus the back key make twelve cells, which exactly
		// fill the 4 by 3 grid; each key's listener is built with its own label.
		for(int i = 1; i <= 9; ++i){
			keyzz.add(String.valueOf(i));
		}
		keyzz.add("0");
		keyzz.add("00");
		
		GridLayoutEx glKey = new GridLayoutEx(4, 3);
		for(String szz: keyzz){
			ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			btn.setOnClickListener(new KeyBorad(szz));
			btn.setText(szz);
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(20);
			glKey.add(btn);
		}
		ImageButtonEx btnBk = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		btnBk.setOnClickListener(new BackKey());
		glKey.add(btnBk);
		
		LinearLayout llCenter = new LinearLayout(getContext());
		glKey.doLayout(llCenter);
		
		return llCenter;
	}
	
	/**
	 * tvTitle is kept so that a later setTitle can change the shown text.
	 */
	private View crtTitleView(){
		tvTitle = new TextViewEx(getContext());
		tvTitle.setText(getTitle());
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);
		return tvTitle;
	}
	
	/**
	 * Only records the commit; it neither validates input nor dismisses.
	 */
	protected void commit(){
		setCommit(true);
	}
	
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx allView = new AbsoluteLayoutEx();
		allView.setOrientation(1);
		
		allView.add(crtTitleView(), 65);
		allView.add(crtCenterView(), 800);
		
		LinearLayout lvView = new LinearLayout(getContext());
		lvView.setBackgroundResource(R.drawable.login_bg);
		allView.doLayout(lvView);
		return lvView;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The message reaches the handler created in show(), whose exception ends the nested
		// Looper.loop so that show() returns.
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
	}
	
	public String getTitle(){
		return title;
	}
	
	/**
	 * Reads the live field text, trimmed, not the userID pre-fill, which onStart has already
	 * cleared.
	 */
	public String getUserID(){
		return etUsr.getText().toString().trim();
	}
	
	public String getUserPWD(){
		return etPwd.getText().toString().trim();
	}
	/**
	 * Stops at the first empty field, checking the account before the password, and moves focus to
	 * the field that failed.
	 */
	protected boolean inputValid(){
		if(isEmpty(etUsr)){
			showMsgDlg("请您输入账号，谢谢！");
			etUsr.requestFocus();
			return false;
		}
		if(isEmpty(etPwd)){
			showMsgDlg("请您输入密码，谢谢！");
			etPwd.requestFocus();
			return false;
		}
		return true;
	}
	public boolean isCommit(){
		return isCommit;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing it after use means the next start shows an empty account unless setUserID is
		// called again.
		etUsr.setText(userID);
		userID = "";
	}
	protected void setCommit(boolean isCommit){
		this.isCommit = isCommit;
	}
	
	public void setTitle(String title){
		this.title = title;
		// Before crtTitleView has run the value is only stored, and it is picked up when the title
		// view is built.
		if(tvTitle != null){
			tvTitle.setText(title);
		}
	}
	
	public void setUserID(String id){
		this.userID = id;
	}
	
	@Override
	public void show() {
		//wait for dismiss
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};
		super.show();
		try{
			// Runs a nested message loop so UI events are still dispatched while show() waits; any
			// RuntimeException raised in the loop, not only the handler's, is caught here and ends
			// the wait.
			Looper.loop();
		}catch(RuntimeException e2){
			;
		}
	}
	
	private class Cancel extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			AuthorizeDlg.this.dismiss();
		}
	}
	
	private class Commit extends OnClickListenerEx{
	
		@Override
		public void onClickEx(View v) {
			AuthorizeDlg.this.commit();
		}
	}
}
