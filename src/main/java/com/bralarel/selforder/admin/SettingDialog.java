package com.bralarel.selforder.admin;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layout.AlignLayout;
import com.bralarel.lib.layout.Alignment;
import com.bralarel.lib.layout.RowLayout;
import com.bralarel.lib.widget.StateButton;
import com.bralarel.lib.widget.TextLabel;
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
	StateButton demoModeButton;
	/** 正常模式按钮 */
	StateButton normalModeButton;
	/** 服务器IP输入框 */
	EditText serverIpInput;
	/** 服务器IP标签 */
	private TextView serverIpLabel;
	/** 餐台号输入框 */
	EditText tableNoInput;
	/** 餐台号标签 */
	private TextView tableNoLabel;
	/** 测试连接按钮 */
	StateButton testConnectButton;
	/** 演示模式下禁用的按钮 */
	List<StateButton> buttons = new Vector<>();
	/** 修改密码按钮 */
	private StateButton changePasswordButton;
	/** 确定按钮 */
	private StateButton confirmButton;
	/** 取消按钮 */
	private StateButton cancelButton;
	
	public SettingDialog(Context context) {
		super(context, 542, 714);
	}
	
	/** 初始化界面 */
	@Override
	public View createContentView() {
		// The numbers passed to addView and addSpace rise in call order within each layout: 70,
		// 140, 207 … 680 down the page, and 40, 260, 335, 555, 600 across the mode row. So they
		// read as positions, not sizes. A new row needs values between its neighbours, with the
		// later numbers kept larger.
		RowLayout rlContent = new RowLayout();
		rlContent.setOrientation(1);

		// 标题
		titleView = new TextLabel(getContext());
		titleView.setText("系统设置");
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(UiScale.uiSize4 + 5);
		titleView.setGravity(Gravity.CENTER);
		rlContent.addView(titleView, 70);

        // 设备号
        deviceNoView = new TextLabel(getContext());
        deviceNoView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        deviceNoView.setTextSize(UiScale.uiSize4);
        deviceNoView.setTextColor(Color.BLACK);
        RowLayout rlDeviceNo = new RowLayout();	
        rlDeviceNo.addSpace(15);
        rlDeviceNo.addView(deviceNoView, 785);
        rlDeviceNo.addSpace(800);
        LinearLayout llDeviceNo = new LinearLayout(getContext());
        rlDeviceNo.applyTo(llDeviceNo);
        rlContent.addView(llDeviceNo, 140);

		// 模式按钮
		demoModeButton = new StateButton(getContext(),
				R.drawable.sys_setting_mode_up, R.drawable.sys_setting_mode_down);
		demoModeButton.setTextSize(UiScale.uiSize4);
		// Listeners and SettingLoadTask receive this dialog and read its package-private fields
		// directly, so those fields must not be made private.
		demoModeButton.setOnClickListener(new DemoModeClickListener(this));
		demoModeButton.setText("演示模式");
		
		normalModeButton = new StateButton(getContext(),
				R.drawable.sys_setting_mode_up, R.drawable.sys_setting_mode_down);
		normalModeButton.setTextSize(UiScale.uiSize4);
		normalModeButton.setOnClickListener(new NormalModeClickListener(this));
		normalModeButton.setText("正常模式");
		
		RowLayout rlMode = new RowLayout();
		rlMode.addSpace(40);
		rlMode.addView(demoModeButton, 260);
		rlMode.addSpace(335);
		rlMode.addView(normalModeButton, 555);
		rlMode.addSpace(600);
		
		LinearLayout llMode = new LinearLayout(getContext());
		rlMode.applyTo(llMode);
		rlContent.addView(llMode, 207);

		// IP
		rlContent.addSpace(227);
		
        // IP标签
        serverIpLabel = new TextLabel(getContext());
        serverIpLabel.setTextSize(UiScale.uiSize4);
        serverIpLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        serverIpLabel.setText("服务器IP：");
        serverIpLabel.setTextColor(Color.BLACK);
        		
        // 服务器IP
        serverIpInput = new EditText(getContext());
        serverIpInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        serverIpInput.setTextSize(UiScale.uiSize4);
        // The default EditText background is removed so only the sys_setting_input frame of the
        // wrapping layout shows. The table number input below does the same.
        serverIpInput.setBackgroundDrawable(null);
		AlignLayout centerServerIpInput = new AlignLayout();
		centerServerIpInput.addView(serverIpInput, Alignment.CENTER);
		LinearLayout llServerIpInput = new LinearLayout(getContext());
		llServerIpInput.setBackgroundResource(R.drawable.sys_setting_input);
		centerServerIpInput.applyTo(llServerIpInput);
       
        RowLayout rlServerIp = new RowLayout();
        rlServerIp.addView(serverIpLabel, 220);
        rlServerIp.addView(llServerIpInput, 555);
        rlServerIp.addSpace(600);
        LinearLayout llServerIp = new LinearLayout(getContext());
        rlServerIp.applyTo(llServerIp);
        rlContent.addView(llServerIp, 287);
        
        // 餐台号
        rlContent.addSpace(307);

        tableNoLabel = new TextLabel(getContext());
        tableNoLabel.setTextSize(UiScale.uiSize4);
        tableNoLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tableNoLabel.setText("餐台号：");
        tableNoLabel.setTextColor(Color.BLACK);
        
        tableNoInput = new EditText(getContext());
        tableNoInput.setTextSize(UiScale.uiSize4);
        tableNoInput.setBackgroundDrawable(null);
		AlignLayout centerTableNoInput = new AlignLayout();
		centerTableNoInput.addView(tableNoInput, Alignment.CENTER);
		LinearLayout llTableNoInput = new LinearLayout(getContext());
		llTableNoInput.setBackgroundResource(R.drawable.sys_setting_input);
		centerTableNoInput.applyTo(llTableNoInput);
       
        RowLayout rlTableNo = new RowLayout();
        rlTableNo.addView(tableNoLabel, 220);
        rlTableNo.addView(llTableNoInput, 555);
        rlTableNo.addSpace(600);
        LinearLayout llTableNo = new LinearLayout(getContext());
        rlTableNo.applyTo(llTableNo);
        rlContent.addView(llTableNo, 367);
        
        // 测试连接
        rlContent.addSpace(470);
        
        testConnectButton = new StateButton(getContext(),
				R.drawable.sys_setting_test_connect_up, R.drawable.sys_setting_test_connect_down);
        testConnectButton.setOnClickListener(new TestConnectClickListener(this));
        testConnectButton.setTextSize(UiScale.uiSize4);
        testConnectButton.setText("测试连接");
        
        changePasswordButton = new StateButton(getContext(),
				R.drawable.sys_setting_test_connect_up, R.drawable.sys_setting_test_connect_down);
        changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this));
        changePasswordButton.setTextSize(UiScale.uiSize4);
        changePasswordButton.setText("修改密码");
        
        RowLayout rlTestConnect = new RowLayout();
        rlTestConnect.addSpace(70);
        rlTestConnect.addView(testConnectButton, 240);
        rlTestConnect.addSpace(345);
        rlTestConnect.addView(changePasswordButton, 510);
        rlTestConnect.addSpace(580);
        
        LinearLayout llTestConnect = new LinearLayout(getContext());
        rlTestConnect.applyTo(llTestConnect);
        rlContent.addView(llTestConnect, 545);
        
        // 取消按钮和确定按钮
        rlContent.addSpace(570);
        
        cancelButton = new StateButton(getContext(),
                R.drawable.sys_setting_cancel_up, R.drawable.sys_setting_cancel_down);
        cancelButton.setOnClickListener(new CancelClickListener2(this));
        // The bottom buttons take the base dialog's default style rather than the plain text size
        // used for the buttons above.
        this.applyDefaultStyle(cancelButton);
        cancelButton.setText("取消");
        
        confirmButton = new StateButton(getContext(), 
                R.drawable.sys_setting_commit_up, R.drawable.sys_setting_commit_down);
        confirmButton.setOnClickListener(new ConfirmClickListener2(this));
        this.applyDefaultStyle(confirmButton);
        confirmButton.setText("确定");
        
        RowLayout rlButton = new RowLayout();
        rlButton.addSpace(40);
        rlButton.addView(cancelButton, 195);
        rlButton.addSpace(400);
        rlButton.addView(confirmButton, 555);
        rlButton.addSpace(600);
        
        LinearLayout llButton = new LinearLayout(getContext());
        rlButton.applyTo(llButton);
        rlContent.addView(llButton, 645);
        
        rlContent.addSpace(680);
		
        LinearLayout llDialogMain = new LinearLayout(getContext());
        llDialogMain.setBackgroundResource(R.drawable.sys_setting_bg);
		rlContent.applyTo(llDialogMain);
		
        return llDialogMain;		
	}
	
	/** 设置活动 */
	public void setMainActivity(MainActivity mainActivity) {
		// Call this before show(). onStart, onStop and dismiss all use mainActivity without a null
		// check.
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Every close through dismiss(), from cancel or confirm, restarts data sync on the main
		// screen, even when nothing was saved.
		mainActivity.startDataSync();
	}
	
	/**
	 * 当对话框开始显示		
	 */
    @Override
    protected void onStart() {
    	super.onStart();
    	// The main screen stays non-interactive while this dialog is visible; onStop turns it back
    	// on.
    	mainActivity.setInteractive(false);
    	// Settings are reloaded on every show, so unsaved edits from a cancelled session are
    	// replaced by the stored values.
    	loadSettings();
    }
    
    /**
     * 当对话框结束显示		
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	mainActivity.setInteractive(true);
    }
    
    /** 载入数据库设置 */
    final void loadSettings() {
    	// Runs on the shared thread pool instead of the default serial queue, so the fields do not
    	// wait behind other queued tasks. The empty argument is never read.
    	new SettingLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /** 检测服务器 */
    static boolean checkServerInput(SettingDialog settingDialog) {
    	// 检查服务器IP
        if (settingDialog.serverIpInput.getText().toString().trim().equals("")) {
        	// Whitespace-only input counts as empty. On each failure the user is told, and false
        	// makes the caller stop.
        	settingDialog.showMessage("请您输入服务器IP，谢谢！");
        	return false;
        }
        
        // 带端口时检测IP格式
    	String serverIp = settingDialog.serverIpInput.getText().toString().trim();
        int colPosition = serverIp.indexOf(":");
        if (colPosition != -1) {
        	String ipPart = serverIp.substring(0, colPosition);
	        // Each of the four parts must be 0 to 255 with no leading zero: "0", "10" and "255"
	        // match, while "010" and "256" do not.
	        Pattern pattern = Pattern.compile("(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\." +
	        		"(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\." +
	        		"(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\." +
	        		"(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])");
	        if (!pattern.matcher(ipPart).matches()) {
	        	settingDialog.showMessage("服务器IP不正确，请您重新输入，谢谢！");
	        	return false;
	        }
        }
        return true;
    }
}
