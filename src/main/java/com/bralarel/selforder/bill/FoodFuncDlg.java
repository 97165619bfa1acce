/*
 * Shows a small popup of ten buttons for one food row of a bill, placed just under that row, and
 * turns each tap into a server request or a follow-up dialog. The host must call setFoodView and
 * setBillMgrDlg before showing it, because onStart reads the row's screen rectangle and the
 * handlers read the row's fields and call back into the bill dialog. Most handlers follow one
 * chain: an optional confirm, a request built with getJsonObject and filled with fields, then
 * sendMsg. A null or unsuccessful response counts as a network failure, and a code other than 1
 * shows the server's detail. Otherwise the popup is dismissed and reflash is called on the bill
 * dialog.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dianCai.ModFoodNameDlg;
import com.bralarel.selforder.dlg.DlgBase;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class FoodFuncDlg extends DlgBase {
	private LinearLayout llContent;

	/**
	 * The bill row this popup acts on; its pid is sent as FoodID in every request here, and its
	 * status, name, danJia, sl, dw and id feed the button choice and the sub-dialogs.
	 */
	private BillMgrDlg.FoodRowInBillMgrDlg foodView;
	public void setFoodView(BillMgrDlg.FoodRowInBillMgrDlg foodView) {
		this.foodView = foodView;
	}

	/**
	 * Owner of the row; supplies the table ID and bill name for bill lookups and is refreshed
	 * after a successful change.
	 */
	private BillMgrDlg billMgrDlg;
	public void setBillMgrDlg(BillMgrDlg billMgrDlg) {
		this.billMgrDlg = billMgrDlg;
	}

	public FoodFuncDlg(Context context) {
		// The rows built below end at 476 across and 130 down, matching this size.
		super(context, 476, 130);
	}

	/**
	 * Every button shares the same up/down images, black text and the base dialog's common font
	 * size; only the label and the click handler differ.
	 */
	private ImageButtonEx crtBtn(View.OnClickListener listener, String text) {
		ImageButtonEx bnt = new ImageButtonEx(getContext(), R.drawable.dian_cai_func_btn_up, R.drawable.dian_cai_func_btn_down);
		bnt.setOnClickListener(listener);
		bnt.setText(text);
		bnt.setTextColor(Color.BLACK);
		bnt.setTextSize(getComFontSize());
		return bnt;
	}

	private View crtTopView() {
		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.setOrientation(LinearLayout.HORIZONTAL);
		// The offsets step 8, 93, 103, 188, 198 and so on up to 473 and 476, so each button spans
		// 85 and each gap 10, five buttons per row.
		alex.addGlue(8);
		{ // 退菜
			View view = crtBtn(new TuiCai(), "退菜");
			alex.add(view, 93);
		}
		alex.addGlue(103);
		// 已赠送的菜品不显示赠菜按钮
		if (foodView.status == 4) {
			alex.addGlue(188);
		} else {
			// 赠菜
			View view = crtBtn(new ZengSong(), "赠菜");
			alex.add(view, 188);
		}
		alex.addGlue(198);
		{ // 催菜
			View view = crtBtn(new CuiCai(), "催菜");
			alex.add(view, 283);
		}
		alex.addGlue(293);
		{ // 叫起
			View view = crtBtn(new JiaoQi(), "叫起");
			alex.add(view, 378);
		}
		alex.addGlue(388);
		{ // 起菜
			View view = crtBtn(new QiCai(), "起菜");
			alex.add(view, 473);
		}
		alex.addGlue(476);

		LinearLayout res = new LinearLayout(getContext());
		// doLayout places the collected views into a fresh LinearLayout, which becomes one row of
		// the popup.
		alex.doLayout(res);

		return res;
	}

	/**
	 * Uses the same spacing as the top row, so the two rows of five line up column by column.
	 */
	private View crtBottomView() {
		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.setOrientation(LinearLayout.HORIZONTAL);
		alex.addGlue(8);
		{ // 改价
			View view = crtBtn(new ModPrice(), "改价");
			alex.add(view, 93);
		}
		alex.addGlue(103);
		{ // 打折
			View view = crtBtn(new DaZhe(), "打折");
			alex.add(view, 188);
		}
		alex.addGlue(198);
		{ // 转台
			View view = crtBtn(new ZhuanTai(), "转台");
			alex.add(view, 283);
		}
		alex.addGlue(293);
		{ // 数量
			View view = crtBtn(new ShuLiang(), "数量");
			alex.add(view, 378);
		}
		alex.addGlue(388);
		{ // 重打
			View view = crtBtn(new ChongDa(), "重打");
			alex.add(view, 473);
		}
		alex.addGlue(476);
		LinearLayout res = new LinearLayout(getContext());
		alex.doLayout(res);

		return res;
	}

	@Override
	public View crtContentView() {
		// Left empty here and filled in onStart, so it must exist before onStart runs.
		llContent = new LinearLayout(getContext());
		return llContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true); // 按后退键取消返回主窗口
		setCanceledOnTouchOutside(true); // 点击菜单外面取消返回主窗口
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 设置位置
		
		Rect r = new Rect();
		// Screen coordinates of the row are needed because the window is anchored with top
		// gravity, where y counts down from the top of the screen.
		foodView.getGlobalVisibleRect(r);
		
		final Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.TOP;
		// Subtracting a converted 20 lets the popup overlap the lower edge of the row; a row
		// ending at 400 puts the window's y at 400 minus the converted 20.
		wl.y = r.bottom - cvtToSrcHeight(20); // 对话框的Y坐标
		window.setAttributes(wl);

		// Rows are built here rather than in crtContentView, so foodView is read only once the
		// dialog is shown.
		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.setOrientation(LinearLayout.VERTICAL);
		{
			// Vertical offsets: top row from 22 to 70, a gap to 73, bottom row to 121, then glue
			// to 130, the height given to the constructor.
			alex.addGlue(22);
			View top = crtTopView();
			alex.add(top, 70);
		}
		alex.addGlue(73);
		{ // 下面的按钮
			View bottom = crtBottomView();
			alex.add(bottom, 121);
		}
		alex.addGlue(130);

		llContent.setBackgroundResource(R.drawable.dian_cai_func_bg_down);
		alex.doLayout(llContent);
	}

	// 叫起
	private class JiaoQi extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			if (!showComfirmDlg("您确定要叫起吗？")) {
				return;
			}
			JSONObjectEx jsonReq = getJsonObject("DGCPJQ");
			jsonReq.put("FoodID", foodView.pid);
			WSResponse rsp = sendMsg(jsonReq);
			// A null response and an unsuccessful one get the same network message; only a
			// delivered response whose code is not 1 shows the server's own detail.
			if (rsp == null || !rsp.isSuccess()) {
				showMsgDlg("网络连接失败！");
				return;
			}
			BaseResponse br = rsp.getBaseResponse();
			if (br.getCode() != 1) {
				showMsgDlg(br.getDetail());
				return;
			}
			showMsgDlg("叫起成功！");
			// The popup closes only on success; on any failure it stays open so another action can
			// be tried.
			dismiss();
			billMgrDlg.reflash();
		}
	}

	// 起菜
	private class QiCai extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			if (!showComfirmDlg("您确定要起菜吗？")) {
				return;
			}
			// Same chain as JiaoQi, but with request code DGCPQC and a BillID field sent as an
			// empty string.
			JSONObjectEx jsonReq = getJsonObject("DGCPQC");
			jsonReq.put("BillID", "");
			jsonReq.put("FoodID", foodView.pid);
			WSResponse rsp = sendMsg(jsonReq);
			if (rsp == null || !rsp.isSuccess()) {
				showMsgDlg("网络连接失败！");
				return;
			}
			BaseResponse br = rsp.getBaseResponse();
			if (br.getCode() != 1) {
				showMsgDlg(br.getDetail());
				return;
			}
			showMsgDlg("起菜成功！");
			dismiss();
			billMgrDlg.reflash();
		}
	}

	// 重打
	private class ChongDa extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
		}
	}

	// 催菜
	private class CuiCai extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			if (!showComfirmDlg("您确定要催菜吗？")) {
				return;
			}
			// Sends only FoodID, like JiaoQi; no table or bill lookup is made.
			JSONObjectEx jsonReq = getJsonObject("CPCC");
			jsonReq.put("FoodID", foodView.pid);
			WSResponse rsp = sendMsg(jsonReq);
			if (rsp == null || !rsp.isSuccess()) {
				showMsgDlg("网络连接失败！");
				return;
			}
			BaseResponse br = rsp.getBaseResponse();
			if (br.getCode() != 1) {
				showMsgDlg(br.getDetail());
				return;
			}
			showMsgDlg("催菜成功");
			dismiss();
			billMgrDlg.reflash();
		}
	}

	// 赠菜
	private class ZengSong extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// This popup closes before the next dialog opens; the row and the bill dialog are
			// passed on for that dialog to use.
			dismiss();

			ZengSongDlg dlgZengSong = new ZengSongDlg(getContext());
			dlgZengSong.setFoodView(foodView);
			dlgZengSong.setBillMgrDlg(billMgrDlg);
			dlgZengSong.show();
		}
	}

	// 退菜
	private class TuiCai extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// 进入退菜窗口
			dismiss();

			// Same hand-off as ZengSong, to TuiCaiDlg.
			TuiCaiDlg dlgTuiCai = new TuiCaiDlg(getContext());
			dlgTuiCai.setFoodView(foodView);
			dlgTuiCai.setBillMgrDlg(billMgrDlg);
			dlgTuiCai.show();
		}
	}

	// 修改价格
	private class ModPrice extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// The name-and-price editor is reused with name editing off and the row's current unit
			// price preset.
			ModFoodNameDlg dlg = new ModFoodNameDlg(getContext());
			dlg.setFoodName(foodView.name);
			dlg.setPrice(foodView.danJia);
			dlg.setTitle("修改价格");
			dlg.setPriceTips("菜品价格：");
			dlg.setCanModName(false);
			dlg.show();

			// getChanged is read as soon as show returns; when nothing changed the handler ends
			// without sending anything.
			if (dlg.getChanged()) {
				BigDecimal price = dlg.getPrice();

				// The bill ID is looked up by table ID and bill name only after a change, and a
				// null or empty result stops with a message naming the bill before any request is
				// sent.
				String billID = getBillIDByName(billMgrDlg.getTblID(), billMgrDlg.getBillName());
				if (billID == null || billID.equals("")) {
					showMsgDlg(String.format("【%s】未开台", billMgrDlg.getBillName()));
					return;
				}

				JSONObjectEx jsonReq = getJsonObject("XGJG");
				jsonReq.put("BillID", billID);
				jsonReq.put("FoodID", foodView.pid);
				jsonReq.put("Price", price);
				WSResponse rsp = sendMsg(jsonReq);
				if (rsp == null || !rsp.isSuccess()) {
					showMsgDlg("网络连接失败！");
					return;
				}

				BaseResponse br = rsp.getBaseResponse();
				if (br.getCode() != 1) {
					showMsgDlg(br.getDetail());
					return;
				}

				dismiss();

				billMgrDlg.reflash();
			}
		}
	}

	// 数量
	private class ShuLiang extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// Here the bill lookup runs before the amount editor opens, so the editor never
			// appears when no bill ID is found.
			String billID = getBillIDByName(billMgrDlg.getTblID(), billMgrDlg.getBillName());
			if (billID == null || billID.equals("")) {
				showMsgDlg(String.format("【%s】未开台", billMgrDlg.getBillName()));
				return;
			}

			ModAmountDlg dlg = new ModAmountDlg(getContext());
			dlg.setFoodID(foodView.id);
			dlg.setFoodName(foodView.name);
			dlg.setAmount(foodView.sl);
			dlg.setUnit(foodView.dw);
			dlg.show();

			if (dlg.getChanged()) {
				BigDecimal amount = dlg.getAmount();
				// compareTo is used rather than equals, so 0, 0.0 and 0.00 are all rejected as
				// zero.
				if (amount.compareTo(BigDecimal.ZERO) == 0) {
					showMsgDlg("菜品数量不能为零！");
					return;
				}

				JSONObjectEx jsonReq = getJsonObject("ZLQR");
				jsonReq.put("BillID", billID);
				jsonReq.put("FoodID", foodView.pid);
				jsonReq.put("Amount", amount);
				// The unit is read from the editor rather than from the row.
				jsonReq.put("Unit", dlg.getUnit());
				WSResponse rsp = sendMsg(jsonReq);
				if (rsp == null || !rsp.isSuccess()) {
					showMsgDlg("网络连接失败！");
					return;
				}
				BaseResponse br = rsp.getBaseResponse();
				if (br.getCode() != 1) {
					showMsgDlg(br.getDetail());
					return;
				}

				dismiss();

				billMgrDlg.reflash();
			}
		}
	}

	// 打折
	private class DaZhe extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			ModFoodNameDlg dlg = new ModFoodNameDlg(getContext());
			dlg.setFoodName(foodView.name);
			// The editor starts at zero, and its price field is used to enter the discount rate.
			dlg.setPrice(BigDecimal.ZERO);
			dlg.setTitle("单项打折");
			dlg.setPriceTips("折扣率：0.");
			dlg.setCanModName(false);
			dlg.show();

			if (dlg.getChanged()) {
				BigDecimal rate = dlg.getPrice();
				// Zero is rejected before the division below.
				if (rate.compareTo(BigDecimal.ZERO) == 0) {
					showMsgDlg("折扣率不能为0！");
					return;
				}
				// The entry is scaled down by 100, so 85 becomes 0.85 and 8 becomes 0.08; a
				// division by 100 always terminates, so divide without a scale cannot throw here.
				rate = rate.divide(BigDecimal.valueOf(100));

				JSONObjectEx jsonReq = getJsonObject("CAI_PING_DA_ZHE");
				jsonReq.put("FoodID", foodView.pid);
				jsonReq.put("DiscountRate", rate);
				WSResponse rsp = sendMsg(jsonReq);
				if (rsp == null || !rsp.isSuccess()) {
					showMsgDlg("网络连接失败！");
					return;
				}

				BaseResponse br = rsp.getBaseResponse();
				if (br.getCode() != 1) {
					showMsgDlg(br.getDetail());
					return;
				}

				dismiss();

				billMgrDlg.reflash();
			}
		}
	}

	// 转台
	private class ZhuanTai extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// 进入转台窗口
			dismiss();
			
			// The table picker is limited to Busy tables and hides the entry matching the current
			// bill name.
			List<TblSelDlg.TblStatus> lstSts = new Vector<TblSelDlg.TblStatus>();
			lstSts.add(TblSelDlg.TblStatus.Busy);
			Set<String> setTbl = new HashSet<String>();
			setTbl.add(billMgrDlg.getBillName());
			TblSelDlg dlg = new TblSelDlg(getContext());
			dlg.setAllStatus(lstSts);
			dlg.setNotShowTblName(setTbl);
			dlg.setTitle("菜品转台");
			dlg.show();

			if (dlg.getHasChange()) {
				String toTblID = dlg.getResTblId();
				String toTblName = dlg.getResTblName();

				if (!showComfirmDlg(String.format("您确定要将【%s】转到【%s】吗？", foodView.name, toTblName))) {
					return;
				}

				// The destination bill is looked up only after confirmation; a null or empty ID
				// stops with a message naming the chosen table.
				String toBillID = getBillIDByName(toTblID, toTblName);
				if (toBillID == null || toBillID.equals("")) {
					showMsgDlg(String.format("【%s】未开台!", toTblName));
					return;
				}
				JSONObjectEx jsonReq = getJsonObject("CPZT");
				jsonReq.put("ToBillID", toBillID);
				jsonReq.put("FoodID", foodView.pid);
				jsonReq.put("Amount", foodView.sl); // 转移的菜品数量
				WSResponse rsp = sendMsg(jsonReq);
				if (rsp == null || !rsp.isSuccess()) {
					showMsgDlg("网络连接失败!");
					return;
				}
				BaseResponse br = rsp.getBaseResponse();
				if (br.getCode() != 1) {
					showMsgDlg(br.getDetail());
					return;
				}

				// On success the bill dialog is pointed at the destination table and refreshed, so
				// it now shows the bill the food moved to; this popup was already dismissed at the
				// start.
				billMgrDlg.setBillName(toTblName);
				billMgrDlg.setTblID(toTblID);
				billMgrDlg.reflash();

			}
		}
	}

}
