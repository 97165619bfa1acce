/*
 * Reuses the admin password dialog under an exit title; a correct password ends the process
 * instead of opening settings.
 */
package com.bralarel.selforder.sys;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ExitAppDlg extends AdmLoginDlg {

	public ExitAppDlg(Context context) {
		super(context);
		setTitle("退出程序");
	}
	
	private class  Commit implements View.OnClickListener{

		@Override
		public void onClick(View v) 
		{
			if(inputValid())
			{
				// 判断密码是否一致
				if(athorPwd()){
					System.exit(0);
				}
			}
		}
		
	}
	
	@Override
	public LinearLayout crtContentView() {
		LinearLayout dlgLayout=super.crtContentView();
		// Works only after super.crtContentView has created btnCommit; replaces the
		// settings-opening listener.
		btnCommit.setOnClickListener(new  Commit());
		return dlgLayout;
	}

}
