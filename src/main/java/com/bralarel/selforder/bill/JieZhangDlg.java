/*
 * Shows a checkout dialog with two payment buttons and a cancel button, and settles the bill of
 * the attached SelfBillDlg. Each payment button's PayWay listener looks up its payment-method ID
 * in the ZhiFuFangShi table when the listener is built. A click asks for confirmation and sends a
 * "JZ" request with the bill ID and that payment ID. On code 1 it closes this dialog and then
 * either dismisses or refreshes the parent. setSelfBillDlg must be called before a payment button
 * is pressed, because the click handler reads the bill ID from that dialog.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.SelfBillDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

public class JieZhangDlg extends DlgBase {

	//-------------------------------------------
	//
	//   控件定义
	//
	//-------------------------------------------

	private SelfBillDlg selfBillDlg;

	private TextView tvTitle;

	//-------------------------------------------
	//
	//   控件操作
	//
	//-------------------------------------------

	private class Cancel extends OnClickListenerEx {

		public void onClickEx(View v) {
			dismiss();
		}

	}
	
	/**
	 * Chooses the Type value matched by the payment query; any value other than WXZF takes the ZFB
	 * branch.
	 */
	private enum ZffsType{
		WXZF,
		ZFB,
	}
	
	private class PayWay extends OnClickListenerEx {

		/**
		 * Stays null when the query returns no row, and the click handler reports that instead of
		 * sending a request.
		 */
		private String curZfffID;
		
		/**
		 * The lookup runs once, when crtPayWayView creates the button, not on each click, so the
		 * ID used is the one present at that moment.
		 */
		public PayWay(ZffsType zffsType) {
			String sql = "";
			sql += "SELECT ZhiFuFangShiID\n";
			sql += "FROM ZhiFuFangShi\n";
			
			if(zffsType==ZffsType.WXZF){
				sql += "WHERE Type = 'WXZF'\n";
			}else{
				sql += "WHERE Type = 'ZFB'\n";
			}
			
		    SpringEx.CursorEx cursorEx = executeSqlRetObj(sql);
		    
		    if(cursorEx!=null)
		    {
		    	curZfffID = cursorEx.getString(0);
		    }
		}

		public void onClickEx(View v) {
			
			// Stops before the confirmation, so no checkout request is sent without a
			// payment-method ID.
			if(isNull(curZfffID)){
				showMsgDlg("请您在后台添加相关的支付方式");
				return;
			}
			
			//-------------------------------------------
			//
			//   询问是否结账
			//
			//-------------------------------------------

			boolean isSure = showComfirmDlg("您确定要结账吗？");
			if (!isSure) {
				return;
			}

			//-------------------------------------------
			//
			//   结账
			//
			//-------------------------------------------

			String billID = selfBillDlg.getBillID();

			// A null or empty bill ID means the parent dialog has no open bill, so nothing is
			// sent.
			if(billID==null||billID.equals("")){
				showMsgDlg("未开台");
				return;
			}

			JSONObjectEx jo = getJsonObject("JZ");
			jo.put("BillID", billID);
			jo.put("ZfffID", curZfffID);
			jo.put("isNeedPrint", true);
			jo.put("Auto", true);

			WSResponse wsRetObj = sendMsg(jo);

			// A null response or a failed transport shows the network-error text. A delivered
			// response whose code is anything but 1 shows the server's detail and keeps this
			// dialog open.
			if (wsRetObj != null && wsRetObj.isSuccess()) {

				BaseResponse baseRetObj = wsRetObj.getBaseResponse();

				if (baseRetObj.getCode() != 1) {
					showMsgDlg(baseRetObj.getDetail());
				} else {
																
					//-------------------------------------------
					//
					//   关闭界面
					//
					//-------------------------------------------
					
					dismiss();
					
					// When the response has no BillClosed entry it counts as true and the parent
					// dialog is dismissed; only an explicit false keeps it open and refreshes it.
					boolean billClosed = JsonUtils.getBooleanOrDefault(baseRetObj, "BillClosed", true);
					
					if(billClosed)
					{
						selfBillDlg.dismiss();
					}else{
						selfBillDlg.refalsh();
					}					
					
				}

			} else {

				showMsgDlg(TextKeyResource.keyToDefVal.get("netError"));

			}

		}

	}

	
	//-------------------------------------------
	//
	//   函数定义
	//
	//-------------------------------------------
	
	//支付方式
	private LinearLayout crtPayWayView() {

		BtnWithStatus btnWX = new BtnWithStatus(new PayWay(ZffsType.WXZF), "微信支付", R.drawable.wxlogo, R.drawable.wxlogo);
		BtnWithStatus btnAli = new BtnWithStatus(new PayWay(ZffsType.ZFB), "支付宝", R.drawable.zfb, R.drawable.zfb);

		// The row has glue of 1 on every side and a size of 2 for each button, so the two buttons
		// sit in a symmetric arrangement with matching gaps.
		GridBagLayout bgl = new GridBagLayout();
		bgl.setOrientation(0);
		bgl.addGlue(1);
		bgl.add(btnWX, 2);
		bgl.addGlue(1);
		bgl.add(btnAli, 2);
		bgl.addGlue(1);
		
		LinearLayout btnLayout = new LinearLayout(getContext());
		bgl.doLayout(btnLayout);
		
		// The same layout object switches to vertical after the row is laid out, and wraps
		// btnLayout between two equal glues.
		bgl.setOrientation(1);
		bgl.addGlue(1);
		bgl.add(btnLayout, 2);
		bgl.addGlue(1);
		
		LinearLayout payWayLayout = new LinearLayout(getContext());
		bgl.doLayout(payWayLayout);
		
		return payWayLayout;
		
	}

	//按扭定义
	private View crtFuncView() {

		ImageButtonEx cancel = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up,
				R.drawable.adm_login_cancel_down);
		cancel.setOnClickListener(new Cancel());
		cancel.setText("取消");
		cancel.setTextColor(Color.BLACK);
		cancel.setTextSize(FontSizeMgr.comSize);

		// One AbsoluteLayoutEx first builds the horizontal row holding the cancel button, then,
		// after setOrientation(1), wraps that row vertically.
		AbsoluteLayoutEx bll = new AbsoluteLayoutEx();
		bll.addGlue(230);
		bll.add(cancel, 380);
		bll.addGlue(410);

		LinearLayout btn_layout = new LinearLayout(getContext());

		bll.doLayout(btn_layout);
		
		bll.setOrientation(1);
		bll.addGlue(20);
		bll.add(btn_layout, 95);
		bll.addGlue(115);

		LinearLayout func_layout = new LinearLayout(getContext());

		bll.doLayout(func_layout);

		return func_layout;

	}


	//标题定义
	private View crtTitleView() {

		tvTitle = new TextViewEx(getContext());

		tvTitle.setText("请选择支付方式");
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(FontSizeMgr.comSize + 5);
		tvTitle.setGravity(Gravity.CENTER);

		return tvTitle;

	}

	//主页面定义
	@Override
	public View crtContentView() {

		//-------------------------------------------
		//
		//   主页面布局
		//
		//-------------------------------------------

		AbsoluteLayoutEx root = new AbsoluteLayoutEx();
		// Stacks, from the top: title, gap, payment buttons, cancel row, then trailing glue.
		root.setOrientation(1);

		root.add(crtTitleView(), 55);

		root.addGlue(70);

		root.add(crtPayWayView(), 325);

		root.add(crtFuncView(), 420);

		root.addGlue(420);

		LinearLayout dlg = new LinearLayout(getContext());
		dlg.setBackgroundResource(R.drawable.adm_login_bg);

		root.doLayout(dlg);

		return dlg;

	}

	//Get Fun
	public SelfBillDlg getSelfBillDlg() {
		return selfBillDlg;
	}

	//Set Fun
	public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
		this.selfBillDlg = selfBillDlg;
	}

	//构造函数
	public JieZhangDlg(Context context) {
		super(context, 520, 580);
	}

}
