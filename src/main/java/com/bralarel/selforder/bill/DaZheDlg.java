/*
 * Discount dialog for one bill. It lists the discount methods stored in ZheKouFangShi as a button
 * grid, and tapping one records it as the current choice and redraws the grid. The DaZhe button
 * sends a "DA_ZHE" request with the bill ID and the chosen name. The CheXiao button sends
 * "CHE_XIAO_DA_ZHE" with only the bill ID. Either success closes the dialog and refreshes the
 * BillMgrDlg set by setBillMgrDlg. onStart clears the choice and reloads the list each time the
 * dialog is shown.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

public class DaZheDlg extends DlgBase {
	
	/**
	 * curZheKou holds the selected discount name, and null means none is selected yet; billID is
	 * sent in both requests.
	 */
	private String billID, curZheKou;
	/**
	 * Created once in crtZheKouView; every reflash lays its new grid out into this same container.
	 */
	private LinearLayout zheKouView;
	
	private BillMgrDlg billMgrDlg;
	
	public DaZheDlg(Context context) {
		super(context, 480, 800);
	}
	

	private View crtFuncView() {
		ImageButtonEx cheXiao = new ImageButtonEx(getContext(), R.drawable.da_zhe_che_xiao_up, R.drawable.da_zhe_che_xiao_down);
		cheXiao.setText("撤销打折");
		cheXiao.setTextColor(Color.BLACK);
		cheXiao.setTextSize(getComFontSize());
		cheXiao.setOnClickListener(new CheXiao());
		
		ImageButtonEx daZhe = new ImageButtonEx(getContext(), R.drawable.da_zhe_da_zhe_up, R.drawable.da_zhe_da_zhe_down);
		daZhe.setText("打折");
		daZhe.setTextColor(Color.BLACK);
		daZhe.setTextSize(getComFontSize());
		daZhe.setOnClickListener(new DaZhe());
		
		ImageButtonEx back = new ImageButtonEx(getContext(), R.drawable.da_zhe_back_up, R.drawable.da_zhe_back_down);
		back.setText("返回");
		back.setTextColor(Color.BLACK);
		back.setTextSize(getComFontSize());
		back.setOnClickListener(new Cancel());
		
		AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
		absoluteLayout.addGlue(10);
		absoluteLayout.add(cheXiao, 140);
		absoluteLayout.addGlue(175);
		absoluteLayout.add(daZhe, 305);
		absoluteLayout.addGlue(340);
		absoluteLayout.add(back, 465);
		absoluteLayout.addGlue(480);
		LinearLayout ll = new LinearLayout(getContext());
		absoluteLayout.doLayout(ll);
		return ll;
	}
	
	private View crtTitleView() {
		TextView tv = new TextViewEx(getContext());
		tv.setText("打折");
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(FontSizeMgr.coverCompany);
		tv.setTextColor(Color.WHITE);
		return tv;
	}
	
	private View crtZheKouView() {
		zheKouView = new LinearLayout(getContext());
		return zheKouView;
	}
	
	private void reflash() {
		// The query runs in doInBackground, and the buttons are built in onPostExecute, which
		// AsyncTask runs on the UI thread where views may be touched.
		new AsyncTask<String, String, String>() {

			List<SpringEx.CursorEx> zheKous;
			@Override
			protected String doInBackground(String... params) {
				String sql = "";
				sql += "SELECT [Name]\n";
				sql += "FROM ZheKouFangShi\n";
				sql += "ORDER BY [ID] ASC\n";
				try {
					zheKous = executeSqlRetList(sql);
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					// On any query exception the trace is logged and an empty list is used, so the
					// grid is drawn with no buttons instead of failing.
					zheKous = new Vector<SpringEx.CursorEx>();
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				GridLayoutScroll g = new GridLayoutScroll(8, 4);
				for(SpringEx.CursorEx zheKou : zheKous) {
					String name = zheKou.getString(0);
					ImageButtonEx v = new ImageButtonEx(getContext(), R.drawable.da_zhe_selected, R.drawable.da_zhe_selected);
					v.setText(name);
					v.setTextColor(Color.BLACK);
					v.setTextSize(getComFontSize());
					// Each listener keeps its own button's name, so a tap selects that exact name.
					v.setOnClickListener(new ZheKou(name));
					// The match uses equals against curZheKou: when it is null, no button gets the
					// alternate drawables; after tapping a discount, only the button with that
					// name does.
					if(name.equals(curZheKou))
						v.setImg(R.drawable.da_zhe_unselected, R.drawable.da_zhe_unselected);
					g.add(v);
				}
				g.doLayout(zheKouView);
			}
			
		}.execute("");
	}
	
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
		absoluteLayout.setOrientation(LinearLayout.VERTICAL);
		absoluteLayout.add(crtTitleView(), 65);
		absoluteLayout.add(crtZheKouView(), 710);
		absoluteLayout.add(crtFuncView(), 780);
		absoluteLayout.addGlue(800);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(R.drawable.da_zhe_bg);
		absoluteLayout.doLayout(ll);
		return ll;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing the choice before reloading means each showing starts with nothing selected, so
		// DaZhe prompts until the user taps a discount.
		curZheKou = null;
		reflash();
	}
	
	public void setBillID(String billID) {
		this.billID = billID;
	}

	public void setBillMgrDlg(BillMgrDlg billMgrDlg) {
		this.billMgrDlg = billMgrDlg;
	}
	
	private class Cancel extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			DaZheDlg.this.dismiss();
		}
	}
	
	private class ZheKou extends OnClickListenerEx {
		String name;
		public ZheKou(String name) {
			this.name = name;
		}
		@Override
		public void onClickEx(View v) {
			// The whole grid is re-queried and rebuilt so that the selected button's drawables
			// change.
			curZheKou = name;
			reflash();
		}
	}
	
	private class DaZhe extends OnClickListenerEx {
		@Override
		public void onClickEx(View arg0) {
			// With no selection only a prompt is shown; the request is sent only when the confirm
			// dialog returns true.
			if(curZheKou==null)
				showMsgDlg("请您选择折扣方式，谢谢！");
			else if(showComfirmDlg("您确定要打折吗？")) {
				JSONObjectEx request = getJsonObject("DA_ZHE");
				request.put("BillID", billID);
				request.put("DiscountName", curZheKou);
				WSResponse res = sendMsg(request);
				if(res==null || !res.isSuccess())
					showMsgDlg("网络连接失败！");
				else {
					BaseResponse r = res.getBaseResponse();
					// Only code 1 is success: the dialog is dismissed and billMgrDlg is refreshed,
					// so setBillMgrDlg must have been called.
					if(r.getCode()!=1)
						showMsgDlg(r.getDetail());
					else {
						dismiss();
						billMgrDlg.reflash();
					}
				}
			}
		}
	}
	
	private class CheXiao extends OnClickListenerEx {
		
		@Override
		public void onClickEx(View v) {
			// Needs no selected discount; after confirmation it sends only the bill ID and handles
			// the response the same way as DaZhe.
			if(showComfirmDlg("您确定要撤销打折吗？")) {
				JSONObjectEx request = getJsonObject("CHE_XIAO_DA_ZHE");
				request.put("BillID", billID);
				WSResponse res = sendMsg(request);
				if(res==null || !res.isSuccess())
					showMsgDlg("网络连接失败！");
				else {
					BaseResponse r = res.getBaseResponse();
					if(r.getCode()!=1)
						showMsgDlg(r.getDetail());
					else {
						dismiss();
						billMgrDlg.reflash();
					}
				}
			}
		}
	}
	
}
