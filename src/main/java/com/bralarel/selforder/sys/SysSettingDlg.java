/*
 * A settings dialog for a self-ordering terminal that edits the server address and table number,
 * switches between demo and normal mode, tests the server connection and opens a password-change
 * dialog. crtContentView stacks the row builders; each builder creates widgets and stores them in
 * fields that later handlers read and change. reflash loads stored settings on a pool thread and
 * then fills and enables those widgets on the UI thread, so the rows must be built before it runs.
 * setMainActivity has to be called before the dialog is shown, because onStart, onStop and dismiss
 * all call into that activity.
 */
package com.bralarel.selforder.sys;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.lib.util.ObjectHelper;
import com.bralarel.lib.storage.FileUtils;
import com.bralarel.lib.storage.ZipUtils;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SysSettingDlg extends DlgBase {

	/**
	 * Injected through setMainActivity; it is not set by the constructor, and onStart, onStop and
	 * dismiss dereference it.
	 */
	private MainActivity mainActivity;

	private TextView tvTitle;

	private ImageButtonEx btnCancel;

	private ImageButtonEx btnCommit;

	private TextView tvIp;

	private TextView tvTblId;

	private EditText etIp;

	private EditText edPort;

	private TextView tvSn;

	private ImageButtonEx btnTestConnect;

	private ImageButtonEx btnModPwd;

	private ImageButtonEx btnToDemo;

	private ImageButtonEx btnToNormal;

	/**
	 * Holds the eleven character keys and the back key so reflash can enable or disable the whole
	 * keypad in one loop.
	 */
	private List<ImageButtonEx> keyBtns = new Vector<ImageButtonEx>();

	private class Cancel extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			dismiss();
		}

	}

	private class Commit extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			String ip = etIp.getText().toString().trim();
			// The address must pass validation before the table number is checked, so at most one
			// message dialog appears per click.
			if (invalidateServerAddr()) {
				if (isEmpty(edPort)) {
					showMsgDlg("请您输入餐台编号，谢谢！");
				} else {
					String port = edPort.getText().toString();
					// Both values are saved before dismiss, and dismiss starts data sync, so the
					// sync already sees the new server and table.
					setAppCfgPara("SQL_KEY_SERVERIP", ip);
					setAppCfgPara("CUR_TBL_ID", port);
					dismiss();
				}

			}
		}

	}

	private class TestConnect extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			// The request is sent from the click handler with 2000 as the third argument to
			// sendMsg; the dialog waits for the reply before it shows any message.
			if (invalidateServerAddr()) {
				String ip = etIp.getText().toString().trim();
				try {
					JSONObjectEx jObj = getJsonObject("CXJCSJZXBB");
					jObj.put("CurVer", "2010-10-10 00:00:00");
					WSResponse wsResponse = sendMsg(ip, jObj, 2000L);
					// Success needs a non-null response that reports success; a null response, a
					// failed one or any thrown exception all reach the failure message below.
					if (wsResponse != null) {
						if (wsResponse.isSuccess()) {
							showMsgDlg("连接成功！");
							return;
						}
					}
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				showMsgDlg("连接失败！");
			}
		}

	}

	private class ShowPwdModDlg extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			new ModAdmPwdDlg(getContext()).show();
		}

	}

	private class ToDemoMode extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			// Only a confirmed prompt changes anything; declining leaves files and settings as
			// they were.
			if (showComfirmDlg("您确定要设置为演示模式吗？")) {
				// Removes any leftover archive first so the asset copy below writes to a free
				// target name.
				FileUtils.delete(CurrApplication
						.getDownloadPath()
						+ "/lemontree_data.zip");
				FileUtils.copyAsset(getContext(), "lemontree.zip",
						CurrApplication.getDownloadPath() + "/",
						"lemontree_data.zip");
				try {
					// The device-ID entry under the app root and the database path are passed as
					// exclusions, so unpacking the demo data over the storage root skips those two
					// paths.
					List<String> excludeFilePathList = new LinkedList<String>();
					excludeFilePathList.add(CurrApplication.getRootPath()
							+ "/" + getUUID());
					excludeFilePathList.add(StoragePath.getDbPath());
					ZipUtils.unzip(CurrApplication.getDownloadPath()
							+ "/" + "lemontree_data.zip", StoragePath.getRootPath(),
							excludeFilePathList);
					// The archive is deleted only after a successful unzip; if unzip throws, the
					// catch returns and the copied archive stays until the next demo switch
					// deletes it.
					FileUtils.delete(CurrApplication
							.getDownloadPath()
							+ "/lemontree_data.zip");
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					return;
				}
				// The flag is set only if unpacking succeeded. It is written both to stored config
				// and to the in-memory store so the running session sees the change at once.
				setAppCfgPara("SQL_KEY_DEBUG", "true");
				MemoryCache.getInstance().putBoolean(
						"SQL_KEY_DEBUG", true);
				reflash();
			}
		}

	}

	private class ToNormalMode extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			// Unlike the demo switch, this asks for no confirmation and touches no files; it only
			// clears the flag in both places and refreshes.
			setAppCfgPara("SQL_KEY_DEBUG", "false");
			MemoryCache.getInstance().putBoolean(
					"SQL_KEY_DEBUG", false);
			reflash();
		}

	}

	public SysSettingDlg(Context context) {
		super(context, 542, 714);
	}

	private View crtCommitCancelView() {
		btnCancel = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_cancel_up,
				R.drawable.sys_setting_cancel_down);
		btnCancel.setOnClickListener(new Cancel());
		setDefAttr(btnCancel);
		btnCancel.setText("取消");

		btnCommit = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_commit_up,
				R.drawable.sys_setting_commit_down);
		btnCommit.setOnClickListener(new Commit());
		setDefAttr(btnCommit);
		btnCommit.setText("确定");

		// The values given to add and addGlue rise from one call to the next and end at 600, so
		// inserting or moving an item means changing the numbers after it.
		AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
		layout.addGlue(40);
		layout.add(btnCancel, 195);
		layout.addGlue(400);
		layout.add(btnCommit, 555);
		layout.addGlue(600);
		LinearLayout lLayout = new LinearLayout(getContext());
		layout.doLayout(lLayout);
		return lLayout;
	}

	private View crtFuncView() {
		btnTestConnect = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_test_connect_up,
				R.drawable.sys_setting_test_connect_down);
		btnTestConnect.setOnClickListener(new TestConnect());
		btnTestConnect.setTextSize(FontSizeMgr.comSize);
		btnTestConnect.setText("测试连接");

		btnModPwd = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_test_connect_up,
				R.drawable.sys_setting_test_connect_down);
		btnModPwd.setOnClickListener(new ShowPwdModDlg());
		btnModPwd.setTextSize(FontSizeMgr.comSize);
		btnModPwd.setText("修改密码");

		AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
		layout.addGlue(70);
		layout.add(btnTestConnect, 240);
		layout.addGlue(345);
		layout.add(btnModPwd, 510);
		layout.addGlue(580);

		LinearLayout lLayout = new LinearLayout(getContext());
		layout.doLayout(lLayout);
		return lLayout;
	}

	private View crtIpView() {
		tvIp = new TextViewEx(getContext());
		tvIp.setTextSize(FontSizeMgr.comSize);
		tvIp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvIp.setText("服务器IP：");
		tvIp.setTextColor(Color.BLACK);

		etIp = new EditText(getContext());
		etIp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		etIp.setTextSize(FontSizeMgr.comSize);
		etIp.setBackgroundDrawable(null);

		BorderLayout bl = new BorderLayout();
		bl.add(etIp, BorderLayout.POSTION.CENTER);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(R.drawable.sys_setting_input);
		bl.doLayout(ll);

		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.add(tvIp, 220);
		alex.add(ll, 555);
		alex.addGlue(600);

		LinearLayout llHorz = new LinearLayout(getContext());
		alex.doLayout(llHorz);

		return llHorz;
	}

	private View crtKeyView() {
		List<String> keyLetter = new Vector<String>();
		// Builds the key labels 1 to 9, then 0 and a dot; with the back key that is twelve
		// buttons, which fills the three-by-four grid exactly.
		for (int i = 1; i <= 9; i++) {
			keyLetter.add(String.valueOf(i));
		}
		keyLetter.add("0");
		keyLetter.add(".");

		GridLayoutEx glex = new GridLayoutEx(3, 4);
		for (String letter : keyLetter) {
			ImageButtonEx imgBtnEx = new ImageButtonEx(getContext(),
					R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
			imgBtnEx.setText(letter);
			imgBtnEx.setTextSize(FontSizeMgr.comSize);
			// Each key gets its own listener that carries the letter it represents.
			imgBtnEx.setOnClickListener(new KeyBorad(letter));
			glex.add(imgBtnEx);
			keyBtns.add(imgBtnEx);
		}

		ImageButtonEx backBtn = new ImageButtonEx(getContext(),
				R.drawable.adm_login_back_up, R.drawable.adm_login_back_down);
		backBtn.setOnClickListener(new BackKey());
		backBtn.setTextSize(FontSizeMgr.comSize);
		glex.add(backBtn);
		keyBtns.add(backBtn);

		LinearLayout LLKeyGrid = new LinearLayout(getContext());
		glex.doLayout(LLKeyGrid);

		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.addGlue(225);
		alex.add(LLKeyGrid, 550);
		alex.addGlue(600);
		LinearLayout llHorz = new LinearLayout(getContext());
		alex.doLayout(llHorz);
		return llHorz;
	}

	private View crtModeSettingView() {
		btnToDemo = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_mode_up,
				R.drawable.sys_setting_mode_down);
		btnToDemo.setTextSize(FontSizeMgr.comSize);
		btnToDemo.setOnClickListener(new ToDemoMode());
		btnToDemo.setText("演示模式");

		btnToNormal = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_mode_up,
				R.drawable.sys_setting_mode_down);
		btnToNormal.setTextSize(FontSizeMgr.comSize);
		btnToNormal.setOnClickListener(new ToNormalMode());
		btnToNormal.setText("正常模式");

		AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
		layout.addGlue(40);
		layout.add(btnToDemo, 260);
		layout.addGlue(335);
		layout.add(btnToNormal, 555);
		layout.addGlue(600);
		LinearLayout lLayout = new LinearLayout(getContext());
		layout.doLayout(lLayout);
		return lLayout;
	}

	private View crtPortView() {
		tvTblId = new TextViewEx(getContext());
		tvTblId.setTextSize(FontSizeMgr.comSize);
		tvTblId.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvTblId.setText("餐台号：");
		tvTblId.setTextColor(Color.BLACK);

		edPort = new EditText(getContext());
		edPort.setTextSize(FontSizeMgr.comSize);
		edPort.setBackgroundDrawable(null);

		BorderLayout bl = new BorderLayout();
		bl.add(edPort, BorderLayout.POSTION.CENTER);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(R.drawable.sys_setting_input);
		bl.doLayout(ll);

		// Built like crtIpView, except that this field sets no text gravity.
		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.add(tvTblId, 220);
		alex.add(ll, 555);
		alex.addGlue(600);

		LinearLayout llHorz = new LinearLayout(getContext());
		alex.doLayout(llHorz);

		return llHorz;
	}

	private View crtSnView() {
		tvSn = new TextViewEx(getContext());
		tvSn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvSn.setTextSize(FontSizeMgr.comSize);
		tvSn.setTextColor(Color.BLACK);

		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.addGlue(15);
		alex.add(tvSn, 785);
		alex.addGlue(800);
		LinearLayout llHorz = new LinearLayout(getContext());
		alex.doLayout(llHorz);
		return llHorz;
	}

	private View crtTitleView() {
		tvTitle = new TextViewEx(getContext());
		tvTitle.setText("系统设置");
		tvTitle.setTextColor(Color.BLACK);
		// The title is five units larger than the shared text size.
		tvTitle.setTextSize(FontSizeMgr.comSize + 5);
		tvTitle.setGravity(Gravity.CENTER);
		return tvTitle;
	}

	@Override
	public View crtContentView() {
		AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		// 1 = vertical orientation
		al.setOrientation(1);
		al.add(crtTitleView(), 70);
		al.add(crtSnView(), 140);
		al.add(crtModeSettingView(), 207);
		// The vertical positions rise from 70 to 680; rows and glue are alternated so the spacing
		// between rows is set by the glue values.
		al.addGlue(227);
		al.add(crtIpView(), 287);
		al.addGlue(307);
		al.add(crtPortView(), 367);
		al.addGlue(470);
		al.add(crtFuncView(), 545);
		al.addGlue(570);
		al.add(crtCommitCancelView(), 645);
		al.addGlue(680);

		LinearLayout LLMain = new LinearLayout(getContext());
		LLMain.setBackgroundResource(R.drawable.sys_setting_bg);
		al.doLayout(LLMain);

		return LLMain;
	}

	private boolean invalidateServerAddr() {
		boolean invalidate = false;
		if (isEmpty(etIp)) {
			showMsgDlg("请您输入服务器IP，谢谢！");
		} else {
			String temp = etIp.getText().toString().trim();
			int ipSplitIndex = temp.indexOf(":");
			if (ipSplitIndex != -1) {
				String subTemp = temp.substring(0, ipSplitIndex);
				if (!ObjectHelper.isIP(subTemp)) {
					showMsgDlg("服务器IP不正确，请您重新输入，谢谢！");
				} else {
					invalidate = true;
				}
			} else {
				invalidate = true;
			}
		}
		return invalidate;
	}

	private void reflash() {
		// The stored settings are read on the thread-pool executor, and onPostExecute then applies
		// them to the views on the UI thread.
		new AsyncTask<String, String, String>() {

			private String uuid;

			private String ip;

			private String tblId;

			private Boolean demoMode;

			@Override
			protected String doInBackground(String... params) {
				try {
					uuid = getUUID();
					// The defaults apply when nothing is stored; the mode default is "true", so a
					// terminal with no stored flag starts in demo mode.
					ip = getAppCfgPara("SQL_KEY_SERVERIP", "192.168.1.10");
					tblId = getAppCfgPara("CUR_TBL_ID", "101");
					// Boolean.valueOf gives true only for the text "true" in any letter case; any
					// other stored text counts as normal mode.
					demoMode = Boolean
							.valueOf(getAppCfgPara("SQL_KEY_DEBUG", "true"));
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				tvSn.setText("设备号：" + uuid);
				etIp.setText(ip);
				// Selecting the whole address lets the first keypad input replace it instead of
				// appending to it.
				etIp.selectAll();
				edPort.setText(tblId);
				// The mode flag drives every enable state: in demo mode the address, the table
				// number, the keypad and connection testing are locked and only the normal-mode
				// button is usable; in normal mode this is reversed.
				btnToDemo.setEnabled(!demoMode);
				btnToNormal.setEnabled(demoMode);
				etIp.setEnabled(!demoMode);
				edPort.setEnabled(!demoMode);
				for (ImageButtonEx btnEx : keyBtns) {
					btnEx.setEnabled(!demoMode);
				}
				btnTestConnect.setEnabled(!demoMode);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Every close, whether by cancel or by commit, restarts data sync on the main activity.
		mainActivity.startDataSync();
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// While the dialog is visible the activity is told it need not refresh; onStop restores
		// the flag, so the two calls form a pair.
		mainActivity.setNeedReflash(false);
		// Fields are reloaded on every start, so edits that were never committed are discarded the
		// next time the dialog opens.
		reflash();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mainActivity.setNeedReflash(true);
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

}
