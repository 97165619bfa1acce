/*
 * Shows a payment QR code for one bill and waits until the server reports the bill closed, or the
 * user backs out or undoes the payment. The caller sets the QR string, amount, bill id and owning
 * SelfBillDlg, then calls showDialog, which blocks in a nested message loop. While it blocks,
 * onStart draws the code and a BillMonitor thread polls CheckPay every 500 ms. Each way out goes
 * through endDialog, whose message ends the loop, so showDialog returns 1 when the bill closed and
 * 0 after Back or an undo. dismiss stops the monitor by interrupt, and a new one replaces it
 * whenever the content view is rebuilt.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.util.qrcode.QRImgMaker;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.SelfBillDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;

public class QRCodeShowDlg extends DlgBase {

	private static Set<String> zfTypeToShow = new HashSet<String>();

	private Handler mHandler;
	/**
	 * Value that showDialog returns; endDialog stores it before posting the message that ends the
	 * nested loop, and it keeps its default 0 until then.
	 */
	private int dialogResult;
	/**
	 * Raw QR payload: a value containing "weixin:" picks the wxlogo drawable and its scan prompt,
	 * and anything else picks the zfb drawable and prompt. It must be set before the dialog
	 * starts, because reflash reads it.
	 */
	private String payQRCode;
	private Double payAmount;
	private String billId;
	private ImageView imgQR;
	private TextViewEx tvJinE;
	private SelfBillDlg billMgrDlg;
	private TextViewEx tvTips;
	/**
	 * Polling thread; crtContentView interrupts any old one before starting another, and dismiss
	 * interrupts and clears it, so only one is referenced here.
	 */
	private BillMonitor monitor;

	public QRCodeShowDlg(Context context) {
		super(context, 728, 696);
	}

	private View crtFuncView() {
		ImageButtonEx btnCancelPay = new ImageButtonEx(getContext(),
				R.drawable.adm_login_commit_up,
				R.drawable.adm_login_commit_down);
		btnCancelPay.setOnClickListener(new CancelPay());
		btnCancelPay.setText("撤销");
		btnCancelPay.setTextColor(Color.BLACK);
		btnCancelPay.setTextSize(FontSizeMgr.comSize);

		ImageButtonEx btnBack = new ImageButtonEx(getContext(),
				R.drawable.adm_login_cancel_up,
				R.drawable.adm_login_cancel_down);
		btnBack.setOnClickListener(new Back());
		btnBack.setText("返回");
		btnBack.setTextColor(Color.BLACK);
		btnBack.setTextSize(FontSizeMgr.comSize);

		AbsoluteLayoutEx funcContaner = new AbsoluteLayoutEx();
		funcContaner.addGlue(25);
		funcContaner.add(btnCancelPay, 185);
		funcContaner.addGlue(230);
		funcContaner.add(btnBack, 380);
		funcContaner.addGlue(410);
		LinearLayout funcView = new LinearLayout(getContext());
		funcContaner.doLayout(funcView);

		// the same layout helper is reused to wrap the button row vertically
		funcContaner.setOrientation(LinearLayout.VERTICAL);
		funcContaner.addGlue(20);
		funcContaner.add(funcView, 95);
		funcContaner.addGlue(115);
		LinearLayout TopView = new LinearLayout(getContext());
		funcContaner.doLayout(TopView);

		return TopView;
	}

	private View crtTitleView() {
		tvTips = new TextViewEx(getContext());
		tvTips.setGravity(Gravity.CENTER);
		tvTips.setTextSize(30f);
		tvTips.setTextColor(Color.BLACK);
		return tvTips;
	}

	private View crtZffsView() {
		tvJinE = new TextViewEx(getContext());
		tvJinE.setTextColor(Color.RED);
		tvJinE.setTextSize(35f);
		tvJinE.setGravity(Gravity.CENTER);

		imgQR = new ImageView(getContext());
		imgQR.setScaleType(ScaleType.CENTER_INSIDE);

		GridBagLayout container = new GridBagLayout();
		container.setOrientation(LinearLayout.VERTICAL);
		container.add(imgQR, 8);
		container.add(tvJinE, 2);
		LinearLayout containerView = new LinearLayout(getContext());
		container.doLayout(containerView);

		return containerView;
	}

	/**
	 * The result is stored before the message is sent because the handler's exception ends
	 * Looper.loop in showDialog, which then returns dialogResult. Without an mHandler, that is
	 * when showDialog was never called, this only dismisses.
	 */
	private void endDialog(int result) {
		dismiss();
		setDialogResult(result);
		if (mHandler != null) {
			Message m = mHandler.obtainMessage();
			mHandler.sendMessage(m);
		}
	}

	/**
	 * The background step does nothing; the work is in onPostExecute, which runs on the main
	 * thread and may touch views. It passes payQRCode and the chosen logo to QRImgMaker for a
	 * 512x512 bitmap, and it formats payAmount as currency in the default locale, e.g. 12.5 in a
	 * US locale becomes $12.50.
	 */
	private void reflash() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				int logoImgId;
				// contains rather than startsWith, so the marker may sit anywhere in the payload;
				// a null payQRCode throws here.
				if (payQRCode.contains("weixin:")) {
					tvTips.setText("微信扫一扫，进行付款");
					logoImgId = R.drawable.wxlogo;
				} else {
					tvTips.setText("支付宝扫一扫，进行付款");
					logoImgId = R.drawable.zfb;
				}
				Bitmap qrbmap = QRImgMaker.makeImg(payQRCode, 512, 512,
						BitmapFactory.decodeResource(
								getContext().getResources(), logoImgId));
				imgQR.setImageBitmap(qrbmap);
				tvJinE.setText(NumberFormat.getCurrencyInstance().format(
						payAmount));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	private void setDialogResult(int dialogResult) {
		this.dialogResult = dialogResult;
	}

	@Override
	public View crtContentView() {
		AbsoluteLayoutEx container = new AbsoluteLayoutEx();
		container.setOrientation(LinearLayout.VERTICAL);
		View title = crtTitleView();
		container.add(title, 55);
		container.addGlue(70);
		View zffsView = crtZffsView();
		container.add(zffsView, 325);
		container.add(crtFuncView(), 420);
		container.addGlue(420);
		LinearLayout subView = new LinearLayout(getContext());
		subView.setBackgroundResource(R.drawable.adm_login_bg);
		container.doLayout(subView);
		// Rebuilding the content must not leave two pollers running, so any previous monitor is
		// interrupted first; onStart then finds a non-null monitor and does not start another.
		if (monitor != null) {
			monitor.interrupt();
		}
		monitor = new BillMonitor();
		monitor.start();
		return subView;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (monitor != null) {
			monitor.interrupt();
			monitor = null;
		}
	}

	public String getBillId() {
		return billId;
	}

	public SelfBillDlg getBillMgrDlg() {
		return billMgrDlg;
	}

	public Double getPayAmount() {
		return payAmount;
	}

	public String getPayQRCode() {
		return payQRCode;
	}

	static {
		zfTypeToShow.add("FX");
		zfTypeToShow.add("MF");
		zfTypeToShow.add("PD");
		zfTypeToShow.add("ZFB");
		zfTypeToShow.add("WXZF");
	}

	@Override
	protected void onStart() {
		super.onStart();
		reflash();
		// A monitor cleared by an earlier dismiss is recreated when the dialog is shown again.
		if (monitor == null) {
			monitor = new BillMonitor();
			monitor.start();
		}
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public void setBillMgrDlg(SelfBillDlg billMgrDlg) {
		this.billMgrDlg = billMgrDlg;
	}

	public void setPayAmount(Double payAmount) {
		this.payAmount = payAmount;
	}

	public void setPayQRCode(String payQRCode) {
		this.payQRCode = payQRCode;
	}

	public int showDialog() {
		// a nested message loop blocks here until endDialog posts a message that breaks it
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The exception unwinds out of Looper.loop below, which returns no other way; any
				// other RuntimeException raised during the loop ends it the same way.
				throw new RuntimeException();
			}
		};
		// show returns at once; the blocking comes from the loop that follows, which keeps
		// dispatching events while showDialog waits.
		super.show();
		try {
			Looper.loop();
		} catch (RuntimeException e2) {
		}
		return dialogResult;
	}

	/**
	 * Closes this dialog and the owning bill dialog and returns 0 to showDialog without contacting
	 * the server.
	 */
	private class Back extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			dismiss();
			billMgrDlg.dismiss();
			endDialog(0);
		}

	}

	/**
	 * Checks whether the bill has been closed on the server; the sleep comes before each check, so
	 * the first request goes out half a second after start.
	 */
	private class BillMonitor extends Thread {

		@Override
		public void run() {
			// An interrupt is logged and ends polling.
			while (true) {
				try {
					while (true) {
						sleep(500);
						if (runInner())
							return;
					}
				} catch (InterruptedException e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					return;
				}
			}
		}

		// Returns true once the close task is queued, which ends polling.
		private boolean runInner() {
			// While the dialog is hidden no request is sent, but polling goes on, so a later show
			// resumes checking on the same thread.
			if (!QRCodeShowDlg.this.isShowing())
				return false;
			JSONObjectEx req = getJsonObject("CheckPay");
			req.put("BillID", billId);
			WSResponse resp = sendMsg(req);
			// Only a successful response with code 1 and HasClosed true (a missing HasClosed
			// counts as false) ends polling; failed requests and other codes just wait for the
			// next round.
			if (resp != null && resp.isSuccess()) {
				BaseResponse entity = resp.getBaseResponse();
				int code = entity.getCode();
				if (code == 1) {
					boolean hasClosed = JsonUtils.getBooleanOrDefault(entity,
							"HasClosed", false);
					if (hasClosed) {
						// The dismissals run in onPostExecute instead of on this polling thread,
						// and endDialog(1) makes showDialog return 1.
						new AsyncTask<String, String, String>() {
							@Override
							protected String doInBackground(String... params) {
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								dismiss();
								billMgrDlg.dismiss();
								endDialog(1);
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
						return true;
					}
				}
			}
			return false;
		}

	}

	private class CancelPay extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			// Nothing is sent unless the user confirms.
			if (!showComfirmDlg("您确定要撤销支付吗？")) {
				return;
			}

			// On failure the message shown is the server's detail for a code other than 1. It is
			// the default netError text when there is no successful response or the request threw.
			new AsyncTask<String, String, String>() {
				String errorInfo = "";
				Boolean opSuss = false;

				@Override
				protected String doInBackground(String... params) {
					try {
						JSONObjectEx req = getJsonObject("WCUndoPay");
						req.put("BillID", billId);
						WSResponse resp = sendMsg(req);
						if (resp != null && resp.isSuccess()) {
							BaseResponse entity = resp.getBaseResponse();
							int code = entity.getCode();
							if (code != 1) {
								errorInfo = entity.getDetail();
							} else {
								opSuss = true;
							}
						} else {
							errorInfo = TextKeyResource.keyToDefVal
									.get("netError");
						}
					} catch (Exception e) {
						LogUtils.e(StackTraceToString.getExceptionTrace(e));
						errorInfo = TextKeyResource.keyToDefVal
								.get("netError");
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					if (!opSuss) {
						showMsgDlg(errorInfo);
					} else {
						// On success the bill dialog stays open and is refreshed, unlike Back,
						// which closes it; showDialog then returns 0.
						dismiss();
						billMgrDlg.refalsh();
						endDialog(0);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}
}
