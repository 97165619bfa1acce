package com.bralarel.selforder.admin;

import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layout.Align;
import com.bralarel.lib.layout.ColumnLayout;
import com.bralarel.lib.layout.GridPanel;
import com.bralarel.lib.layout.RowLayout;
import com.bralarel.lib.widget.EditField;
import com.bralarel.lib.widget.StateButton;
import com.bralarel.lib.widget.TextLabel;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BackspaceListener;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.InsertTextListener;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;
import java.util.Vector;

/**
 * Lets the admin set a new password, entered twice on a numeric keypad. It is stored under the key
 * the login dialogs read.
 */
public final class ChangePasswordDialog extends BaseDialog
{

    public ChangePasswordDialog(Context context)
    {
        // 542 by 714, taller than the login dialog to fit a second password row.
        super(context, 271*2, 357*2);
    }

    // 数字键盘：0-9、00 和退格键
    private View resetDismissTimer()
    {
        String KPArray[] = {"1", "2", "3", "4", "5", "6", "7", "8","9", "0", "00"};
	    List<String> KPV = new Vector<String>();
	    for(String k : KPArray) KPV.add(k);

        // The 11 keys plus backspace fill all 12 cells of the 3-by-4 grid, in add order.
        GridPanel gridpanel = new GridPanel(3, 4);
     
		for (String kv : KPV)
		{
			StateButton k=new StateButton(getContext(),
					R.drawable.adm_login_key_up,
					R.drawable.adm_login_key_down);
			k.setText(kv);
			k.setOnClickListener(new InsertTextListener(this, kv));
			gridpanel.addCell(k);
		}
		StateButton bkb = new StateButton(getContext(),
				R.drawable.adm_login_back_up,
				R.drawable.adm_login_back_down);
		bkb.setOnClickListener(new BackspaceListener(this));

		gridpanel.addCell(bkb);

        LinearLayout linearlayout = new LinearLayout(getContext());
        gridpanel.attachTo(linearlayout);
        RowLayout rowlayout = new RowLayout();
        rowlayout.addStop(25);
        rowlayout.addItem(linearlayout, 380);
        rowlayout.addStop(410);
        LinearLayout linearlayout1 = new LinearLayout(getContext());
        rowlayout.attachTo(linearlayout1);
        return linearlayout1;
    }

    @Override
    public final View createContentView()
    {
        // Stacks title, new-password row, confirm row, keypad and buttons vertically on this
        // dialog's own background.
        RowLayout r=new RowLayout();
		r.setDirection(1);
		
		titleView=new TextLabel(getContext());
		titleView.setText("修改密码");
		// 17 is Gravity.CENTER: CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL (1).
		titleView.setGravity(17);
		titleView.setTextSize(UiScale.uiSize4+5);
		titleView.setTextColor(android.graphics.Color.BLACK);
        r.addItem(titleView, 70);
		
		r.addStop(90);
		
		passwordLabel=new TextLabel(getContext());
		EditField passwordField1 = new EditField(getContext());
        // Kept in a member so ChangePasswordSubmitListener can read, clear and focus it.
        newPasswordField = passwordField1;
		java.lang.String pwdSuggest = "密码：";

        passwordLabel.setText(pwdSuggest);
		passwordLabel.setTextSize(UiScale.uiSize4);
		passwordLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		passwordLabel.setTextColor(Color.BLACK);

		newPasswordField.setTextSize(UiScale.uiSize4);
		// Both entries are masked, so the second field is the only check against a mistyped
		// password.
		newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		ColumnLayout c=new ColumnLayout();
		c.addItem(newPasswordField, Align.CENTER);
		
		LinearLayout instput=new LinearLayout(getContext());
		
		instput.setBackgroundResource(R.drawable.adm_login_pwd);
		
		c.attachTo(instput);
		
		LinearLayout companyPanel=new LinearLayout(getContext());
		RowLayout x=new RowLayout();
		x.setDirection(0);
		x.addItem(passwordLabel,105);
		x.addItem(instput,380);
		x.addStop(410);
		x.attachTo(companyPanel);
		
		r.addItem(companyPanel, 135);
		r.addStop(150);
		
        // The confirm row repeats the new-password row's layout, with its own label and field.
        EditText confirmPasswordField1 = new EditField(getContext());
        confirmPasswordField = confirmPasswordField1;
        confirmLabel = new TextLabel(getContext());
        confirmLabel.setText("确认：");
		confirmLabel.setTextSize(UiScale.uiSize4);
		confirmLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		confirmLabel.setTextColor(Color.BLACK);

        confirmPasswordField.setTextSize(UiScale.uiSize4);
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ColumnLayout columnlayout1 = new ColumnLayout();
        columnlayout1.addItem(confirmPasswordField, Align.CENTER);
        LinearLayout linearlayout2 = new LinearLayout(getContext());
        linearlayout2.setBackgroundResource(R.drawable.adm_login_pwd);
        columnlayout1.attachTo(linearlayout2);
        LinearLayout linearlayout3 = new LinearLayout(getContext());
        RowLayout rowlayout = new RowLayout();
		rowlayout.setDirection(0);
		rowlayout.addItem(confirmLabel,105);
		rowlayout.addItem(linearlayout2,380);
		rowlayout.addStop(410);
		rowlayout.attachTo(linearlayout3);
        
        r.addItem(linearlayout3,195);

        r.addStop(210);
        
        // The keypad sits below both password rows.
        r.addItem(resetDismissTimer(), 355);
        r.addStop(380);
        
        confirmButton = new StateButton(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
        
        // Submit validates both entries and saves the result. Cancel dismisses without saving.
        confirmButton.setOnClickListener(new ChangePasswordSubmitListener(this));
        applyDefaultStyle(confirmButton);
        confirmButton.setText("确定");
        
        cancelButton = new StateButton(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
        cancelButton.setOnClickListener(new ChangePasswordCancelListener(this));
        applyDefaultStyle(cancelButton);
        cancelButton.setText("取消");
        RowLayout rowlayout6 = new RowLayout();
        
        rowlayout6.addStop(25);
        rowlayout6.addItem(cancelButton, 185);
        rowlayout6.addStop(230);
        rowlayout6.addItem(confirmButton, 380);
        rowlayout6.addStop(410);
        
        LinearLayout	linearlayout7 = new LinearLayout(getContext());
        rowlayout6.attachTo(linearlayout7);
        r.addItem(linearlayout7, 445);
        r.addStop(465);
        LinearLayout linearlayout11 = new LinearLayout(getContext());
        linearlayout11.setBackgroundResource(R.drawable.sys_mod_adm_pwd_bg);
        r.attachTo(linearlayout11);

        return linearlayout11;
    }

    private TextView titleView;
    /**
     * Package-private so ChangePasswordSubmitListener can reach both entries directly.
     */
    EditText confirmPasswordField;
	private StateButton cancelButton;
	private TextView passwordLabel;
	private StateButton confirmButton;
    private TextView confirmLabel;
	EditText newPasswordField;

}
