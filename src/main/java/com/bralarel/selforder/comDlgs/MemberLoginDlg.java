/*
 * Shows a modal member login dialog with card-number and password fields, an on-screen digit
 * keypad and OK/Cancel buttons, and blocks its caller until a result is chosen. crtContentView
 * builds the view tree from the crt*View helpers, which also store the two edit fields that Commit
 * reads. Commit checks both fields, sends an HYDL request and closes with OK only when the
 * response code is 1; Cancel closes with CANCEL. showDialog must run first: it creates mHandler
 * and starts a nested message loop that endDialog ends, and it then returns the stored
 * dialogResult.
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

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

public class MemberLoginDlg extends DlgBase
{
	/**
	 * Result codes stored in dialogResult and returned by showDialog.
	 */
	public static class DialogResult
	{
		public static final int CANCEL = 0;
		public static final int OK = 1;
	}

	private class Cancel extends OnClickListenerEx
	{
		@Override
		public void onClickEx(final View v)
		{
			endDialog(DialogResult.CANCEL);
		}
	}

	private class Commit extends OnClickListenerEx
	{
		@Override
		public void onClickEx(final View v)
		{
			// Fields are checked in order, so when both are empty only the account prompt shows
			// and focus moves to the account field.
			if (isEmpty(etUsr))
			{
				showMsgDlg(getStrVal("LoginDlg.srzh", getStrVal("LoginDlg.srzh", "请您输入账号，谢谢！")));
				etUsr.requestFocus();
			}
			else if (isEmpty(etPwd))
			{
				showMsgDlg(getStrVal("LoginDlg.srmm", "请您输入密码，谢谢！"));
				etPwd.requestFocus();
			}
			else
			{
				// The request carries the current bill name from app config (an empty string if it
				// is unset) plus the entered text as typed; nothing is trimmed here.
				final JSONObjectEx json = getJsonObject("HYDL");
				json.put("BillID", getAppCfgPara("CUR_BILL_NAME", ""));
				json.put("UsrID", etUsr.getText().toString());
				json.put("Pwd", etPwd.getText().toString());
				// sendMsg returns the response directly, so this handler waits for it before
				// deciding; a null or unsuccessful response is reported as a connection failure
				// before the body is inspected.
				final WSResponse wsr = sendMsg(json);
				if (wsr == null || !wsr.isSuccess())
				{
					showMsgDlg(getStrVal("Comm.wlljsb", "网络连接失败！"));
				}
				else
				{
					final BaseResponse br = wsr.getBaseResponse();
					// Only code 1 counts as a successful login; any other code shows the server's
					// detail text and keeps the dialog open for another try.
					if (br.getCode() != 1)
					{
						showMsgDlg(br.getDetail());
					}
					else
					{
						endDialog(DialogResult.OK);
					}
				}
			}
		}
	}

	/**
	 * Public, static and mutable, so a change applies to every login dialog title built
	 * afterwards.
	 */
	public static int g_colorInTitle = Color.rgb(104, 76, 36);

	int dialogResult;
	Handler mHandler;

	private TextView tvTitle;


	private EditText etUsr;

	private TextView tvUsr;

	private EditText etPwd;

	private TextView tvPwd;


	public MemberLoginDlg(final Context context)
	{
		// Dialog width and height; 674 also matches the last vertical position used in
		// crtContentView.
		super(context, 600, 674);
	}

	private View crtCenterView()
	{
		// The second argument to add and addGlue rises along the axis, so each call places the
		// next piece after the previous one. After doLayout the same builder is switched to
		// horizontal and used again, and that pass places the column between 70 and 480.
		final AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		al.setOrientation(LinearLayout.VERTICAL);
		al.add(crtInputView(), 230);
		al.add(crtKeyboardView(), 585);
		al.addGlue(615);
		al.add(crtFuncBtnView(), 700);
		al.addGlue(735);
		final LinearLayout ll = new LinearLayout(getContext());
		al.doLayout(ll);
		al.setOrientation(LinearLayout.HORIZONTAL);
		al.addGlue(70);
		al.add(ll, 410);
		al.addGlue(480);
		final LinearLayout ll2 = new LinearLayout(getContext());
		al.doLayout(ll2);
		return ll2;
	}

	private View crtFuncBtnView()
	{
		final ImageButtonEx ibCommit = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up,
				R.drawable.adm_login_commit_down);
		ibCommit.setOnClickListener(new Commit());
		ibCommit.setText(getStrVal("Comm.qd", "确定"));
		ibCommit.setTextSize(getComFontSize());
		final ImageButtonEx ibCancel = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up,
				R.drawable.adm_login_cancel_down);
		ibCancel.setOnClickListener(new Cancel());
		ibCancel.setText(getStrVal("Comm.qx", "取消"));
		ibCancel.setTextSize(getComFontSize());
		final AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		al.add(ibCancel, 125);
		al.addGlue(210);
		al.add(ibCommit, 340);
		final LinearLayout ll = new LinearLayout(getContext());
		al.doLayout(ll);
		return ll;
	}

	private View crtInputView()
	{
		// Two horizontal rows, each a label followed by a field, are each flushed into their own
		// LinearLayout. The builder is then switched to vertical to stack the two rows with glue
		// between them.
		AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		al.setOrientation(LinearLayout.HORIZONTAL);
		tvUsr = new TextViewEx(getContext());
		etUsr = new EditTextEx(getContext());
		tvUsr.setText(getStrVal("LoginDlg.zh", "卡号："));
		tvUsr.setTextSize(getComFontSize());
		tvUsr.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		tvUsr.setTextColor(Color.rgb(0, 0, 0));
		etUsr.setTextSize(getComFontSize());
		etUsr.setBackgroundResource(R.drawable.adm_login_pwd);
		etUsr.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		final LinearLayout llUsr = new LinearLayout(getContext());
		al.add(tvUsr, 90);
		al.add(etUsr, 340);
		al.doLayout(llUsr);
		tvPwd = new TextViewEx(getContext());
		etPwd = new EditTextEx(getContext());
		tvPwd.setText(getStrVal("Comm.mm", "密码："));
		tvPwd.setTextSize(getComFontSize());
		tvPwd.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		tvPwd.setTextColor(Color.rgb(0, 0, 0));
		etPwd.setTextSize(getComFontSize());
		// Masks the password characters on screen; Commit still reads the plain input.
		etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etPwd.setBackgroundResource(R.drawable.adm_login_pwd);
		etPwd.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		final LinearLayout llPwd = new LinearLayout(getContext());
		al.add(tvPwd, 90);
		al.add(etPwd, 340);
		al.doLayout(llPwd);
		al.setOrientation(LinearLayout.VERTICAL);
		al.addGlue(55);
		al.add(llUsr, 120);
		al.addGlue(140);
		al.add(llPwd, 205);
		al.addGlue(230);
		final LinearLayout ll2 = new LinearLayout(getContext());
		al.doLayout(ll2);
		return ll2;
	}

	private View crtKeyboardView()
	{
		// Eleven keys (1–9, 0 and 00) plus the back key added below make 12 buttons, which exactly
		// fill the 4 × 3 grid.
		final List<String> kbKeys = new Vector<String>();
		for (int i = 1; i <= 9; i++)
		{
			kbKeys.add(String.valueOf(i));
		}
		kbKeys.add("0");
		kbKeys.add("00");
		final GridLayoutEx gl = new GridLayoutEx(4, 3);
		for (final String key : kbKeys)
		{
			final ImageButtonEx ibKB = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			// Each key gets its own listener holding that key's label.
			ibKB.setOnClickListener(new KeyBorad(key));
			ibKB.setText(key);
			ibKB.setTextColor(Color.BLACK);
			ibKB.setTextSize(FontSizeMgr.comSize);
			gl.add(ibKB);
		}
		final ImageButtonEx ibBack = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
		ibBack.setOnClickListener(new BackKey());
		gl.add(ibBack);
		final LinearLayout ll = new LinearLayout(getContext());
		gl.doLayout(ll);
		return ll;
	}

	private View crtTitleView()
	{
		tvTitle = new TextViewEx(getContext());
		tvTitle.setText(getStrVal("Comm.dl", "会员消费登录"));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(g_colorInTitle);
		return tvTitle;
	}

	@Override
	public View crtContentView()
	{
		final AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		al.setOrientation(LinearLayout.VERTICAL);
		al.add(crtTitleView(), 70);
		al.add(crtCenterView(), 674);
		final LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(R.drawable.sys_setting_bg);
		al.doLayout(ll);
		return ll;
	}

	public void endDialog(final int result)
	{
		// The result is stored before the message is posted, so it is in place when the nested
		// loop in showDialog unwinds. mHandler is null until showDialog has run.
		dismiss(); // 关闭dialog
		setDialogResult(result);
		final Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
	}

	public int getDialogResult()
	{
		return dialogResult;
	}

	public String getStrVal(String key, String defaultVal)
	{
		return StrResMgr.getInstance(getContext()).getStrVal(key, defaultVal);
	}

	/**
	 * Treats null, empty and whitespace-only strings as empty; for example "  " gives true.
	 */
	protected Boolean isNullStr(String str)
	{
		if (str == null || "".equals(str.trim()))
		{
			return true;
		}
		return false;
	}

	public void setDialogResult(final int dialogResult)
	{
		this.dialogResult = dialogResult;
	}

	public int showDialog()
	{
		// Reset on each call, so a result from an earlier showing doesn't carry over.
		dialogResult = DialogResult.CANCEL; // 默认-取消

		// Created without a Looper argument, so it binds to the calling thread's looper, which is
		// the same loop the code below runs. Handling endDialog's message throws, and that breaks
		// out of the loop.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(final Message msg)
			{
				throw new RuntimeException();
			}
		};

		super.show();
		try
		{
			Looper.getMainLooper();
			// Blocks here and dispatches this thread's messages until the handler's
			// RuntimeException ends the loop. The catch below treats that exception as the exit
			// signal.
			Looper.loop();
		}
		catch (final RuntimeException e2)
		{
		}

		return dialogResult;
	}
}
