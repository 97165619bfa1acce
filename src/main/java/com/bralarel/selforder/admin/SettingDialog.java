/*
 * Builds the system-settings dialog as a vertical stack of rows and wires each button to a
 * listener that holds this dialog and reads or writes its package-visible fields. Every time the
 * dialog starts, it tells the main activity not to refresh and launches SettingLoadTask, which
 * fills the fields and enables or disables controls by the stored mode; onStop turns refreshing
 * back on. Closing through dismiss also starts the main activity's data sync. setMainActivity must
 * be called before the dialog is shown, because onStart, onStop and dismiss all use that
 * reference.
 */
package com.bralarel.selforder.admin;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/** 系统设置 */
public final class SettingDialog extends BaseDialog {
	/** 主界面 */
	private MainActivity mainActivity;
	/** 标题标签 */
	private TextView titleView;
	/** 设备号标签 */
	TextView deviceNoView;
	/** 演示模式按钮 */
	ImageButtonEx demoModeButton;
	/** 正常模式按钮 */
	ImageButtonEx normalModeButton;
	/** 服务器IP输入框 */
	EditText serverIpInput;
	/** 服务器IP标签 */
	private TextView serverIpLabel;
	/** 餐台号输入框 */
	EditText tableNoInput;
	/** 餐台号标签 */
	private TextView tableNoLabel;
	/** 测试连接按钮 */
	ImageButtonEx testConnectButton;
	/** 演示模式下禁用的按钮 */
	List<ImageButtonEx> buttons = new Vector<>();
	/** 修改密码按钮 */
	private ImageButtonEx changePasswordButton;
	/** 确定按钮 */
	private ImageButtonEx confirmButton;
	/** 取消按钮 */
	private ImageButtonEx cancelButton;
	
	public SettingDialog(Context context) {
		super(context, 542, 714);
	}
	
	/** 初始化界面 */
	@Override
	public View createContentView() {
		// Each row is built as its own AbsoluteLayoutEx and laid out into a LinearLayout with
		// doLayout. That LinearLayout is then added to this outer column.
		AbsoluteLayoutEx rlContent = new AbsoluteLayoutEx();
		rlContent.setOrientation(1);

		// 标题
		titleView = new TextViewEx(getContext());
		titleView.setText("系统设置");
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(UiScale.uiSize4 + 5);
		titleView.setGravity(Gravity.CENTER);
		rlContent.add(titleView, 70);

        // 设备号
        deviceNoView = new TextViewEx(getContext());
        deviceNoView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        deviceNoView.setTextSize(UiScale.uiSize4);
        deviceNoView.setTextColor(Color.BLACK);
        AbsoluteLayoutEx rlDeviceNo = new AbsoluteLayoutEx();	
        rlDeviceNo.addGlue(15);
        rlDeviceNo.add(deviceNoView, 785);
        rlDeviceNo.addGlue(800);
        LinearLayout llDeviceNo = new LinearLayout(getContext());
        rlDeviceNo.doLayout(llDeviceNo);
        rlContent.add(llDeviceNo, 140);

		// 模式按钮
		demoModeButton = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_mode_up, R.drawable.sys_setting_mode_down);
		demoModeButton.setTextSize(UiScale.uiSize4);
		// The listeners receive this dialog and reach its fields directly. Every field they touch
		// is assigned in this method, before the content can be shown and clicked.
		demoModeButton.setOnClickListener(new DemoModeClickListener(this));
		demoModeButton.setText("演示模式");
		
