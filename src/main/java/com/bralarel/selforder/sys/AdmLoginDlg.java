/*
 * Shows an administrator password dialog with an on-screen numeric keypad and, when the typed
 * password matches the one stored in the app configuration, opens the system settings dialog in
 * its place. A tap on confirm runs inputValid, then athorPwd, then showSysSeting, stopping at the
 * first check that fails. The hosting MainActivity is passed on to the settings dialog, and its
 * refresh flag is cleared when this dialog starts and set again on cancel. Subclasses reuse the
 * checks and the protected field and button, which exist only after crtContentView has built the
 * views.
 */
package com.bralarel.selforder.sys;

import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

public class AdmLoginDlg extends DlgBase {

	// 控件
	private TextView tvTitle,tvPwd;
	/**
	 * Protected so subclasses can reach the typed password; null until crtPwdView runs.
	 */
	protected EditText etPwd;
	/**
	 * Protected so a subclass can swap its click listener after crtContentView has created it.
	 */
	protected ImageButtonEx btnCommit;
	private ImageButtonEx btnCancel;

	// 标题
	private String title="管理员登录";
	/**
	 * Host activity, handed to the settings dialog and told whether it needs a refresh.
	 */
	private MainActivity mainActivity;
	
	private class Cancel implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			dismiss();
			// A successful login does not set the flag here; it hands the activity to the settings
			// dialog instead.
			mainActivity.setNeedReflash(true);
		}
		
	}
	
	private class Commit implements View.OnClickListener{

		@Override
		public void onClick(View v) 
		{
			// Empty input stops here with a prompt, so athorPwd never sees a blank entry.
			if(inputValid())
			{
				// 判断密码是否一致
				if(athorPwd()){
					showSysSeting();
				}
			}
		}
		
	}
	
	public AdmLoginDlg(Context context) {
		super(context, 520, 580);
		// The context must be a MainActivity; any other context makes this cast throw
		// ClassCastException.
		mainActivity=(MainActivity)context;
	}

	protected boolean athorPwd() 
	{
		// Reads the admin password under the key ModAdmPwdDlg writes, falling back to a built-in
		// default when none is stored; the typed text is trimmed before comparing.
		String cfgPwd=getAppCfgPara("SQL_KEY_ADMINPASS", "1000");
		if(!cfgPwd.equals(etPwd.getText().toString().trim()))
		{
			showMsgDlg("密码不正确，请您重新输入，谢谢！");
			// A wrong entry clears the field so the next attempt starts empty.
			etPwd.setText("");
			return false;
		}
		return true;
	}

	private View crtFuncView() {
		btnCommit=new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up,R.drawable.adm_login_commit_down);
		btnCommit.setOnClickListener(new Commit());
		btnCommit.setText("确定");
		btnCommit.setTextColor(Color.BLACK);
		btnCommit.setTextSize(FontSizeMgr.comSize);
		
		btnCancel=new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up,R.drawable.adm_login_cancel_down);
		btnCancel.setOnClickListener(new Cancel());
		btnCancel.setText("取消");
		btnCancel.setTextColor(Color.BLACK);
		btnCancel.setTextSize(FontSizeMgr.comSize);
		
		AbsoluteLayoutEx tmpLayout=new AbsoluteLayoutEx();
		// One horizontal row: cancel button first, commit button second, with glue around and
		// between them.
		tmpLayout.addGlue(25);
		tmpLayout.add(btnCancel, 185);
		tmpLayout.addGlue(230);
		tmpLayout.add(btnCommit,380);
		tmpLayout.addGlue(410);
		
		// 装入
		LinearLayout tmpInput=new LinearLayout(getContext());
		tmpLayout.doLayout(tmpInput);
		
		// 功能行布局
		tmpLayout.setOrientation(LinearLayout.VERTICAL);
		// The same builder is reused vertically to wrap the finished button row in a padded strip.
		tmpLayout.addGlue(20);
		tmpLayout.add(tmpInput, 95);
		tmpLayout.addGlue(115);
		
		LinearLayout funcView=new LinearLayout(getContext());
		tmpLayout.doLayout(funcView);
		return funcView;
	}

	// 创建键盘行
	private View crtKeyView() 
	{
		// 添加键盘
		List<String> lstKey=new Vector<String>();
		// Eleven key labels: 1 to 9, then 0 and 00, each given a KeyBorad listener bound to its
		// own label.
		for(int i=1;i<=9;i++){
			lstKey.add(String.valueOf(i));
		}
		lstKey.add("0");
		lstKey.add("00");

		// Eleven digit keys plus the backspace key added below make 12 buttons, exactly filling
		// the 3 by 4 grid.
		GridLayoutEx gridKey=new GridLayoutEx(3, 4);
		for(String key:lstKey){
			ImageButtonEx btnKey=new ImageButtonEx(getContext(), R.drawable.adm_login_key_up,R.drawable.adm_login_key_down);
			btnKey.setText(key);
			btnKey.setTextSize(FontSizeMgr.comSize);
			btnKey.setTextColor(Color.BLACK);
			btnKey.setOnClickListener(new KeyBorad(key));
			gridKey.add(btnKey);
		}
		// 添加回格键
		
		ImageButtonEx backKey=new ImageButtonEx(getContext(), R.drawable.adm_login_back_up,R.drawable.adm_login_back_down);
		// Backspace is added last, so it takes the final grid cell after 00.
		backKey.setOnClickListener(new BackKey());
		backKey.setTextSize(FontSizeMgr.comSize);
		backKey.setTextColor(Color.BLACK);
		gridKey.add(backKey);
		
		// 装入键盘布局
		LinearLayout tmpKeyView=new LinearLayout(getContext());
		gridKey.doLayout(tmpKeyView);
		
		// 键盘行布局
		AbsoluteLayoutEx rowLayout=new AbsoluteLayoutEx();
		rowLayout.addGlue(25);
		rowLayout.add(tmpKeyView, 380);
		rowLayout.addGlue(410);

		// 装入键盘行
		LinearLayout tmpLayout=new LinearLayout(getContext());
		rowLayout.doLayout(tmpLayout);
		return tmpLayout;
	}

	// 创建密码行
	private View crtPwdView()
	{
		tvPwd=new TextViewEx(getContext());
		
		tvPwd=new TextViewEx(getContext());
		tvPwd.setText("密码：");
		tvPwd.setTextColor(Color.BLACK);
		tvPwd.setTextSize(FontSizeMgr.comSize);
		tvPwd.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

		etPwd=new EditTextEx(getContext());
		etPwd.setTextColor(Color.BLACK);
		etPwd.setTextSize(FontSizeMgr.comSize);
		etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
	
		BorderLayout tmpLayout=new BorderLayout();
		tmpLayout.add(etPwd, BorderLayout.POSTION.CENTER);
		
		LinearLayout tmpInput=new LinearLayout(getContext());
		tmpInput.setBackgroundResource(R.drawable.adm_login_pwd);
		tmpLayout.doLayout(tmpInput);
		
		// 输入行布局
		LinearLayout tmpPwd=new LinearLayout(getContext());
		AbsoluteLayoutEx rowLayout=new AbsoluteLayoutEx();
		// The horizontal pass builds the label and input row; the builder is then switched to
		// vertical to pad that row top and bottom.
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.add(tvPwd, 105);
		rowLayout.add(tmpInput, 380);
		rowLayout.addGlue(410);
		rowLayout.doLayout(tmpPwd);
		
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		rowLayout.addGlue(25);
		rowLayout.add(tmpPwd, 70);
		rowLayout.addGlue(80);
		
		LinearLayout pwdView=new LinearLayout(getContext());
		rowLayout.doLayout(pwdView);
		return pwdView;
	}

	private View crtTitleView() {
		tvTitle=new TextViewEx(getContext());
		// The title is read once here, so setTitle must be called before crtContentView builds the
		// views.
		tvTitle.setText(getTitle());
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(FontSizeMgr.comSize+5);
		tvTitle.setGravity(Gravity.CENTER);
		return tvTitle;
	}

	// 创建内容面板
	@Override
	public LinearLayout crtContentView() 
	{
		// 标题行
		AbsoluteLayoutEx viewLayout=new AbsoluteLayoutEx();
		// Stacks four rows top to bottom: title, password row, keypad, then the cancel and commit
		// buttons.
		viewLayout.setOrientation(LinearLayout.VERTICAL);
		
		// 标题
		viewLayout.add(crtTitleView(), 55);
		viewLayout.addGlue(70);
	
		// 密码行
		viewLayout.add(crtPwdView(), 160);
		
		// 键盘行
		viewLayout.add(crtKeyView(), 325);
		
		// 功能行
		viewLayout.add(crtFuncView(), 420);
		
		LinearLayout contentView=new LinearLayout(getContext());
		contentView.setBackgroundResource(R.drawable.adm_login_bg);
		
		viewLayout.doLayout(contentView);
		return contentView;
	}

	// 输入合法性判断
	protected boolean inputValid() 
	{
		// Whitespace-only input counts as empty because the text is trimmed first.
		if(etPwd.getText().toString().trim().equals("")){
			showMsgDlg("请您输入密码！");
			return false;
		}
		return true;
	}
	
	protected void showSysSeting() {
		// The settings dialog is shown before this one is dismissed and receives the same
		// MainActivity reference.
		SysSettingDlg dlg=new SysSettingDlg(getContext());
		dlg.setMainActivity(mainActivity);
		dlg.show();
		dismiss();
	}

	// -------------------------------对外接口--------------------------------
	public String getTitle() {
		return title;
	}

	/**
	 * Only affects views built afterwards; an already created title view keeps its old text.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		mainActivity.setNeedReflash(false);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
