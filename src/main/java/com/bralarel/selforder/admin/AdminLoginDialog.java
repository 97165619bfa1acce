/*
 * Shows a fixed-size dialog that asks for the administrator password on an on-screen numeric
 * keypad and, on a correct entry, replaces itself with SettingDialog. createContentView builds the
 * title, a masked password row, the keypad and the cancel and confirm buttons as one stack over a
 * background image. ConfirmClickListener then calls isPasswordEntered, checkPassword and
 * proceedToAdmin in that order. While the dialog is started it sets the host activity's
 * need-reflash flag to false, and CancelClickListener sets it back to true. ExitLoginDialog reuses
 * the whole view and swaps only the confirm action.
 */
package com.bralarel.selforder.admin;

import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.base.BackspaceListener;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.InsertTextListener;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;
import java.util.Vector;

/**
 * 管理员登录窗口
 */

public class AdminLoginDialog extends BaseDialog {
	private TextView titleView;
	/**
	 * Protected so ExitLoginDialog can replace its click listener after createLoginView has built
	 * it.
	 */
	protected ImageButtonEx confirmButton;
	private ImageButtonEx cancelButton;
	private TextView passwordLabel;
	/**
	 * Read by isPasswordEntered and checkPassword; assigned in createLoginView, so it is null
	 * until the view is built.
	 */
	protected EditText passwordField;
	/**
	 * Read only when createLoginView builds the title view, so setTitleText affects only views
	 * built after the call.
	 */
	private String title = "管理员登录";
	/**
	 * Package-visible so CancelClickListener can reach the need-reflash flag.
	 */
	MainActivity activity;

	public AdminLoginDialog(Context context) {
		super(context, 520, 580);
		// The context must be a MainActivity, otherwise this cast throws ClassCastException.
		activity = (MainActivity)context;
	}

	// 数字键盘：0-9、00 和退格键
	private View createKeypad()
	{
		// Eleven text keys plus the backspace button added after the loop fill all 12 cells of the
		// 3 by 4 grid.
		String KPArray[] = {"1", "2", "3", "4", "5", "6", "7", "8","9", "0", "00"};
	    List<String> KPV = new Vector<String>();
	    for(String k : KPArray) KPV.add(k);
		
		GridLayoutEx keypad=new GridLayoutEx(3, 4);
		for (String kv : KPV)
		{
			ImageButtonEx k=new ImageButtonEx(getContext(),
					R.drawable.adm_login_key_up,
					R.drawable.adm_login_key_down);
			k.setText(kv);
			k.setTextSize(UiScale.uiSize4);
			k.setTextColor(Color.BLACK);
			// The listener is built with the dialog and the key's label, not with the field, so
			// where the text lands is decided inside InsertTextListener.
			k.setOnClickListener(new InsertTextListener(this, kv));
			keypad.add(k);
		}
		ImageButtonEx backspaceButton = new ImageButtonEx(getContext(),
				R.drawable.adm_login_back_up,
				R.drawable.adm_login_back_down);
		backspaceButton.setOnClickListener(new BackspaceListener(this));
		backspaceButton.setTextSize(UiScale.uiSize4);
		backspaceButton.setTextColor(Color.BLACK);
		keypad.add(backspaceButton);
		
		LinearLayout x=new LinearLayout(getContext());
		keypad.doLayout(x);
		
		// Places the laid-out grid in a row between glue; the numbers rise along the row: 25, 380,
		// 410.
		AbsoluteLayoutEx r=new AbsoluteLayoutEx();
		r.addGlue(25);
		r.add(x,380);
		r.addGlue(410);
		
		LinearLayout y=new LinearLayout(getContext());
		r.doLayout(y);
		return y;
	}
	
	@Override
	public View createContentView() {
		return createLoginView();
	}

	public final void setTitleText(String s) {
		this.title = s;
	}