		normalModeButton = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_mode_up, R.drawable.sys_setting_mode_down);
		normalModeButton.setTextSize(UiScale.uiSize4);
		normalModeButton.setOnClickListener(new NormalModeClickListener(this));
		normalModeButton.setText("正常模式");
		
		AbsoluteLayoutEx rlMode = new AbsoluteLayoutEx();
		rlMode.addGlue(40);
		rlMode.add(demoModeButton, 260);
		rlMode.addGlue(335);
		rlMode.add(normalModeButton, 555);
		rlMode.addGlue(600);
		
		LinearLayout llMode = new LinearLayout(getContext());
		rlMode.doLayout(llMode);
		rlContent.add(llMode, 207);

		// IP
		rlContent.addGlue(227);
		
        // IP标签
        serverIpLabel = new TextViewEx(getContext());
        serverIpLabel.setTextSize(UiScale.uiSize4);
        serverIpLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        serverIpLabel.setText("服务器IP：");
        serverIpLabel.setTextColor(Color.BLACK);
        		
        // 服务器IP
        serverIpInput = new EditText(getContext());
        serverIpInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        serverIpInput.setTextSize(UiScale.uiSize4);
        // Clearing the EditText's own background lets the sys_setting_input drawable on the
        // wrapping LinearLayout act as the input's frame.
        serverIpInput.setBackgroundDrawable(null);
		BorderLayout centerServerIpInput = new BorderLayout();
		centerServerIpInput.add(serverIpInput, BorderLayout.POSTION.CENTER);
		LinearLayout llServerIpInput = new LinearLayout(getContext());
		llServerIpInput.setBackgroundResource(R.drawable.sys_setting_input);
		centerServerIpInput.doLayout(llServerIpInput);
       
        AbsoluteLayoutEx rlServerIp = new AbsoluteLayoutEx();
        rlServerIp.add(serverIpLabel, 220);
        rlServerIp.add(llServerIpInput, 555);
        rlServerIp.addGlue(600);
        LinearLayout llServerIp = new LinearLayout(getContext());
        rlServerIp.doLayout(llServerIp);
        rlContent.add(llServerIp, 287);
        
        // 餐台号
        rlContent.addGlue(307);

        tableNoLabel = new TextViewEx(getContext());
        tableNoLabel.setTextSize(UiScale.uiSize4);
        tableNoLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tableNoLabel.setText("餐台号：");
        tableNoLabel.setTextColor(Color.BLACK);
        
        tableNoInput = new EditText(getContext());
        tableNoInput.setTextSize(UiScale.uiSize4);
        tableNoInput.setBackgroundDrawable(null);
		BorderLayout centerTableNoInput = new BorderLayout();
		centerTableNoInput.add(tableNoInput, BorderLayout.POSTION.CENTER);
		LinearLayout llTableNoInput = new LinearLayout(getContext());
		llTableNoInput.setBackgroundResource(R.drawable.sys_setting_input);
		centerTableNoInput.doLayout(llTableNoInput);
       
        AbsoluteLayoutEx rlTableNo = new AbsoluteLayoutEx();
        rlTableNo.add(tableNoLabel, 220);
        rlTableNo.add(llTableNoInput, 555);
        rlTableNo.addGlue(600);
        LinearLayout llTableNo = new LinearLayout(getContext());
        rlTableNo.doLayout(llTableNo);
        rlContent.add(llTableNo, 367);
        
        // 测试连接
        rlContent.addGlue(470);
        
        testConnectButton = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_test_connect_up, R.drawable.sys_setting_test_connect_down);
        // The connection test validates and sends the address as it is currently typed, without
        // saving it.
        testConnectButton.setOnClickListener(new TestConnectClickListener(this));
        testConnectButton.setTextSize(UiScale.uiSize4);
        testConnectButton.setText("测试连接");
        
        changePasswordButton = new ImageButtonEx(getContext(),
				R.drawable.sys_setting_test_connect_up, R.drawable.sys_setting_test_connect_down);
        changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this));
        changePasswordButton.setTextSize(UiScale.uiSize4);
        changePasswordButton.setText("修改密码");
        
        AbsoluteLayoutEx rlTestConnect = new AbsoluteLayoutEx();
        rlTestConnect.addGlue(70);
        rlTestConnect.add(testConnectButton, 240);
        rlTestConnect.addGlue(345);
        rlTestConnect.add(changePasswordButton, 510);
        rlTestConnect.addGlue(580);
        
        LinearLayout llTestConnect = new LinearLayout(getContext());
        rlTestConnect.doLayout(llTestConnect);
        rlContent.add(llTestConnect, 545);
        
        // 取消按钮和确定按钮
        rlContent.addGlue(570);
        
        cancelButton = new ImageButtonEx(getContext(),
                R.drawable.sys_setting_cancel_up, R.drawable.sys_setting_cancel_down);
        // Cancel only dismisses, so typed edits are dropped, but the overridden dismiss still
        // starts a data sync.
        cancelButton.setOnClickListener(new CancelClickListener2(this));
        this.applyDefaultStyle(cancelButton);
        cancelButton.setText("取消");
        
        confirmButton = new ImageButtonEx(getContext(), 
                R.drawable.sys_setting_commit_up, R.drawable.sys_setting_commit_down);
        // Confirm saves only after validation passes, then closes through the same dismiss
        // override.
        confirmButton.setOnClickListener(new ConfirmClickListener2(this));
        this.applyDefaultStyle(confirmButton);
        confirmButton.setText("确定");
        
        AbsoluteLayoutEx rlButton = new AbsoluteLayoutEx();
        rlButton.addGlue(40);
        rlButton.add(cancelButton, 195);
        rlButton.addGlue(400);
        rlButton.add(confirmButton, 555);
        rlButton.addGlue(600);
        
        LinearLayout llButton = new LinearLayout(getContext());
        rlButton.doLayout(llButton);
        rlContent.add(llButton, 645);
        
        rlContent.addGlue(680);
		
        LinearLayout llDialogMain = new LinearLayout(getContext());
        llDialogMain.setBackgroundResource(R.drawable.sys_setting_bg);
		// The finished column is laid out into the background LinearLayout, which is returned as
		// the dialog's content.
		rlContent.doLayout(llDialogMain);
		
        return llDialogMain;		
	}
	
	/** 设置活动 */
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void dismiss() {
		// super.dismiss runs first so the dialog is closed before the sync starts. mainActivity
		// must already be set, or this line throws NullPointerException.
		super.dismiss();
		mainActivity.startDataSync();
	}
	
	/**
	 * 当对话框开始显示		
	 */
    @Override
    protected void onStart() {
    	super.onStart();
    	// Refresh is switched off while the dialog is on screen and switched back on in onStop, so
    	// these two calls bracket its visible time.
    	mainActivity.setNeedReflash(false);
    	// Reloading on every start means edits left from an earlier showing are overwritten once
    	// SettingLoadTask refills the fields from storage.
    	loadSettings();
    }
    
    /**
     * 当对话框结束显示		
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	mainActivity.setNeedReflash(true);
    }
    
    /** 载入数据库设置 */
    final void loadSettings() {
    	// The task runs on the shared thread pool instead of AsyncTask's default serial executor,
    	// so it does not queue behind other serial tasks. The empty-string argument is never read
    	// by the task.
    	new SettingLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /** 检测服务器 */
    static boolean checkServerInput(SettingDialog settingDialog) {
    	// 检查服务器IP
        if (settingDialog.serverIpInput.getText().toString().trim().equals("")) {
        	// Input made only of whitespace counts as empty, because the text is trimmed before
        	// the comparison.
        	settingDialog.showMessage("请您输入服务器IP，谢谢！");
        	return false;
        }
        
        // 带端口时检测IP格式
    	String serverIp = settingDialog.serverIpInput.getText().toString().trim();
        int colPosition = serverIp.indexOf(":");
        if (colPosition != -1) {
        	String ipPart = serverIp.substring(0, colPosition);
	        Pattern pattern = Pattern.compile("(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\." +
	        		"(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\." +
	        		"(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\." +
	        		"(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])");
	        // matches requires the whole part before the colon to fit the pattern, so a part such
	        // as '1.2.3.4.5' fails.
	        if (!pattern.matcher(ipPart).matches()) {
	        	settingDialog.showMessage("服务器IP不正确，请您重新输入，谢谢！");
	        	return false;
	        }
        }
        return true;
    }
}
