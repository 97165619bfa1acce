/*
 * Shows a grid of bill functions for the bill and table held by a BillMgrDlg, and sends each
 * chosen action to the server. Each button's listener follows the same steps: look up the bill ID,
 * check it, optionally confirm with the user, send a JSON message, check the response, then
 * dismiss this dialog and refresh or retarget the BillMgrDlg. Some listeners open another dialog
 * instead of sending a message. onStart queries the server in the background and, if the current
 * bill has a nonzero Status, turns the JieSuan button into a CheXiaoJieSuan button. setBillMgrDlg
 * must be called before the dialog is shown, because onStart and every listener read billMgrDlg.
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
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.selforder.R;
import com.bralarel.selforder.comDlgs.GetAmountDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillFuncDlg extends DlgBase {
	/**
	 * Owner dialog that supplies the table ID and bill name, and receives reflash, setBillName,
	 * setTblID or dismiss after a successful action.
	 */
	private BillMgrDlg billMgrDlg;
	
   /**
    * Each time the dialog starts, fetches the table's bill list off the UI thread, so the JieSuan
    * button can be switched before the user acts on it.
    */
   @Override
   protected void onStart() {
      super.onStart();
      new AsyncTask<String, String, String>() {
      	// Written in doInBackground and read in onPostExecute; it stays 0 on any network or server
      	// failure, or when no bill name matches, so the button keeps its default behaviour.
      	private int status=0;
		@Override
		protected String doInBackground(String... params) {
         // 加载订单状态
         JSONObjectEx msg = getJsonObject("CXWJZD");
         // The query is keyed by table ID only, so the reply can list several bills for one table;
         // the loop below picks the one whose BillName equals the owner's.
         msg.put("TblID",billMgrDlg.getTblID());
         WSResponse msgRet = sendMsg(msg);
         
         // A failed send or a nonzero response code leaves status at 0 without showing any
         // message, because this runs on a background thread.
         if(msgRet == null || !msgRet.isSuccess())
         	return null;
         
	     BaseResponse msgBase = msgRet.getBaseResponse();
	     if(msgBase.getCode()!=1)
	     	return null;
	
	     // 设置订单状态
	     JSONArray jsonBills = msgBase.getJSONArray("Bills");
	     JSONObject jsonBill = null;
	     for (int i = 0; i < jsonBills.length(); i++) {
	     	try{
	     		jsonBill = jsonBills.getJSONObject(i);
	     		// A JSONException on one entry is logged and the loop moves on to the next entry,
	     		// so one bad entry does not stop the search.
	     		if(jsonBill.getString("BillName").equals(billMgrDlg.getBillName())) {
	     			status =jsonBill.getInt("Status");
		        	break;
		        }
	     	}catch(JSONException e){
	     		LogUtils.e(StackTraceToString.getExceptionTrace(e));
	     	}
	     }
         // The result string is not used; onPostExecute reads the status field instead.
         return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Relabels the button created by crtContentView and replaces its JieSuan listener with
			// CheXiaoJieSuan. It relies on btnJieSuan having been captured in crtBtn before this
			// runs.
			if(status != 0) {
				btnJieSuan.setText("撤销结算");
				btnJieSuan.setOnClickListener(new CheXiaoJieSuan());
			}
		}
      }.execute("");
   }

	public BillFuncDlg(Context context) {
    	// The height 481 matches the final glue value used in crtContentView.
    	super(context, 468, 481);
    }
    @Override
    public View crtContentView() {
    	LinearLayout linPage=null;
    	LinearLayout contentView = null;
    	GridLayoutEx gridLayout = null;

	    	// Fifteen buttons fill the 5 by 3 grid in the order they are added, so inserting or
	    	// removing a button shifts every later button's position.
	    	gridLayout = new GridLayoutEx(5,3);
	    	gridLayout.add(crtBtn(new ZhuanTai(), "转台"));
	    	gridLayout.add(crtBtn(new DaTai(), "搭台"));
	    	gridLayout.add(crtBtn(new BingTai(), "并台"));
	    	gridLayout.add(crtBtn(new QingTai(), "清台"));
	    	gridLayout.add(crtBtn(new JieSuan(), "结算"));

	    	gridLayout.add(crtBtn(new CuiCai(), "全单催菜"));
	    	gridLayout.add(crtBtn(new TuiCai(), "全单退菜"));
	    	gridLayout.add(crtBtn(new JiaoQi(), "全单叫起"));
	    	gridLayout.add(crtBtn(new QiCai(), "全单起菜"));
	    	gridLayout.add(crtBtn(new XiuGaiDanTou(), "修改单头"));

	    	gridLayout.add(crtBtn(new TiaoZhenLinTou(), "修改零头"));
	    	gridLayout.add(crtBtn(new XiuGaiFuFeiLv(), "改服务率"));
	    	gridLayout.add(crtBtn(new ChongDanZongDan(), "重打总单"));
	    	gridLayout.add(crtBtn(new DaZhe(), "打折"));
	    	 // The close button is the only one that uses the cancel images instead of the default
	    	 // function-button images.
	    	 gridLayout.add(crtBtn(new Quit(), "关闭", R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down));

        linPage = new LinearLayout(getContext());
        gridLayout.doLayout(linPage);

      // 标题 + 按钮网格
    	AbsoluteLayoutEx absLayout = new AbsoluteLayoutEx();
    	absLayout.setOrientation(LinearLayout.VERTICAL);
    	// The title, glue, grid and glue values rise from 50 up to 481, the dialog height, so
    	// changing one section's size means adjusting the values after it.
    	absLayout.add(crtTitleView(), 50);
    	absLayout.addGlue(85);
    	absLayout.add(linPage, 455);
    	absLayout.addGlue(481);
    	contentView = new LinearLayout(getContext());
    	contentView.setBackgroundResource(R.drawable.bill_func_dlg_bg); // Main/Menu Frame
    	absLayout.doLayout(contentView);
    	
    	return contentView;
    }

    /**
     * Uses the standard function-button images for every grid button except the close button.
     */
    private View crtBtn(android.view.View.OnClickListener eventHandler, String title){
    	return crtBtn(eventHandler,title,R.drawable.dian_cai_func_btn_up,R.drawable.dian_cai_func_btn_down);
    }

    private View crtBtn(android.view.View.OnClickListener eventHandler,
    		String title,int imgIDUp,int imgIDDown){
		ImageButtonEx btn = new ImageButtonEx(getContext(),imgIDUp,imgIDDown);
		btn.setOnClickListener(eventHandler);
		btn.setText(title);
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(getComFontSize());
		// The button is chosen by its listener's type, which is how onStart later finds the
		// JieSuan button to relabel.
		if(eventHandler instanceof JieSuan)
			btnJieSuan = btn;

	    // 两个Layout嵌套，居中效果
	    AbsoluteLayoutEx absLayout = new AbsoluteLayoutEx();
	    // The same layout helper first places the button in a row with glue on both sides, then
	    // places that row in a cell in the same way, which centres the button inside its grid
	    // cell.
	    absLayout.setOrientation(LinearLayout.HORIZONTAL);
	    absLayout.addGlue(5);
	    absLayout.add(btn, 89);
	    absLayout.addGlue(94);
	
	    LinearLayout linRow = new LinearLayout(getContext());
	    absLayout.doLayout(linRow);
	
	    absLayout.setOrientation(LinearLayout.VERTICAL);
	    absLayout.addGlue(5);
	    absLayout.add(linRow, 48);
	    absLayout.addGlue(53);
	
	    LinearLayout linCell = new LinearLayout(getContext());
	    absLayout.doLayout(linCell);
	    return linCell;
    }
  /**
   * Set only by crtBtn; null until crtContentView has built the JieSuan button.
   */
  private ImageButtonEx btnJieSuan;
  private View crtTitleView(){
  	TextView txtViewTitle = new TextViewEx(getContext());
      txtViewTitle.setText("更多功能");
      txtViewTitle.setGravity(Gravity.CENTER);
      txtViewTitle.setTextSize(FontSizeMgr.coverCompany);
      txtViewTitle.setTextColor(Color.WHITE);
      return txtViewTitle;
  }

    private class Quit extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			dismiss();
		}
    }

    private class DaZhe extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			// Unlike the other handlers, this checks only for null, so an empty bill ID still
			// opens DaZheDlg.
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null){
				showMsgDlg("请您先开台，再进行打折，谢谢！");
				return;
			}
			dismiss();
   	    	DaZheDlg dlg = new DaZheDlg(getContext());
   	    	dlg.setBillID(billId);
   	    	dlg.setBillMgrDlg(billMgrDlg);
   	    	dlg.show();
		}
    }
    
    private class ChongDanZongDan extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			// A null or empty ID means the bill has not been opened, so the handler shows the bill
			// name in a message and stops before contacting the server.
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台",billMgrDlg.getBillName()));
				return;
			}
			// showComfirmDlg returns false when the user declines, and nothing is sent in that
			// case.
			if(!showComfirmDlg("您确定要重打总单吗？"))
				return;
        	JSONObjectEx msg = getJsonObject("CHONG_DA_ZONG_DAN");
        	msg.put("BillID", billId);
        	WSResponse msgRet = sendMsg(msg);
        	// A null or unsuccessful WSResponse is reported as a network failure; a nonzero code
        	// in the base response shows the server's own detail text instead.
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	showMsgDlg("重打总单成功！");
        	dismiss();
        	// The owner refreshes only after this dialog has been dismissed, so the refreshed bill
        	// is shown once the action has succeeded.
        	billMgrDlg.reflash();
		}
    }
    
    private class XiuGaiFuFeiLv extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台",billMgrDlg.getBillName()));
				return;
			}
			GetAmountDlg dlg = new GetAmountDlg(getContext());
			dlg.setTitle("修改服务费率");
			dlg.setAmountTips("服务费率："+BigDecimal.ZERO + ".");
			dlg.setAmount(BigDecimal.ZERO);
			dlg.show();

			// The result is read right after show(). If the amount was not changed, nothing is
			// sent.
			if(!dlg.getChanged())
				return;
	    	JSONObjectEx msg = getJsonObject("XIU_GAI_FU_WU_FEI_LV");
	    	msg.put("BillID", billId);
	    	// The entered value is sent as a fraction of 100, e.g. an entry of 15 becomes 0.15.
	    	// Division by 100 always ends, so the scale-free BigDecimal.divide cannot throw here.
	    	msg.put("FuWuFeiLv",dlg.getAmount().divide(BigDecimal.valueOf(100)));
	    	WSResponse msgRet = sendMsg(msg);
	    	if(msgRet == null || !msgRet.isSuccess()) {
	    		showMsgDlg("网络连接失败!");
	    		return;
	    	}
	    	BaseResponse msgBase = msgRet.getBaseResponse();
	    	if(msgBase.getCode()!=1){
	    		showMsgDlg(msgBase.getDetail());
	    		return;
	    	}
	    	showMsgDlg("修改服务费率成功！");
	    	dismiss();
	    	billMgrDlg.reflash();
		}
    }
    
    private class TiaoZhenLinTou extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台",billMgrDlg.getBillName()));
				return;
			}
			GetAmountDlg dlg = new GetAmountDlg(getContext());
			dlg.setTitle("调整零头");
			dlg.setAmountTips("零头：");
			dlg.setAmount(BigDecimal.ZERO);
			dlg.show();

			if(!dlg.getChanged())
				return;
	    	JSONObjectEx msg = getJsonObject("XIU_GAI_LING_TOU");
	    	msg.put("BillID", billId);
	    	// The entered amount is negated before sending, e.g. an entry of 0.5 is sent as
	    	// LingTou -0.5.
	    	msg.put("LingTou",dlg.getAmount().multiply(BigDecimal.valueOf(-1)));
	    	WSResponse msgRet = sendMsg(msg);
	    	if(msgRet == null || !msgRet.isSuccess()) {
	    		showMsgDlg("网络连接失败!");
	    		return;
	    	}
	    	BaseResponse msgBase = msgRet.getBaseResponse();
	    	if(msgBase.getCode()!=1){
	    		showMsgDlg(msgBase.getDetail());
	    		return;
	    	}
	    	showMsgDlg("修改零头成功！");
	    	dismiss();
	    	billMgrDlg.reflash();
		}
    }
    
    private class XiuGaiDanTou extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
        	// This handler fetches the whole bill list itself instead of calling getBillIDByName,
        	// because it also needs the head count and card number of the matching bill.
        	JSONObjectEx msg = getJsonObject("CXWJZD");
        	msg.put("TblID",billMgrDlg.getTblID());
        	WSResponse msgRet = sendMsg(msg);
	         
	        if(msgRet == null || !msgRet.isSuccess()) {
	         	showMsgDlg("网络连接失败！");
	         	return;
	        }
		
	        BaseResponse msgBase = msgRet.getBaseResponse();
	        if(msgBase.getCode()!=1) {
	        	showMsgDlg(msgBase.getDetail());
	        	return;
	        }
	
			Integer peopleNum = null;
			String billID = null;
			String cardID = null;
	     // 查找当前账单的单头信息
	     JSONArray jsonBills = msgBase.getJSONArray("Bills");
	     JSONObject jsonBill = null;
	     for (int i = 0; i < jsonBills.length(); i++) {
	     	try{
	     		jsonBill = jsonBills.getJSONObject(i);
	     		if(jsonBill.getString("BillName").equals(billMgrDlg.getBillName())) {
	     			// The fields are read in order, so if a later getInt or getString throws,
	     			// billID may already be set while peopleNum or cardID stay null; the defaults
	     			// below cover that case.
	     			billID = jsonBill.getString("BillID");
	     			peopleNum =jsonBill.getInt("RenShu");
	     			cardID =jsonBill.getString("ShiPingKaHao");
		        	break;
		        }
	     	}catch(JSONException e){
	     		LogUtils.e(StackTraceToString.getExceptionTrace(e));
	     	}
	     }
	     
			if(billID == null || billID.equals("")) {
				showMsgDlg(String.format("【%s】未开台",billMgrDlg.getBillName()));
				return;
			}
			// A missing head count defaults to 1 and a missing card number to an empty string, so
			// XiuGaiDanTouDlg always receives non-null values.
			if(peopleNum == null) peopleNum = 1;
			if(cardID == null) cardID = "";
			// This dialog is dismissed before the editor opens. The editor gets the owner so that
			// it can refresh it itself.
			dismiss();
   	    	XiuGaiDanTouDlg dlg = new XiuGaiDanTouDlg(getContext());
   	    	dlg.setBillID(billID);
   	    	dlg.setPeopleNum(peopleNum);
   	    	dlg.setCardId(cardID);
   	    	dlg.setBillMgrDlg(billMgrDlg);
   	    	dlg.show();
		}
    }
    
    private class QiCai extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			// Same flow as the other whole-bill actions: check the ID, confirm, send the message
			// with BillID, and on success dismiss and refresh.
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
			if(!showComfirmDlg("您确定要进行全单起菜吗？"))
				return;
        	JSONObjectEx msg = getJsonObject("QDQC");
        	msg.put("BillID", billId);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	showMsgDlg("全单起菜成功！");
        	dismiss();
        	billMgrDlg.reflash();
		}
    }
    
    private class JiaoQi extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
			if(!showComfirmDlg("您确定要进行全单叫起吗？"))
				return;
        	JSONObjectEx msg = getJsonObject("QDJQ");
        	msg.put("BillID", billId);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	showMsgDlg("全单叫起成功！");
        	dismiss();
        	billMgrDlg.reflash();
		}
    }
    
    private class TuiCai extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
			// Dismisses this dialog and hands the bill and the owner to QuanDanTuiCaiDlg; no
			// message is sent from here.
			dismiss();
   	    	QuanDanTuiCaiDlg dlg = new QuanDanTuiCaiDlg(getContext());
   	    	dlg.setBillID(billId);
   	    	dlg.setBillMgrDlg(billMgrDlg);
   	    	dlg.show();
		}
    }
    
    private class CuiCai extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
			if(!showComfirmDlg("您确定要进行全单催菜吗？"))
				return;
        	JSONObjectEx msg = getJsonObject("QDCC");
        	msg.put("BillID", billId);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	showMsgDlg("全单催菜成功！");
        	dismiss();
        	billMgrDlg.reflash();
		}
    }
    /**
     * Installed only by onStart when the bill's Status is nonzero; it replaces the JieSuan
     * listener on the same button.
     */
    private class CheXiaoJieSuan extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
			if(!showComfirmDlg("您确定要撤销结算吗？"))
				return;
        	JSONObjectEx msg = getJsonObject("CXMD");
        	msg.put("BillID", billId);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	showMsgDlg("撤销结算成功！");
        	dismiss();
        	billMgrDlg.reflash();
		}
    }
    
    private class JieSuan extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
			if(!showComfirmDlg("您确定要打印结算单吗？"))
				return;
        	JSONObjectEx msg = getJsonObject("MD");
        	msg.put("BillID", billId);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	// Unlike the other message actions, success shows no confirmation message and only
        	// dismisses and refreshes.
        	dismiss();
        	billMgrDlg.reflash();
		}
    }
    
    private class QingTai extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
			if(!showComfirmDlg(String.format("您确定要撤销【%s】吗？", billMgrDlg.getBillName())))
				return;
        	JSONObjectEx msg = getJsonObject("CT");
        	msg.put("BillID", billId);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	// On success the owner dialog is dismissed as well, instead of being refreshed.
        	dismiss();
        	billMgrDlg.dismiss();
		}
    }
    
    private class BingTai extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			// This dialog is dismissed before the table picker opens, so any later message boxes
			// appear without it.
			dismiss();
			String fromBillId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(fromBillId == null || fromBillId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}

			// The picker is limited to tables with Busy status, and the current bill's name is
			// hidden so the bill cannot be merged into itself.
			List<TblSelDlg.TblStatus> tmplStatus = new Vector<TblSelDlg.TblStatus>(); 
			tmplStatus.add(TblSelDlg.TblStatus.Busy);
			Set<String> tmplBillNames = new HashSet<String>();
			tmplBillNames.add(billMgrDlg.getBillName());
			TblSelDlg dlg = new TblSelDlg(getContext());
			dlg.setAllStatus(tmplStatus);
			dlg.setNotShowTblName(tmplBillNames);
			dlg.setTitle("并    台");
			dlg.show();
			// getHasChange is false when the picker was left without a choice, and the merge is
			// then abandoned.
			if(!dlg.getHasChange()) return;
			String toTblId = dlg.getResTblId();
			String toTblName = dlg.getResTblName();
			// The target must have an open bill too; FromBillID and ToBillID are both sent in the
			// merge message.
			String toBillId = getBillIDByName(toTblId,toTblName);
			if(toBillId == null || toBillId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", toTblName));
				return;
			}
			
			if(!showComfirmDlg(String.format("您确定要将【%s】并到【%s】吗？", billMgrDlg.getBillName(),toTblName)))
				return;
        	JSONObjectEx msg = getJsonObject("BT");
        	msg.put("FromBillID", fromBillId);
        	msg.put("ToBillID", toBillId);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	// After a successful merge the owner is pointed at the target, using the picked table
        	// name as its bill name, and then refreshed.
        	billMgrDlg.setBillName(toTblName);
        	billMgrDlg.setTblID(toTblId);
        	billMgrDlg.reflash();
		}
    }
    
    private class DaTai extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			dismiss();
	    	DaTaiDlg dlg = new DaTaiDlg(getContext());
	    	// No bill check is done here; only the table ID and the owner are passed to DaTaiDlg.
	    	dlg.setTblID(billMgrDlg.getTblID());
	    	dlg.setBillMgrDlg(billMgrDlg);
	    	dlg.show();
		}
    }
    
    private class ZhuanTai extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			dismiss();
			String billId = getBillIDByName(billMgrDlg.getTblID(),billMgrDlg.getBillName());
			if(billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开台！", billMgrDlg.getBillName()));
				return;
			}
		
			// Unlike the merge, the picker lists only tables with Empty status, since the bill
			// moves to a free table.
			List<TblSelDlg.TblStatus> t = new Vector<TblSelDlg.TblStatus>(); 
			t.add(TblSelDlg.TblStatus.Empty);
			Set<String> publicBillNames = new HashSet<String>();
			publicBillNames.add(billMgrDlg.getBillName());
			TblSelDlg dlg = new TblSelDlg(getContext());
			dlg.setAllStatus(t);
			dlg.setNotShowTblName(publicBillNames);
			dlg.setTitle("转    台");
			dlg.show();
			if(!dlg.getHasChange()) return;
			String newTblID = dlg.getResTblId();
			String newTblName = dlg.getResTblName();
			if(!showComfirmDlg(String.format("您确定要将【%s】转到【%s】吗？", billMgrDlg.getBillName(),newTblName)))
				return;
        	JSONObjectEx msg = getJsonObject("HT");
        	msg.put("BillID", billId);
        	// The message carries the current bill ID and the new table ID.
        	msg.put("TblID", newTblID);
        	WSResponse msgRet = sendMsg(msg);
        	if(msgRet == null || !msgRet.isSuccess()) {
        		showMsgDlg("网络连接失败!");
        		return;
        	}
        	BaseResponse msgBase = msgRet.getBaseResponse();
        	if(msgBase.getCode()!=1){
        		showMsgDlg(msgBase.getDetail());
        		return;
        	}
        	// The new bill name and table ID come from the server response rather than from the
        	// picker, so the owner follows whatever the server reports.
        	billMgrDlg.setBillName(msgBase.getString("BillName"));
        	billMgrDlg.setTblID(msgBase.getString("TblID"));
        	billMgrDlg.reflash();
		}
    }

	/**
	 * Must be called before show(); onStart and every listener dereference this field.
	 */
	public void setBillMgrDlg(BillMgrDlg m) {
		this.billMgrDlg = m;
	}
}
