/*
 * Reuses the admin login dialog to guard quitting the program, with its own title and a different
 * confirm action.
 */
package com.bralarel.selforder.admin;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 退出程序前的管理员密码验证窗口
 */
public final class ExitLoginDialog extends AdminLoginDialog {
	public ExitLoginDialog(Context context) {
		super(context);
		setTitleText("退出程序");
	}

	@Override
	public final View createContentView() {
		return createLoginView();
	}

	@Override
	public final LinearLayout createLoginView() {
		LinearLayout o = super.createLoginView();
		// Replaces the ConfirmClickListener set by the parent, so confirm exits instead of opening
		// settings.
		confirmButton.setOnClickListener(new ExitClickListener(this));
		return o;
	}
}
