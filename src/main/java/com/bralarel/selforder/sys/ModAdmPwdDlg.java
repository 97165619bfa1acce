/*
 * Lets an administrator set a new admin password by typing it twice with an on-screen numeric
 * keypad, and stores it under the configuration key AdmLoginDlg reads. The confirm button checks
 * that both fields are non-empty and equal before saving; cancel just closes the dialog.
 * crtContentView creates all views, stacking title, new-password row, confirmation row, keypad and
 * button row from top to bottom.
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
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

public class ModAdmPwdDlg extends DlgBase 
{
	// 控件
	private TextView tvTitle,tvComfirPwd,tvPwd;
	/**
	 * Created by crtPwdView and crtComfirPwdView and read by the Commit listener.
	 */
	private EditText etComfirPwd,etPwd;
	private ImageButtonEx btnCommit,btnCancel;

	private class Commit extends OnClickListenerEx
	{
		@Override
		public void onClickEx(View v) 
		{
			// Both entries are trimmed, so a password of only spaces is rejected as empty and
			// leading or trailing spaces are never saved.
			String pwd=etPwd.getText().toString().trim();
			if(pwd.equals(""))
			{
				showMsgDlg("请您输入新的密码！");
				// Focus moves to the field that failed so the user can retype there.
				etPwd.requestFocus();
				return;
			}
			
			String comfirPwd=etComfirPwd.getText().toString().trim();
			if(comfirPwd.equals(""))
			{
				showMsgDlg("请您输入确认密码！");
				etComfirPwd.requestFocus();
				return;
			}
			
			// On a mismatch both fields are cleared and focus returns to the first, so the pair is
			// always entered again together.
			if(!pwd.equals(comfirPwd))
			{
				showMsgDlg("【新的密码】与【确认密码】不一致，请您重新输入，谢谢！");
				etPwd.setText("");
				etComfirPwd.setText("");
				etPwd.requestFocus();
				return;
			}
			
			// 修改密码
			setAppCfgPara("SQL_KEY_ADMINPASS", pwd);
			showMsgDlg("密码修改成功！");
			// The success message is shown before this dialog closes.
			dismiss();
		}
	}
	
	private class Cancel extends OnClickListenerEx 
	{
		@Override
		public void onClickEx(View v)  
		{
			// Closes without saving, leaving the stored password unchanged.
			dismiss();
		}
	}


	public ModAdmPwdDlg(Context context) {
		super(context, 542, 714);
	}

	private View crtComfirPwdView() {
		tvComfirPwd=new TextViewEx(getContext());
		etComfirPwd=new EditTextEx(getContext());
		
		tvComfirPwd.setText("确认：");
		tvComfirPwd.setTextSize(FontSizeMgr.comSize);
		tvComfirPwd.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvComfirPwd.setTextColor(Color.BLACK);

		etComfirPwd.setTextSize(FontSizeMgr.comSize);
		// Masks the confirmation entry the same way as the new-password entry.
		etComfirPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		// 装入
		BorderLayout tmpLayout=new BorderLayout();
		tmpLayout.add(etComfirPwd, BorderLayout.POSTION.CENTER);
		
		LinearLayout tmpPwd=new LinearLayout(getContext());
		tmpPwd.setBackgroundResource(R.drawable.adm_login_pwd);
		tmpLayout.doLayout(tmpPwd);
		
		LinearLayout tmpContent=new LinearLayout(getContext());
		AbsoluteLayoutEx tmpView=new AbsoluteLayoutEx();
		tmpView.setOrientation(LinearLayout.HORIZONTAL);
		// Label and input box share one horizontal row, matching the new-password row.
		tmpView.add(tvComfirPwd, 105);
		tmpView.add(tmpPwd, 380);
		tmpView.addGlue(410);

		tmpView.doLayout(tmpContent);
		return tmpContent;
	}

	private View crtFuncView() {
		btnCommit=new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up,R.drawable.adm_login_commit_down);
		btnCommit.setOnClickListener(new Commit());
		setDefAttr(btnCommit);
		btnCommit.setText("确定");
		
		btnCancel=new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up,R.drawable.adm_login_cancel_down);
		btnCancel.setOnClickListener(new Cancel());
		setDefAttr(btnCancel);
		btnCancel.setText("取消");
		
		// Cancel is placed first and commit second, as in the admin login dialog.
		AbsoluteLayoutEx absLayout=new AbsoluteLayoutEx();
		absLayout.addGlue(25);
		absLayout.add(btnCancel, 185);
		absLayout.addGlue(230);
		absLayout.add(btnCommit,380);
		absLayout.addGlue(410);

		LinearLayout tmpLayout=new LinearLayout(getContext());
		absLayout.doLayout(tmpLayout);
		return tmpLayout;
	}

	// 创建键盘行
	private View crtKeyView() 
	{
		// 添加键盘
		List<String> lstKey=new Vector<String>();
		// Eleven labels, 1 to 9, 0 and 00, each bound to a KeyBorad listener carrying its own
		// label.
		for(int i=1;i<=9;i++){
			lstKey.add(String.valueOf(i));
		}
		
		lstKey.add("0");
		lstKey.add("00");
		
		// The eleven digit keys plus backspace give 12 buttons, filling the 3 by 4 grid exactly.
		GridLayoutEx keyLayout=new GridLayoutEx(3, 4);
		for(String key:lstKey)
		{
			ImageButtonEx btnKey=new ImageButtonEx(getContext(), R.drawable.adm_login_key_up,R.drawable.adm_login_key_down);
			btnKey.setText(key);
			btnKey.setOnClickListener(new KeyBorad(key));
			keyLayout.add(btnKey);
		}
		
		// 添加回格键
		ImageButtonEx backKey=new ImageButtonEx(getContext(), R.drawable.adm_login_back_up,R.drawable.adm_login_back_down);
		backKey.setOnClickListener(new BackKey());
		// Backspace goes in last, taking the grid cell after 00.
		keyLayout.add(backKey);
		
		// 装入键盘布局
		LinearLayout tmpKey=new LinearLayout(getContext());
		keyLayout.doLayout(tmpKey);
		
		// 关联键盘布局
		AbsoluteLayoutEx absLayout=new AbsoluteLayoutEx();
		absLayout.addGlue(25);
		absLayout.add(tmpKey, 380);
		absLayout.addGlue(410);
		
		// 创建键盘行
		LinearLayout tmpLayout=new LinearLayout(getContext());
		absLayout.doLayout(tmpLayout);
		return tmpLayout;
	}

	// 创建第一行：密码行
	private View crtPwdView() {
		// 创建控件
		tvPwd=new TextViewEx(getContext());
		etPwd=new EditTextEx(getContext());
		
		// 关联控件
		tvPwd.setText("密码：");
		tvPwd.setTextSize(FontSizeMgr.comSize);
		tvPwd.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvPwd.setTextColor(Color.BLACK);
		
		etPwd.setTextSize(FontSizeMgr.comSize);
		etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		// 关联输入框布局
		BorderLayout tmpLayout=new BorderLayout();
		tmpLayout.add(etPwd, BorderLayout.POSTION.CENTER);
		LinearLayout tmpPwd=new LinearLayout(getContext());
		tmpPwd.setBackgroundResource(R.drawable.adm_login_pwd);
		// The input box sits inside a container with the password-field background.
		tmpLayout.doLayout(tmpPwd);
		
		// 创建密码行
		LinearLayout tmpContent=new LinearLayout(getContext());
		AbsoluteLayoutEx absLayout=new AbsoluteLayoutEx();
		absLayout.setOrientation(LinearLayout.HORIZONTAL);
		absLayout.add(tvPwd, 105);
		absLayout.add(tmpPwd, 380);
		absLayout.addGlue(410);
		
		absLayout.doLayout(tmpContent);
		
		return tmpContent;
	}

	// 创建标题行
	private View crtTitleView() {
		tvTitle=new TextViewEx(getContext());
		// The title is fixed here; this dialog has no setTitle.
		tvTitle.setText("修改密码");
		tvTitle.setGravity(Gravity.CENTER);
		
		tvTitle.setTextSize(FontSizeMgr.comSize+5);
		tvTitle.setTextColor(Color.BLACK);
		return tvTitle;
	}

	// 创建对话框内容
	@Override
	public LinearLayout crtContentView() 
	{
		// 添加标题
		AbsoluteLayoutEx absLayout=new AbsoluteLayoutEx();
		// Each row is followed by glue, which separates the rows vertically.
		absLayout.setOrientation(LinearLayout.VERTICAL);
		absLayout.add(crtTitleView(), 70);
		absLayout.addGlue(90);

		// 添加修改密码
		absLayout.add(crtPwdView(), 135);
		absLayout.addGlue(150);
		
		// 添加确认密码
		absLayout.add(crtComfirPwdView(), 195);
		absLayout.addGlue(210);
		
		// 键盘
		absLayout.add(crtKeyView(), 355);
		absLayout.addGlue(380);
		
		// 功能行
		absLayout.add(crtFuncView(), 445);
		absLayout.addGlue(465);
		
		// 创建对话框内容
		LinearLayout dlgLayout=new LinearLayout(getContext());
		dlgLayout.setBackgroundResource(R.drawable.sys_mod_adm_pwd_bg);
		absLayout.doLayout(dlgLayout);

		return dlgLayout;
	}
}
