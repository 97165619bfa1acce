/*
 * Checks and stores a new administrator password when the change-password dialog's confirm button
 * is pressed.
 */
package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ChangePasswordSubmitListener extends OnClickListenerEx
{

   final ChangePasswordDialog dialog;

    ChangePasswordSubmitListener(ChangePasswordDialog changepassworddialog)
    {
        dialog = changepassworddialog;
    }

    @Override
    public final void onClickEx(View view)
    {
        // Both entries are trimmed before the checks, and the trimmed value is what gets saved.
        String s = dialog.newPasswordField.getText().toString().trim();
        if(s.equals(""))
        {
            dialog.showMessage("请您输入新的密码！");
            dialog.newPasswordField.requestFocus();
            return;
        }
        String s1 = dialog.confirmPasswordField.getText().toString().trim();
        if(s1.equals(""))
        {
            dialog.showMessage("请您输入确认密码！");
            dialog.confirmPasswordField.requestFocus();
            return;
        }
        // Example: new 1234 and confirm 1243 differ, so both fields are cleared, focus returns to
        // the new-password field and the dialog stays open.
        if(!s.equals(s1))
        {
            dialog.showMessage("【新的密码】与【确认密码】不一致，请您重新输入，谢谢！");
            dialog.newPasswordField.setText("");
            dialog.confirmPasswordField.setText("");
            dialog.newPasswordField.requestFocus();
        } else
        {
            // Written under the key that AdminLoginDialog.checkPassword reads, so the next login
            // compares against this value.
            dialog.saveString("SQL_KEY_ADMINPASS", s);
            dialog.showMessage("密码修改成功！");
            dialog.dismiss();
            return;
        }
    }
}
