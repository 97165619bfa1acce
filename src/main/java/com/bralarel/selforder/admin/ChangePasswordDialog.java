/*
 * Shows a fixed-size dialog for setting a new administrator password, with two masked fields for
 * the new and confirmation entries, a numeric keypad, and cancel and confirm buttons.
 * createContentView assembles everything into one vertical stack over its own background image.
 * Validation and saving happen in ChangePasswordSubmitListener, which reads the two
 * package-private fields directly. ChangePasswordCancelListener only dismisses the dialog. The
 * layout follows AdminLoginDialog but adds a second input row.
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
import com.bralarel.selforder.base.BackspaceListener;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.InsertTextListener;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;
import java.util.Vector;

public final class ChangePasswordDialog extends BaseDialog
{

    public ChangePasswordDialog(Context context)
    {
        // The size arguments work out to 271*2 = 542 and 357*2 = 714.
        super(context, 271*2, 357*2);
    }

    // 数字键盘：0-9、00 和退格键
    private View createKeypadView()
    {
        // Same keypad as the login dialog: 11 text keys and a backspace fill all 12 cells of the 3
        // by 4 grid.
        String KPArray[] = {"1", "2", "3", "4", "5", "6", "7", "8","9", "0", "00"};
	    List<String> KPV = new Vector<String>();
	    for(String k : KPArray) KPV.add(k);

        GridLayoutEx gridpanel = new GridLayoutEx(3, 4);
     
		for (String kv : KPV)
		{
			ImageButtonEx k=new ImageButtonEx(getContext(),
					R.drawable.adm_login_key_up,
					R.drawable.adm_login_key_down);
			k.setText(kv);
			// The listeners are built with the dialog, not a field, so which of the two password
			// fields receives keypad input is decided inside InsertTextListener and
			// BackspaceListener.
			k.setOnClickListener(new InsertTextListener(this, kv));
			gridpanel.add(k);
		}
		ImageButtonEx backspaceButton = new ImageButtonEx(getContext(),
				R.drawable.adm_login_back_up,
				R.drawable.adm_login_back_down);
		backspaceButton.setOnClickListener(new BackspaceListener(this));

		gridpanel.add(backspaceButton);

        LinearLayout linearlayout = new LinearLayout(getContext());
        gridpanel.doLayout(linearlayout);
        // Places the grid in a row between glue; the numbers rise along the row: 25, 380, 410.
        AbsoluteLayoutEx rowlayout = new AbsoluteLayoutEx();
        rowlayout.addGlue(25);
        rowlayout.add(linearlayout, 380);
        rowlayout.addGlue(410);
        LinearLayout linearlayout1 = new LinearLayout(getContext());
        rowlayout.doLayout(linearlayout1);
        return linearlayout1;
    }

    @Override
    public final View createContentView()
    {
        AbsoluteLayoutEx r=new AbsoluteLayoutEx();
		// Orientation 1 stacks the rows; the label-and-field rows below use 0, matching
		// LinearLayout's VERTICAL and HORIZONTAL values.
		r.setOrientation(1);
		
		titleView=new TextViewEx(getContext());
		titleView.setText("修改密码");
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(UiScale.uiSize4+5);
		titleView.setTextColor(android.graphics.Color.BLACK);
        r.add(titleView, 70);
		
		r.addGlue(90);
		
		passwordLabel=new TextViewEx(getContext());
		EditTextEx passwordField1 = new EditTextEx(getContext());
        // Stored in the package-private field so ChangePasswordSubmitListener can read, clear and
        // focus it.
        newPasswordField = passwordField1;
		java.lang.String pwdSuggest = "密码：";

        passwordLabel.setText(pwdSuggest);
		passwordLabel.setTextSize(UiScale.uiSize4);
		passwordLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		passwordLabel.setTextColor(Color.BLACK);

		newPasswordField.setTextSize(UiScale.uiSize4);
		newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		BorderLayout c=new BorderLayout();
		c.add(newPasswordField, BorderLayout.POSTION.CENTER);
		
		LinearLayout inputPanel=new LinearLayout(getContext());
		
		inputPanel.setBackgroundResource(R.drawable.adm_login_pwd);
		
		c.doLayout(inputPanel);
		
		LinearLayout companyPanel=new LinearLayout(getContext());
		AbsoluteLayoutEx x=new AbsoluteLayoutEx();
		x.setOrientation(0);
		x.add(passwordLabel,105);
		x.add(inputPanel,380);
		x.addGlue(410);
		x.doLayout(companyPanel);
		
		// The numbers passed to r rise steadily through the stack: 70, 90, 135, 150, 195, 210,
		// 355, 380, 445, 465.
		r.add(companyPanel, 135);
		r.addGlue(150);
		
        EditText confirmPasswordField1 = new EditTextEx(getContext());
        // Also read and cleared by ChangePasswordSubmitListener through the package-private field.
        confirmPasswordField = confirmPasswordField1;
        confirmLabel = new TextViewEx(getContext());
        confirmLabel.setText("确认：");
		confirmLabel.setTextSize(UiScale.uiSize4);
		confirmLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		confirmLabel.setTextColor(Color.BLACK);

        confirmPasswordField.setTextSize(UiScale.uiSize4);
        // Both fields mask their input, so the user can't see a typo; the match check in the
        // submit listener catches it.
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        BorderLayout columnlayout1 = new BorderLayout();
        columnlayout1.add(confirmPasswordField, BorderLayout.POSTION.CENTER);
        LinearLayout linearlayout2 = new LinearLayout(getContext());
        linearlayout2.setBackgroundResource(R.drawable.adm_login_pwd);
        columnlayout1.doLayout(linearlayout2);
        LinearLayout linearlayout3 = new LinearLayout(getContext());
        AbsoluteLayoutEx rowlayout = new AbsoluteLayoutEx();
		rowlayout.setOrientation(0);
		rowlayout.add(confirmLabel,105);
		rowlayout.add(linearlayout2,380);
		rowlayout.addGlue(410);
		rowlayout.doLayout(linearlayout3);
        
        r.add(linearlayout3,195);

        r.addGlue(210);
        
        r.add(createKeypadView(), 355);
        r.addGlue(380);
        
        confirmButton = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
        
        // Validation and saving are handed to ChangePasswordSubmitListener, which works on
        // newPasswordField and confirmPasswordField.
        confirmButton.setOnClickListener(new ChangePasswordSubmitListener(this));
        applyDefaultStyle(confirmButton);
        confirmButton.setText("确定");
        
        cancelButton = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
        cancelButton.setOnClickListener(new ChangePasswordCancelListener(this));
        applyDefaultStyle(cancelButton);
        cancelButton.setText("取消");
        AbsoluteLayoutEx rowlayout6 = new AbsoluteLayoutEx();
        
        rowlayout6.addGlue(25);
        rowlayout6.add(cancelButton, 185);
        rowlayout6.addGlue(230);
        rowlayout6.add(confirmButton, 380);
        rowlayout6.addGlue(410);
        
        LinearLayout	linearlayout7 = new LinearLayout(getContext());
        rowlayout6.doLayout(linearlayout7);
        r.add(linearlayout7, 445);
        r.addGlue(465);
        LinearLayout linearlayout11 = new LinearLayout(getContext());
        // Uses a different background image from the login dialog.
        linearlayout11.setBackgroundResource(R.drawable.sys_mod_adm_pwd_bg);
        r.doLayout(linearlayout11);

        return linearlayout11;
    }

    private TextView titleView;
    /**
     * Package-private for ChangePasswordSubmitListener; assigned in createContentView, so it is
     * null until the view is built.
     */
    EditText confirmPasswordField;
	private ImageButtonEx cancelButton;
	private TextView passwordLabel;
	private ImageButtonEx confirmButton;
    private TextView confirmLabel;
	/**
	 * Package-private for ChangePasswordSubmitListener; assigned in createContentView, so it is
	 * null until then.
	 */
	EditText newPasswordField;

}