	public LinearLayout createLoginView() {
		
		AbsoluteLayoutEx r=new AbsoluteLayoutEx();
		// Orientation 1 is used for the outer stack and 0 for the label-and-field row, matching
		// LinearLayout's VERTICAL and HORIZONTAL values.
		r.setOrientation(1);
		
		titleView=new TextViewEx(getContext());
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(UiScale.uiSize4+5);
		titleView.setGravity(Gravity.CENTER);
		r.add(titleView, 55);
		r.addGlue(70);

		passwordLabel=new TextViewEx(getContext());
		passwordLabel=new TextViewEx(getContext());
		passwordLabel.setText("密码：");
		passwordLabel.setTextColor(Color.BLACK);
		passwordLabel.setTextSize(UiScale.uiSize4);
		passwordLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		
		passwordField = new EditTextEx(getContext());
		passwordField.setTextColor(Color.BLACK);
		passwordField.setTextSize(UiScale.uiSize4);
		// Only the on-screen display is masked; checkPassword reads the field's real text.
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		BorderLayout c=new BorderLayout();
		
		c.add(passwordField, BorderLayout.POSTION.CENTER);
		
		LinearLayout instput=new LinearLayout(getContext());
		instput.setBackgroundResource(R.drawable.adm_login_pwd);
		
		c.doLayout(instput);
		
		LinearLayout companyPanel=new LinearLayout(getContext());
		AbsoluteLayoutEx x=new AbsoluteLayoutEx();
		x.setOrientation(0);
		x.add(passwordLabel,105);
		x.add(instput,380);
		x.addGlue(410);
		x.doLayout(companyPanel);
		
		// The same layout object is switched to vertical and reused to pad companyPanel with glue
		// before it is laid into companyPanel1.
		x.setOrientation(1);
		x.addGlue(25);
		x.add(companyPanel, 70);
		x.addGlue(80);

		LinearLayout companyPanel1=new LinearLayout(getContext());
		x.doLayout(companyPanel1);
		
		r.add(companyPanel1, 160);

		r.add(createKeypad(),325);
		
		confirmButton=new ImageButtonEx(getContext(),
					R.drawable.adm_login_commit_up,
					R.drawable.adm_login_commit_down);
		// ExitLoginDialog replaces this listener after this method returns, so what confirm does
		// depends on the subclass.
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		confirmButton.setText("确定");
		confirmButton.setTextColor(Color.BLACK);
		confirmButton.setTextSize(UiScale.uiSize4);
		
		
		cancelButton=new ImageButtonEx(getContext(),
					R.drawable.adm_login_cancel_up,
					R.drawable.adm_login_cancel_down);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setTextSize(UiScale.uiSize4);
		
		AbsoluteLayoutEx g=new AbsoluteLayoutEx();
		g.addGlue(25);
		g.add(cancelButton,185);
		g.addGlue(230);
		g.add(confirmButton,380);
		g.addGlue(410);
		
		LinearLayout z=new LinearLayout(getContext());
		g.doLayout(z);
		
		// As with x above, g is switched to vertical and reused to pad the button row z before
		// laying it into c2.
		g.setOrientation(1);
		g.addGlue(20);
		g.add(z, 95);
		g.addGlue(115);
		
		LinearLayout c2=new LinearLayout(getContext());
		g.doLayout(c2);
		r.add(c2,420);
		
		LinearLayout o=new LinearLayout(getContext());
		o.setBackgroundResource(R.drawable.adm_login_bg);
		r.doLayout(o);
		return o;
	}

	// 校验输入的密码是否与保存的管理员密码一致
	protected final boolean checkPassword() {
		// Uses the same key that ChangePasswordSubmitListener writes, so a changed password
		// applies to the next check.
		String pwd = getString("SQL_KEY_ADMINPASS", "1000");

		// Only the entry is trimmed; a wrong entry is cleared so the next keypad input starts from
		// empty.
		if (!pwd.equals(passwordField.getText().toString().trim())) {
			showMessage("密码不正确，请您重新输入，谢谢！");
			passwordField.setText("");
			return false;
		}
		return true;
	}

	/**
	 * Called before checkPassword, so an empty or all-space entry gets this prompt instead of the
	 * wrong-password message and is not cleared.
	 */
	protected final boolean isPasswordEntered() {
		if (passwordField.getText().toString().trim().equals("")) {
			showMessage("请您输入密码！");
			return false;
		}
		return true;
	}

	/**
	 * Opens the settings dialog before dismissing this one; the need-reflash flag is left false on
	 * this path.
	 */
	protected final void proceedToAdmin() {
		SettingDialog settingDialog = new SettingDialog(getContext());
		settingDialog.setMainActivity(activity);
		settingDialog.show();
		this.dismiss();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Cleared while the login dialog is up; CancelClickListener sets it back to true.
		activity.setNeedReflash(false);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
}
