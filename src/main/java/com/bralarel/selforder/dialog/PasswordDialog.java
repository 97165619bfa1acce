/*
 * Login-style modal with account and password fields, a numeric keypad, and confirm and cancel
 * buttons. show() waits in a nested message loop on a fresh PasswordDialogHandler until dismiss()
 * posts to it and the handler's throw ends the loop. After that the caller reads isConfirmed(),
 * getAccount() and getPassword(). In this class, confirm only calls commit(), which sets the
 * confirmed flag without closing, while cancel only dismisses. Keypad keys feed the fields through
 * InsertTextListener and BackspaceListener.
 */
package com.bralarel.selforder.dialog;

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

import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.base.BackspaceListener;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.InsertTextListener;
import com.bralarel.selforder.theme.UiScale;
import com.bralarel.selforder.R;

import java.util.List;
import java.util.Vector;

public class PasswordDialog extends BaseDialog {

    /**
     * Exists from show() until the first dismiss() that follows it.
     */
    private Handler handler;
    protected TextView titleView;
    private TextView passwordLabel;
    private String title = "";
    protected EditText accountInput;
    protected EditText passwordInput;
    /**
     * Written into the account field on start and then reset to empty.
     */
    private String pendingAccount = "";
    /**
     * Set by commit() and never cleared in this class, so it stays true for later shows.
     */
    private boolean confirmed;
    protected TextView accountLabel;

    public PasswordDialog(Context context) {
        super(context, 480,  800);
    }

    /**
     * Keys 1 to 9, then 0 and 00, then a backspace key: 12 buttons that fill a GridLayoutEx(4, 3).
     */
    private View buildKeypad() {
        List<String> list = new Vector<String>();
        for (int i = 1; i <= 9; i++) {
            list.add(String.valueOf(i));
        }
        list.add("0");
        list.add("00");
        GridLayoutEx grid = new GridLayoutEx(4, 3);
        for (String s: list) {
            ImageButtonEx b = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
            // Each key gets an InsertTextListener carrying its own label text.
            b.setOnClickListener(new InsertTextListener(this, s));
            b.setText(s);
            b.setTextColor(Color.BLACK);
            b.setTextSize(20);
            grid.add(b);
        }
        ImageButtonEx xButton = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
        xButton.setOnClickListener(new BackspaceListener(this));
        grid.add(xButton);
        LinearLayout l = new LinearLayout(getContext());
        grid.doLayout(l);
        return l;
    }

    @Override
    public View createContentView() {
        AbsoluteLayoutEx row = new AbsoluteLayoutEx();
        row.setOrientation(1);
        titleView = new TextViewEx(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(UiScale.uiSize3);
        titleView.setTextColor(Color.WHITE);
        row.add(titleView, 65);
        AbsoluteLayoutEx r = new AbsoluteLayoutEx();
        r.setOrientation(1);
        AbsoluteLayoutEx r2 = new AbsoluteLayoutEx();
        r2.setOrientation(0);
        accountLabel = new TextViewEx(getContext());
        accountInput = new EditTextEx(getContext());
        accountLabel.setText("账号：");
        accountLabel.setTextSize(UiScale.uiSize4);
        accountLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        accountLabel.setTextColor(Color.BLACK);
        accountInput.setTextSize(UiScale.uiSize4);
        LinearLayout accountRow = new LinearLayout(getContext());
        r2.add(accountLabel, 90);
        r2.add(accountInput, 320);
        r2.addGlue(340);
        r2.doLayout(accountRow);
        passwordLabel = new TextViewEx(getContext());
        passwordInput = new EditTextEx(getContext());
        passwordLabel.setText("密码：");
        passwordLabel.setTextSize(UiScale.uiSize4);
        passwordLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        passwordLabel.setTextColor(Color.BLACK);
        passwordInput.setTextSize(UiScale.uiSize4);
        // Masks the password characters on screen.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        LinearLayout passwordRow = new LinearLayout(getContext());
        r2.add(passwordLabel, 90);
        r2.add(passwordInput, 320);
        r2.addGlue(340);
        r2.doLayout(passwordRow);
        // Once both rows are laid out, r2 is set vertical and given the two rows to lay out into
        // inputPanel.
        r2.setOrientation(1);
        r2.addGlue(55);
        r2.add(accountRow, 105);
        r2.addGlue(140);
        r2.add(passwordRow, 190);
        r2.addGlue(230);
        LinearLayout inputPanel = new LinearLayout(getContext());
        r2.doLayout(inputPanel);
        r.add(inputPanel, 230);
        r.add(buildKeypad(), 485);
        r.addGlue(525);
        ImageButtonEx b = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
        // In this class, confirm only calls commit(); nothing here dismisses the dialog on that
        // press.
        b.setOnClickListener(new PasswordConfirmListener(this, (byte) 0));
        b.setText("确定");
        b.setTextSize(UiScale.uiSize4);
        ImageButtonEx b2 = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
        b2.setOnClickListener(new PasswordCancelListener(this, (byte) 0));
        b2.setText("取消");
        b2.setTextSize(UiScale.uiSize4);
        AbsoluteLayoutEx r3 = new AbsoluteLayoutEx();
        r3.add(b2, 125);
        r3.addGlue(210);
        r3.add(b, 340);
        LinearLayout buttonPanel = new LinearLayout(getContext());
        r3.doLayout(buttonPanel);
        r.add(buttonPanel, 590);
        r.addGlue(735);
        LinearLayout centerPanel = new LinearLayout(getContext());
        r.doLayout(centerPanel);
        // r is likewise reused horizontally to place centerPanel between glue inside mainPanel.
        r.setOrientation(0);
        r.addGlue(70);
        r.add(centerPanel, 410);
        r.addGlue(480);
        LinearLayout mainPanel = new LinearLayout(getContext());
        r.doLayout(mainPanel);
        row.add(mainPanel, 800);
        LinearLayout l = new LinearLayout(getContext());
        l.setBackgroundResource(R.drawable.login_bg);
        row.doLayout(l);
        return l;
    }

    /**
     * Works before or after the content view exists. setTitleText only sets the title, and the text is
     * applied once titleView is created.
     */
    public final void setTitleText(String s) {
        title = s;
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    protected void commit() {
        // Only the flag changes, so show() keeps waiting until something calls dismiss().
        confirmed = true;
    }

    public final boolean isConfirmed() {
        return confirmed;
    }

    public final String getAccount() {
        // Reads the account field with leading and trailing whitespace trimmed; accountInput
        // exists only after createContentView has run.
        return accountInput.getText().toString().trim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The handler exists only after show() and is used once, so a later dismiss() sends
        // nothing.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
        handler = null;
    }

    public final String getPassword() {
        // Reads the password field with leading and trailing whitespace trimmed.
        return passwordInput.getText().toString().trim();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pending value is applied once, and later starts write an empty string.
        accountInput.setText(pendingAccount);
        pendingAccount = "";
    }

    @Override
    public void show() {
        // The handler binds to the calling thread's looper, so show() must be called on a thread
        // that has one.
        handler = new PasswordDialogHandler(this);
        super.show();
        // Blocks in a nested message loop until dismiss() makes the handler throw
        try {
            Looper.loop();
        } catch (RuntimeException e) {
        }
    }

}
