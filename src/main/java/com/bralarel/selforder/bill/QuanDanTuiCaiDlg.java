/*
 * Lets the user pick one reason loaded from the TuiCaiYanYing table, then sends a QDTC request
 * carrying the bill id and that reason. onStart clears the selection and fills the reason buttons
 * from a background query. Clicking a button stores its name in curReason and rebuilds the list,
 * so the selected reason shows the checked image. Confirming sends the request; on code 1 the
 * dialog closes and the BillMgrDlg set by the caller is refreshed.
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

public class QuanDanTuiCaiDlg extends DlgBase {

	private LinearLayout reasonView;
	private TextView tvTitle;
	/**
	 * Selected reason name; it is null until the first loaded row sets it, and onStart resets it
	 * so each showing defaults to the first reason in TuiCaiYanYingID order.
	 */
	private String curReason;
	private BillMgrDlg billMgrDlg;
	/**
	 * Bill sent in the QDTC request; the caller must set it before Commit is used.
	 */
	private String billID;

	public QuanDanTuiCaiDlg(Context context) {
		super(context, 468, 481);
	}

	private View crtFuncView() {
		ImageButtonEx commit = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
		commit.setText("确定");
		commit.setTextColor(Color.BLACK);
		commit.setTextSize(getComFontSize());
		commit.setOnClickListener(new Commit());

		ImageButtonEx cancel = new ImageButtonEx(getContext(),
				R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
		cancel.setText("取消");
		cancel.setTextColor(Color.BLACK);
		cancel.setTextSize(getComFontSize());
		cancel.setOnClickListener(new Cancel());

		AbsoluteLayoutEx ex = new AbsoluteLayoutEx();
		ex.setOrientation(LinearLayout.HORIZONTAL);
		ex.addGlue(58);
		ex.add(cancel, 186);
		ex.addGlue(282);
		ex.add(commit, 410);
		ex.addGlue(468);
		LinearLayout subView = new LinearLayout(getContext());
		ex.doLayout(subView);

		return subView;
	}

	private View crtReasonView() {
		reasonView = new LinearLayout(getContext());
		AbsoluteLayoutEx ex = new AbsoluteLayoutEx();
		ex.addGlue(15);
		ex.add(reasonView, 453);
		ex.addGlue(468);
		LinearLayout layout = new LinearLayout(getContext());
		ex.doLayout(layout);
		return layout;
	}

	private View crtTitleView() {
		tvTitle = new TextViewEx(getContext());
		tvTitle.setText("全单退菜");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.coverCompany);
		tvTitle.setTextColor(Color.WHITE);
		return tvTitle;
	}

	/**
	 * Each call re-runs the query and lays the buttons out again; onPostExecute reads data only
	 * after doInBackground has assigned it.
	 */
	private void reflashReasonView() {
		new AsyncTask<String, String, String>() {
			List<SpringEx.CursorEx> data;

			@Override
			protected String doInBackground(String... params) {
				String sql = "";
				sql += "SELECT TuiCaiYanYingName\n";
				sql += "FROM TuiCaiYanYing\n";
				sql += "ORDER BY TuiCaiYanYingID ASC\n";
				try {
					data = executeSqlRetList(sql);
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					data = new Vector<SpringEx.CursorEx>();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				GridLayoutScroll g = new GridLayoutScroll(5, 1);
				for (SpringEx.CursorEx c : data) {
					String reason = c.getString(0);
					// With no selection, the first row becomes the selection, e.g. rows A, B and C
					// leave A checked on the first load.
					if (curReason == null) {
						curReason = reason;
					}
					ImageButtonEx btn = new ImageButtonEx(getContext(),
							R.drawable.tbl_mgr_tbl_empty,
							R.drawable.tbl_mgr_tbl_empty);
					btn.setOnClickListener(new Reason(reason));
					btn.setText(reason);
					btn.setTextColor(Color.BLACK);
					btn.setTextSize(getComFontSize());
					// Names are compared with equals, so two rows with the same name are both
					// drawn checked.
					if (reason.equals(curReason)) {
						btn.setImg(R.drawable.tbl_mgr_tbl_check,
								R.drawable.tbl_mgr_tbl_check);
					}
					g.add(btn);
				}
				g.doLayout(reasonView);
			}

		}.execute("");
	}

	@Override
	public View crtContentView() {
		reasonView = new LinearLayout(getContext());
		reasonView.setBackgroundColor(Color.RED);
		AbsoluteLayoutEx contentView = new AbsoluteLayoutEx();
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.add(crtTitleView(), 50);
		contentView.addGlue(70);
		// crtReasonView assigns the reasonView that reflashReasonView later fills.
		contentView.add(crtReasonView(), 375);
		contentView.addGlue(395);
		contentView.add(crtFuncView(), 461);
		contentView.addGlue(481);
		LinearLayout containerView = new LinearLayout(getContext());
		containerView.setBackgroundResource(R.drawable.bill_func_dlg_bg);
		contentView.doLayout(containerView);
		return containerView;
	}

	@Override
	protected void onStart() {
		super.onStart();
		curReason = null;
		reflashReasonView();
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
			dismiss();
		}
	}

	private class Commit extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			// The request is sent inside the click handler itself, unlike the reason query, and
			// only after the user confirms.
			if (!showComfirmDlg("您确定要进行全单退菜吗？")) {
				return;
			}
			JSONObjectEx jo = getJsonObject("QDTC");
			jo.put("BillID", billID);
			jo.put("Reason", curReason);
			WSResponse resp = sendMsg(jo);
			// A missing or unsuccessful response shows a fixed network error, and a success with a
			// code other than 1 shows the server's detail; in both cases the dialog stays open.
			if (resp != null && resp.isSuccess()) {
				BaseResponse br = resp.getBaseResponse();
				int code = br.getCode();
				if (code != 1) {
					String detail = br.getDetail();
					showMsgDlg(detail);
				} else {
					// On code 1 the success message comes first, then the dialog closes and the
					// owning bill dialog reloads.
					showMsgDlg("全单退菜成功！");
					dismiss();
					billMgrDlg.reflash();
				}
			} else {
				showMsgDlg("网络连接失败!");
			}
		}

	}

	/**
	 * Holds one reason name; a click selects that reason and rebuilds the list so the checked
	 * image moves to it.
	 */
	private class Reason extends OnClickListenerEx {

		private String name;

		public Reason(String name) {
			this.name = name;
		}

		@Override
		public void onClickEx(View v) {
			curReason = name;
			reflashReasonView();
		}

	}

}
