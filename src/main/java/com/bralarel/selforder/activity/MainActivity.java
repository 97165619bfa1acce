/*
 * Runs the self-order kiosk's main screen. onCreate builds the layout in code: an admin button,
 * the table number, the welcome text, a card input field, and either a paged ad slideshow or an
 * embedded video popup. NFC tag intents are turned into 10-digit card ids and passed, through
 * CardNotifyTask, to whichever StringCallback is current, which is either the card listener or the
 * bill dialog. While the activity is resumed, a RefTime thread ticks once a second: every 10 ticks
 * it starts a data sync and an upgrade check, and it turns ad pages at a configured interval.
 * Shared flags and caches are each guarded by their own lock object, because the timer thread and
 * the UI thread both read them.
 */
package com.bralarel.selforder.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.config.PropertyConfigurator;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.image.BitmapDecoder;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.FrameLayoutEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.storage.FileUtils;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.lib.storage.ZipUtils;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.admin.ExitLoginDialog;
import com.bralarel.selforder.food_adp.FoodAdp;
import com.bralarel.selforder.movie.MovieDlg;
import com.bralarel.selforder.sys.AdmLoginDlg;
import com.bralarel.selforder.sys.ExitAppDlg;
import com.bralarel.selforder.tbl.KaiTaiDlg;
import com.bralarel.selforder.theme.UiScale;
import com.bralarel.selforder.video.VideoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityBase {
	/**
	 * Checks the server for a newer base-data version and starts a download when one is offered.
	 * The activity's upgrading flag keeps two checks from running at once.
	 */
	private class UpgTack extends AsyncTask<String, String, String> {
		private Boolean needUpg = null;
		private String url = null;
		private Integer upgAll = null;

		/**
		 * Reads the stored data version from the local QuanJuCanShu table. A null cursor or any
		 * exception gives "", which is still sent to the server as the current version.
		 */
		private String getCurVer() {
			String sql = "";
			sql += "SELECT DateVal\n";
			sql += "FROM QuanJuCanShu\n";
			sql += "WHERE Name = 'BaseDataVer'\n";

			String curVer = "";
			try {
				SpringEx.CursorEx cursor = prefs.executeSqlRetObj(sql);

				if (cursor == null) {
					curVer = "";
				}
				else {
					curVer = cursor.getString(0);
				}
			}
			catch (Exception e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
				curVer = "";
			}

			return curVer;
		}

		/**
		 * Runs off the UI thread. It sends the CXJCSJZXBB request only when onPreExecute claimed
		 * the upgrading flag and the SQL_KEY_DEBUG setting is false. When that setting is missing
		 * it defaults to "true", so no request is sent.
		 */
		@Override
		protected String doInBackground(String... params) {
			if ((needUpg == true) && (!Boolean.valueOf(prefs.getAppCfgPara("SQL_KEY_DEBUG", "true")))) {

				JSONObjectEx req = prefs.getJsonObject("CXJCSJZXBB");

				req.put("CurVer", getCurVer());

				WSResponse wsRes = prefs.sendMsg(req);

				if ((wsRes != null) && (wsRes.isSuccess())) {
					BaseResponse res = wsRes.getBaseResponse();

					// Any non-zero code is taken as "upgrade available". The Ver field becomes the
					// download url, and UpgAll is passed on to upgData.
					if (res.getCode() != 0) {
						url = res.getString("Ver");
						upgAll = res.getInt("UpgAll");
					}
				}
			}

			return null;
		}

		/**
		 * When there is no url, the flag is released only if this task set it, so a check that was
		 * skipped cannot clear a running upgrade. When a url is present the flag stays set while
		 * DataDownloadTask runs.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (url == null) {
				if (needUpg) {
					setUpgrading(MainActivity.this, false);
				}
			}
			else {
				upgData(url, upgAll);
			}
		}

		/**
		 * Runs on the UI thread before doInBackground. It claims the upgrading flag, or marks this
		 * task as a no-op if another task already holds it.
		 */
		@Override
		protected void onPreExecute() {
			if (isUpgrading()) {
				needUpg = false;
			}
			else {
				setUpgrading(MainActivity.this, true);
				needUpg = true;
			}
		}
	}

	class KaiTai extends OnClickListenerEx {
		/**
		 * Returns true when a bill on the server has this TblID, false when the server answered
		 * with code 1 but no bill matched, and null when the network failed, any other code came
		 * back, or an exception was thrown.
		 */
		private Boolean used(String tblId) {
			try {
				JSONObjectEx req = prefs.getJsonObject("CXWJZD");

				req.put("TblID", tblId);

				WSResponse wsRes = prefs.sendMsg(req);

				if ((wsRes != null) && (wsRes.isSuccess())) {
					BaseResponse res = wsRes.getBaseResponse();

					if (res.getCode() == 1) {
						JSONArray atArr = res.getJSONArray("Bills");

						for (int i = 0; i < atArr.length(); ++i) {
							JSONObject at = atArr.getJSONObject(i);

							String id = at.getString("TblID");

							if (id.equals(tblId)) {
								return true;
							}
						}

						return false;
					}
				}
			}
			catch (Exception e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
			}
			return null;
		}

		/**
		 * Created on the first click and reused afterwards, so it keeps whatever state it had from
		 * earlier clicks.
		 */
		private KaiTaiDlg kaiTaiDlg = null;

		@Override
		public void onClickEx(View v) {
			if (kaiTaiDlg == null) {
				kaiTaiDlg = new KaiTaiDlg(MainActivity.this);
				kaiTaiDlg.setMainActivity(MainActivity.this);
			}

			// The table id comes from app config and falls back to "101" when none is set.
			String tblId = prefs.getAppCfgPara("CUR_TBL_ID", "101");

			Boolean isUsed = used(tblId);

			// null means the server could not be asked, so a network-failure message is shown. The
			// dialog opens only when no bill exists yet for the table; when the table already has
			// a bill, nothing happens.
			if (isUsed == null) {
				showMessageDlg("网络连接失败！");
			}
			else if (!isUsed) {
				kaiTaiDlg.setIsDaTai(isUsed);
				kaiTaiDlg.setTblID(tblId);

				if (isUsed) {
					kaiTaiDlg.setTblName("搭台");
				} else {
					kaiTaiDlg.setTblName("开台");
				}

				kaiTaiDlg.show();
			}
		}
	}

	/**
	 * Ad image view that decodes its file only once it knows its own size. This keeps large
	 * pictures from being decoded at full resolution.
	 */
	private class FoodImgView extends ImageView {
		public FoodImgView(Context context, String imgFileFullPath) {
			super(context);

			imgPath = imgFileFullPath;

			setScaleType(ScaleType.CENTER_CROP);
		}

		/**
		 * Decodes a bitmap sampled down to about w×h. When decoding yields null, for example
		 * because the file is unreadable, it shows the built-in default ad, picking the YunShiDai
		 * variant when that mode is on.
		 */
		private void upgImg(int w, int h) {
			Bitmap bm = BitmapDecoder.decodeSampledBitmapFromFile(imgPath, w, h);

			if (bm != null) {
				setImageBitmap(bm);
			}
			else {
				if (SpringEx.isYunShiDai()) {
					setImageResource(R.drawable.mainframe_def_ad_ysd);
				}
				else {
					setImageResource(R.drawable.mainframe_def_ad);
				}
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			// Decodes again only on a real size change with a non-zero width. A zero-width layout
			// pass would otherwise decode for nothing.
			if (((w != oldw) || (h != oldh)) && (w != 0)) {
				upgImg(w, h);
			}
		}

		private String imgPath;
	}

	/**
	 * Pages come from the image files in the advertisement/pic folder, sorted by their ad number.
	 * The views are built once in the constructor and reused by instantiateItem.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views = new Vector<View>();

		/**
		 * Index 1 is removed before index 0, so that it still refers to the original second image.
		 * Example: with [ad_1, ad_2, ad_3] and both flags on, ad_2 is dropped, ad_1 becomes the
		 * screen background, and only ad_3 is left as a page.
		 */
		public ViewPagerAdapter() {
			List<String> imgList = getImgNames();

			if ((imgList.size() > 1)
					&& (getBooleanInMem(GlobalParams.SefSecondAdAsBgKey, false))) {
				imgList.remove(1);
			}

			if ((!imgList.isEmpty())
					&& (getBooleanInMem(GlobalParams.SefFristAdAsBgKey, false))) {
				Bitmap bm = BitmapFactory.decodeFile(imgList.get(0));
				// When the first-ad flag is off, or there are no images, the built-in background
				// is used instead.
				rootLayout.setBackgroundDrawable(new BitmapDrawable(bm));
				imgList.remove(0);
			}
			else {
				if (SpringEx.isYunShiDai()) {
					rootLayout.setBackgroundResource(R.drawable.mainframe_main_ysd);
				}
				else {
					rootLayout.setBackgroundResource(R.drawable.mainframe_main);
				}
			}

			for (String imgPath : imgList) {
				views.add(new FoodImgView(MainActivity.this, imgPath));
			}

			// The pager always gets at least one page; when no usable image is left, that page
			// shows the default ad.
			if (views.isEmpty()) {
				ImageView img = new ImageView(MainActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (SpringEx.isYunShiDai()) {
					img.setImageResource(R.drawable.mainframe_def_ad_ysd);
				}
				else {
					img.setImageResource(R.drawable.mainframe_def_ad);
				}
				views.add(img);
			}
		}

		/**
		 * Orders paths by their ad number, so ad_2 comes before ad_10, which a plain string sort
		 * would reverse. Names with no number count as 0 and sort first.
		 */
		class ComparatorUser implements Comparator {
			@Override
			public int compare(Object arg0, Object arg1) {
				String p0 = (String) arg0;

				String p1 = (String) arg1;

				return ViewPagerAdapter.this.cvtToInt(p0) - ViewPagerAdapter.this.cvtToInt(p1);
			}
		}

		// Number between "pic/ad_" and the extension, 0 when the name has neither
		private int cvtToInt(String pic_x_sFn) {
			pic_x_sFn = pic_x_sFn.toLowerCase();
			String x = "pic/ad_";

			int startIdx = pic_x_sFn.lastIndexOf(x);

			int endIdx = pic_x_sFn.lastIndexOf(".");

			if ((startIdx == -1) || (endIdx == -1)) {
				return 0;
			}

			// Example: "/sd/pic/AD_12.JPG" is lowercased to "/sd/pic/ad_12.jpg", and the text
			// between "pic/ad_" and the last "." is "12", so it returns 12. "ad_x.png" returns 0
			// through the NumberFormatException branch.
			String strAd = pic_x_sFn.substring(startIdx + x.length(), endIdx);

			try {
				return Integer.valueOf(strAd).intValue();
			}
			catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * Lists regular files whose lowercased name ends in one of FoodAdp.imgFmts. Subfolders are
		 * skipped, and the list is empty when the folder does not exist.
		 */
		public List<String> getImgNames() {
			List<String> imgList = new Vector<String>();

			String path = String.format("%s/autobill/advertisement/pic/", StoragePath.getRootPath());

			File dir = new File(path);

			if (dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					if (file.isFile()) {
						// The extension match ignores case; the path is stored as it is.
						String imgName = file.getAbsolutePath();

						Boolean valid = false;

						for (String imgFmt : FoodAdp.imgFmts) {
							if (imgName.toLowerCase().endsWith(imgFmt)) {
								valid = true;
								break;
							}
						}

						if (valid) {
							imgList.add(imgName);
						}
					}
				}
			}

			Collections.sort(imgList, new ComparatorUser());

			return imgList;
		}

		@Override
		public int getCount() {
			return this.views.size();
		}

		/**
		 * instantiateItem returns the page view itself, so identity is the right test.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = (View) this.views.get(position);
			container.addView(view);

			return view;
		}

		/**
		 * Only detaches the view; it stays in the list and is added back when the page comes into
		 * view again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Opens the video dialog, or shows a message when there are no video files. Before showing the
	 * dialog it stops the RefTime ticks by clearing needReflash.
	 */
	public class ShiPing extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			MovieDlg movieDlg = new MovieDlg(MainActivity.this);

			if (!movieDlg.initVideoInfo())
				showMessageDlg("无视频文件，请服务员上传视频信息！谢谢");
			else {
				setNeedReflash(false);

				movieDlg.show();
			}
		}
	}

	private class ShowAdmLogin extends OnClickListenerEx {
		@Override
		public void onClickEx(View arg0) {
			new AdmLoginDlg(MainActivity.this).show();
		}
	}

	private class Quit extends OnClickListenerEx {
		@Override
		public void onClickEx(View arg0) {
			new ExitAppDlg(MainActivity.this).show();
		}
	}

	class ShowBill extends OnClickListenerEx {
		private String billId;

		public ShowBill(String billId) {
			this.billId = billId;
		}

		@Override
		public void onClickEx(View v) {
			showBillViwe(this.billId);
		}
	}

	public static interface DownloadProgressListener {
		public abstract void onDownloadSize(int size);
	}

	/**
	 * Returns the activity most recently created, which is set in onCreate under instanceLock. It
	 * is null before the first onCreate.
	 */
	public static MainActivity getInstance() {
		synchronized (instanceLock) {
			return instance;
		}
	}

	/**
	 * The card id comes from the tag's EXTRA_ID bytes. Ids shorter than 4 bytes are padded with
	 * trailing zero bytes, so a 2-byte id AB CD is read as AB CD 00 00.
	 */
	private void handleNfcIntent(Intent intent) {
		byte[] idBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (idBytes != null) {
			if (idBytes.length < 4) {
				byte[] newIdBytes = new byte[4];
				System.arraycopy(idBytes, 0, newIdBytes, 0, idBytes.length);
				idBytes = newIdBytes;
			}

			// first four id bytes in reverse order, written as a 10-digit decimal number
			String cardId = String.format("%02x%02x%02x%02x",
					idBytes[3], idBytes[2], idBytes[1], idBytes[0]);
			// Example: the bytes 01 02 03 04 become hex "04030201", which is 67305985, written as
			// "0067305985". The largest value, ffffffff, is 4294967295, which still fits in 10
			// digits.
			cardId = String.format("%010d", Long.valueOf(cardId, 16));

			// The id goes to whichever handler is current when the tag is read. If no handler is
			// set, the read is dropped.
			StringCallback handler = getCurrentHandler();

			if (handler != null) {
				new CardNotifyTask(this, handler, cardId).execute(new String[]{""});
			}
		}
	}

	/**
	 * Static so that inner tasks can reach the flag of a given activity. It writes under that
	 * activity's upgradingLock.
	 */
	static void setUpgrading(MainActivity activity, Boolean upgrading) {
		synchronized (activity.upgradingLock) {
			activity.upgrading = upgrading;
		}
	}

	// Shows the bill of the current table that belongs to the card, opening the table first if needed
	static void openBillByCard(MainActivity activity, String cardId) throws JSONException {
		// Makes blocking network calls and shows dialogs, and does nothing when the card id is
		// blank. If the first CXWJZD query fails on the network, nothing is shown at all.
		if (!isBlank(cardId)) {
			String tblId = activity.prefs.getAppCfgPara("CUR_TBL_ID", "101");
			JSONObjectEx req = activity.prefs.getJsonObject("CXWJZD");
			req.put("TblID", tblId);
			WSResponse wsRes = activity.prefs.sendMsg(req);
			if ((wsRes != null) && (wsRes.isSuccess())) {
				BaseResponse res = wsRes.getBaseResponse();
				// Only code 1 counts as success; for any other code the server's detail text is
				// shown.
				if (res.getCode() != 1) {
					activity.showMessageDlg(res.getDetail());
				}
				else {
					JSONArray bills = res.getJSONArray("Bills");
					// With no bills, a new one is requested through KT only when
					// AutoKaiTaiInSelfKey is on; otherwise the card read is silently ignored.
					if (bills.length() == 0) {
						if (activity.getBooleanInMem(GlobalParams.AutoKaiTaiInSelfKey, Boolean.valueOf(false))) {
							JSONObjectEx ktReq = activity.prefs.getJsonObject("KT");
							ktReq.put("TblID", tblId);
							ktReq.put("FoodCardId", "");
							ktReq.put("PeopleNum", null);
							ktReq.put("Auto", true);
							ktReq.put("CardId", cardId);
							WSResponse ktRes = activity.prefs.sendMsg(ktReq);
							if ((ktRes != null) && (ktRes.isSuccess())) {
								BaseResponse ktBase = ktRes.getBaseResponse();
								if (ktBase.getCode() != 1) {
									activity.showMessageDlg(ktBase.getDetail());
								}
								else {
									activity.showBillViwe(ktBase.getString("BillID"));
								}
							}
							else {
								activity.showMessageDlg("网络连接失败!");
							}
						}
					}
					else {
						// lastBillId and piCiNum end up holding values from the last bill in the
						// array, while cardBillId holds the last bill whose table and CardId both
						// match.
						Integer piCiNum = null;
						String lastBillId = null;
						String cardBillId = null;
						for (int i = 0; i < bills.length(); ++i) {
							JSONObject bill = bills.getJSONObject(i);
							lastBillId = bill.getString("BillID");
							piCiNum = bill.getInt("PiCiNum");
							if (bill.getString("TblID").equals(tblId) && cardId.equals(bill.getString("CardId"))) {
								cardBillId = bill.getString("BillID");
							}
						}
						// Order of choice: first the card's own bill, then the last bill if its
						// PiCiNum is 0, and otherwise a new KT request with CleanFirst set.
						// Example: bills [{A, card X, PiCiNum 2}, {B, card Y, PiCiNum 0}] read
						// with card X show A; read with card Z they show B; if B had PiCiNum 1, a
						// new bill is requested.
						if (!isBlank(cardBillId)) {
							activity.showBillViwe(cardBillId);
						}
						else if (!isBlank(lastBillId) && piCiNum.intValue() == 0) {
							activity.showBillViwe(lastBillId);
						}
						else {
							JSONObjectEx ktReq = activity.prefs.getJsonObject("KT");
							ktReq.put("TblID", tblId);
							ktReq.put("FoodCardId", "");
							ktReq.put("PeopleNum", null);
							ktReq.put("Auto", true);
							ktReq.put("CleanFirst", true);
							ktReq.put("CardId", cardId);
							WSResponse ktRes = activity.prefs.sendMsg(ktReq);
							if ((ktRes != null) && (ktRes.isSuccess())) {
								BaseResponse ktBase = ktRes.getBaseResponse();
								if (ktBase.getCode() != 1) {
									activity.showMessageDlg(ktBase.getDetail());
								}
								else {
									activity.showBillViwe(ktBase.getString("BillID"));
								}
							}
							else {
								activity.showMessageDlg("网络连接失败!");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Process-wide JSON kept on the class. Both the setter and the getter synchronize on
	 * MainActivity.class.
	 */
	public static synchronized void setCachedJson(JSONObject curJson) {
		cachedJson = curJson;
	}

	public static synchronized JSONObject getCachedJson() {
		return cachedJson;
	}

	private void setRunning(Boolean running) {
		synchronized (runningLock) {
			this.running = running;
		}
	}

	/**
	 * Whitespace-only strings count as blank too.
	 */
	static Boolean isBlank(String s) {
		return s == null || s.trim().equals("");
	}

	final Boolean isUpgrading() {
		synchronized (this.upgradingLock) {
			return this.upgrading;
		}
	}

	public static interface CardIdReciver {
		public abstract void push(String cardId);
	}

	/**
	 * The handler receives card ids from handleNfcIntent. It is swapped between the bill dialog
	 * and a CardReadListener as the screen changes.
	 */
	public final void setCurrentHandler(StringCallback handler) {
		synchronized (this.currentHandlerLock) {
			this.currentHandler = handler;
		}
	}

	private StringCallback getCurrentHandler() {
		synchronized (this.currentHandlerLock) {
			return this.currentHandler;
		}
	}

	/**
	 * Checks MemoryCache first and falls back to GlobalParams on a miss. Because the result is
	 * cached afterwards, this method does not read GlobalParams again for that key until the cache
	 * entry is gone.
	 */
	public final Boolean getBooleanInMem(String key, Boolean defaultValue) {
		Boolean result = MemoryCache.getInstance().getBooleanOrDefault(key, (Boolean) null);

		if (result == null) {
			result = GlobalParams.getInstance(this).getBooleanOrDefault(key, defaultValue);

			MemoryCache.getInstance().putBoolean(key, result);
		}

		return result;
	}

	/**
	 * Same cache-then-GlobalParams lookup as getBooleanInMem. A null from the cache counts as a
	 * miss.
	 */
	public final String getStringSetting(String key, String defaultValue) {
		String result = MemoryCache.getInstance().getString(key);

		if (result == null) {
			result = GlobalParams.getInstance(this).getStringOrDefault(key, defaultValue);

			MemoryCache.getInstance().putString(key, result);
		}

		return result;
	}

	/**
	 * Creates the bill dialog on first use. Its show and dismiss listeners are attached only if
	 * the video popup loaded at that moment; later calls reuse the dialog as it is.
	 */
	public final void showBillViwe(String pickUpBillId) {
		if (billDialog == null) {
			billDialog = new OrderBillDialog(this);
			billDialog.setMainActivity(this);

			if (adPopupShown) {
				billDialog.setOnShowListener(new DialogShowListener(this));
				billDialog.setOnDismissListener(new MainDismissListener(this));
			}
		}

		// When the bill changes and DianCaiTongYiXiaDanKey is on, the stored CUR_BILL_NAME is
		// removed before the new id is written.
		String oldBillID = prefs.getAppCfgPara("CUR_BILL_NAME", "");
		if ((oldBillID == null || oldBillID.equals("") || !oldBillID.equals(pickUpBillId))
				&& billDialog.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, Boolean.valueOf(false))) {
			prefs.removeAppCfgPara("CUR_BILL_NAME");
		}

		prefs.setAppCfgPara("CUR_BILL_NAME", pickUpBillId);
		billDialog.setBillId(pickUpBillId);

		// From here on, card reads go to the bill dialog, until refreshMain or onStart installs a
		// CardReadListener again.
		setCurrentHandler(billDialog);
		billDialog.show();
	}

	public final void refreshMain() {
		this.setCurrentHandler(new CardReadListener(this));
	}

	/**
	 * Each call starts a new MainLoadTask. Calls are not deduplicated, so RefTime and onResume can
	 * overlap.
	 */
	public final void startDataSync() {
		MainLoadTask task = new MainLoadTask(this);
		task.execute(new String[]{""});
	}

	public final Boolean getNeedReflash() {
		synchronized (needReflashLock) {
			return this.needReflash;
		}
	}

	public final void setNeedReflash(Boolean needReflash) {
		synchronized (needReflashLock) {
			this.needReflash = needReflash;
		}
	}

	/**
	 * Called from UpgTack when the server offers a url; the upgrading flag stays set while the
	 * download runs.
	 */
	protected final void upgData(String url, Integer upgAll) {
		DataDownloadTask task = new DataDownloadTask(this, url, upgAll);
		task.execute(new String[]{""});
	}

	private static MainActivity instance = null;
	/**
	 * True when the video popup loaded its videos in onCreate. It decides which ad view is built,
	 * whether bill dialog listeners are attached, and whether onDestroy releases the popup.
	 */
	private boolean adPopupShown;

	private static Object instanceLock = new Object();

	private static JSONObject cachedJson = new JSONObject();

	/**
	 * Static and shared by every view built later. It is set to black in onCreate when
	 * ShuangZiXingDingZhiKey is on, and views built before that keep the old color.
	 */
	public static int themeColor = Color.rgb(211, 168, 9);

	private OrderBillDialog billDialog;
	EditTextEx searchField;

	TextView welcomeText;

	TextView tableNumView;

	LinearLayout billListLayout;

	TextView tableButton;

	LinearLayout rootLayout;

	ViewPager adPager;

	SpringEx prefs;

	VideoDialog adPopup;
	View adPopupView;

	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	private IntentFilter[] nfcFilters;
	private String[][] nfcTechLists;
	private StringCallback currentHandler;
	private Object currentHandlerLock = new Object();
	/**
	 * Ad page interval in seconds; null means it is read again from GlobalParams on the next call.
	 */
	private Integer adStopTimeCache = null;

	private Object adStopLock = new Object();

	private Boolean running = Boolean.valueOf(false);

	/**
	 * Only the thread stored here keeps looping. Replacing it in onResume makes any older RefTime
	 * stop after its current tick.
	 */
	private volatile RefTime refTime = null;

	private Object runningLock = new Object();

	/**
	 * Set through UpgTack and setUpgrading; read through isUpgrading.
	 */
	Boolean upgrading = Boolean.valueOf(false);

	Object upgradingLock = new Object();

	/**
	 * Starts true. ShiPing sets it false while a movie plays, which pauses RefTime's counters.
	 */
	private Boolean needReflash = Boolean.valueOf(true);

	private Object needReflashLock = new Object();
	Timer refreshTimer;

	public final void clearAdStopCache() {
		synchronized (this.adStopLock) {
			this.adStopTimeCache = null;
		}
	}

	/**
	 * Defaults to 60 seconds when the setting is absent. The value is cached until
	 * clearAdStopCache runs.
	 */
	public final Integer getTimerForAdImg() {
		synchronized (this.adStopLock) {
			if (this.adStopTimeCache == null) {
				this.adStopTimeCache = GlobalParams.getInstance(this).getIntegerOrDefault("adStopTime", Integer.valueOf(60));
			}

			return this.adStopTimeCache;
		}
	}

	public final Boolean getIsRunning() {
		synchronized (this.runningLock) {
			return this.running;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Storage paths are set before anything below reads them; onResume checks the database at
		// this path.
		StoragePath.setRootPath(Environment.getExternalStorageDirectory() + "/lmn_auto");
		StoragePath.setDbPath(StoragePath.getRootPath() + "/lemontree.db");
		synchronized (MainActivity.instanceLock) {
			MainActivity.instance = this;
		}

		this.prefs = SpringEx.getInstance(this);

		UiScale.applyScale(this);

		// -16777216 is opaque black.
		if (getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false).booleanValue())
			themeColor = -16777216;

		PropertyConfigurator.getConfigurator(this).configure();

		this.rootLayout = new LinearLayout(this);
		if (SpringEx.isYunShiDai()) {
			this.rootLayout.setBackgroundResource(R.drawable.mainframe_main_ysd);
		}
		else {
			this.rootLayout.setBackgroundResource(R.drawable.mainframe_main);
		}

		AbsoluteLayoutEx rowA = new AbsoluteLayoutEx();
		rowA.setOrientation(0);

		{
			this.tableButton = new TextViewEx(this);
			SpringEx.setAttr(this.tableButton, UiScale.uiSize3, themeColor, 81);

			this.tableButton.setOnClickListener(new AdminLoginClickListener(this));
		}

		{
			this.tableNumView = new TextViewEx(this);
			int recommFontSize = UiScale.uiSize3 + 20;
			// Uses uiSize3 + 20 when the setting is missing. A zero or negative stored size is
			// replaced by that same value, and the replacement is written back to the cache.
			Integer loadedFontSize = MemoryCache.getInstance().getIntegerOrLoad(GlobalParams.MainActivityTableFontSizeKey, Integer.valueOf(recommFontSize), this);

			if ((loadedFontSize == null) || (loadedFontSize.intValue() <= 0)) {
				loadedFontSize = recommFontSize;

				MemoryCache.getInstance().put(GlobalParams.MainActivityTableFontSizeKey, (Object) Integer.valueOf(recommFontSize));
			}

			SpringEx.setAttr(this.tableNumView, loadedFontSize.intValue(), themeColor, 17);

			this.tableNumView.setText("101");

			this.tableNumView.setOnClickListener(new OpenTableClickListener(this));
		}

		{
			this.welcomeText = new TextViewEx(this);
			SpringEx.setAttr(this.welcomeText, UiScale.uiSize4, themeColor, 17);

			// An empty welcome setting falls back to built-in text that depends on YunShiDai mode.
			String msg = getStringSetting(GlobalParams.MainActivityWelcomeKey, "");
			if (!msg.equals("")) {
				this.welcomeText.setText(msg);
			} else if (SpringEx.isYunShiDai()) {
				this.welcomeText.setText("欢迎光临\n示例智能餐厅！");
			} else {
				this.welcomeText.setText("欢迎光临\n请在感应区刷卡用餐！");
			}

			this.welcomeText.setOnClickListener(new ExitLoginClickListener(this));
		}

		{
			this.searchField = new EditTextEx(this);
			// Typed or scanned card input reaches the code through this watcher, not through NFC.
			this.searchField.addTextChangedListener(new CardInputWatcher(this));
		}

		{
			ImageButtonEx searchButton = new ImageButtonEx(this, R.drawable.fs_shiping, R.drawable.fs_shiping_down);
			searchButton.setOnClickListener(new VideoClickListener(this));

			AbsoluteLayoutEx headRow = new AbsoluteLayoutEx();
			headRow.setOrientation(0);
			headRow.addGlue(2);
			headRow.add(searchButton, 8);
			headRow.addGlue(10);

			LinearLayout tmp = new LinearLayout(this);
			headRow.doLayout(tmp);
		}

		AbsoluteLayoutEx headRowB = new AbsoluteLayoutEx();
		headRowB.setOrientation(1);
		headRowB.add(this.tableButton, 65);
		headRowB.addGlue(140);
		headRowB.add(this.tableNumView, 330);
		headRowB.add(this.welcomeText, 460);

		{
			this.billListLayout = new LinearLayout(this);
		}

		AbsoluteLayoutEx billRowGd = new AbsoluteLayoutEx();
		billRowGd.setOrientation(0);
		billRowGd.addGlue(70);
		billRowGd.add(this.billListLayout, 330);
		billRowGd.addGlue(400);
		{
			LinearLayout yuJiLayout = new LinearLayout(this);
			billRowGd.doLayout(yuJiLayout);
			BorderLayout border = new BorderLayout();
			border.add(yuJiLayout, BorderLayout.POSTION.CENTER);
			{
				TextViewEx yJXiaoShouE = new TextViewEx(this);
				TextViewEx yJFuWuFei = new TextViewEx(this);
				SpringEx.setAttr(yJXiaoShouE, UiScale.uiSize4 - 5, themeColor, 81);
				SpringEx.setAttr(yJFuWuFei, UiScale.uiSize4 - 5, themeColor, 49);

				GridLayoutEx yJGrid = new GridLayoutEx(2, 1);
				yJGrid.add(yJXiaoShouE);
				yJGrid.add(yJFuWuFei);

				LinearLayout yJFinalLayout = new LinearLayout(this);
				yJGrid.doLayout(yJFinalLayout);

				border.add(yJFinalLayout, BorderLayout.POSTION.SOUTH);
			}

			LinearLayout l2 = new LinearLayout(this);
			border.doLayout(l2);
			headRowB.add(l2, 780);
		}
		{
			headRowB.add(this.searchField, 800);

			LinearLayout l1 = new LinearLayout(this);
			headRowB.doLayout(l1);
			rowA.add(l1, 400);
		}

		{
			// The adapter constructor may replace rootLayout's background, so rootLayout must
			// exist before this point.
			this.adPager = new ViewPager(this);
			ViewPagerAdapter adapter = new ViewPagerAdapter();
			this.adPager.setAdapter(adapter);
		}

		AbsoluteLayoutEx adMainRow = new AbsoluteLayoutEx();
		adMainRow.setOrientation(1);
		adMainRow.addGlue(10);
		{
			// The embedded video popup takes the ad slot when it has videos; otherwise the image
			// pager is used.
			this.adPopup = new MainContentView(this, this);
			this.adPopupShown = adPopup.loadVideos();

			if (this.adPopupShown) {
				this.adPopupView = this.adPopup.createContentView();
				LinearLayout adContent = new LinearLayout(this);

				adContent.addView(this.adPopupView, -2, -2);

				FrameLayout frameLayout = new FrameLayout(this);

				LinearLayout ll2 = new LinearLayout(this);

				frameLayout.addView(adContent, -2);
				frameLayout.addView(ll2, -2);

				// The transparent overlay ll2 sits above the video content and takes taps; both
				// the overlay click and the popup dismiss get the same adContent.
				ll2.setOnClickListener(new RestoreViewClickListener(this, adContent));

				adPopup.setOnDismissListener(new RestoreViewDismissListener(this, adContent));
				adMainRow.add(frameLayout, 780);
			}
			else {
				adMainRow.add(this.adPager, 780);
			}
		}
		adMainRow.addGlue(800);
		LinearLayout l3 = new LinearLayout(this);
		adMainRow.doLayout(l3);
		adMainRow.setOrientation(0);
		adMainRow.addGlue(10);
		adMainRow.add(l3, 870);
		adMainRow.addGlue(880);
		{
			LinearLayout l5 = new LinearLayout(this);
			adMainRow.doLayout(l5);

			LinearLayout l4 = new LinearLayout(this);
			l4.setBackgroundResource(R.drawable.mainframe_img_boder);
			FrameLayoutEx stack = new FrameLayoutEx();
			stack.add(l5);
			stack.add(l4);

			RelativeLayout adFrame = new RelativeLayout(this);
			stack.doLayout(adFrame);

			adMainRow.setOrientation(1);
			adMainRow.addGlue(10);
			adMainRow.add(adFrame, 800);
		}
		LinearLayout l6 = new LinearLayout(this);
		adMainRow.doLayout(l6);

		// INVISIBLE keeps the ad column's space in the layout, so the other rows do not shift.
		if (getBooleanInMem(GlobalParams.AutoMainHideAdKey, false)) {
			l6.setVisibility(RelativeLayout.INVISIBLE);
		}

		rowA.add(l6, 1280);
		rowA.doLayout(rootLayout);

		setContentView(this.rootLayout, new LinearLayout.LayoutParams(-1, -1));

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// NFC is set up only when the device has an adapter and it is enabled at creation.
		// Otherwise nfcPendingIntent stays null and onResume never turns on foreground dispatch.
		this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if ((this.nfcAdapter != null) && (this.nfcAdapter.isEnabled())) {
			Intent in = getIntent();
			String action = in.getAction();

			// Handles the case where a tag read launched this activity.
			if ("android.nfc.action.TECH_DISCOVERED".equals(action)
					|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
				handleNfcIntent(in);
			}

			// 536870912 is the single-top flag, so later tags arrive through onNewIntent instead
			// of starting a new activity.
			this.nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(536870912), 0);
			IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

			tech.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
			try {
				tech.addDataType("*/*");
			}
			catch (IntentFilter.MalformedMimeTypeException e) {
				Log.e("NFCfail", "runtime Exception");
			}
			this.nfcFilters = new IntentFilter[]{
					tech
			};

			// Foreground dispatch is limited to NfcA tags.
			this.nfcTechLists = new String[][]{{
					NfcA.class.getName()
			}};
		}

		// PollTimerTask runs after 1 second and then every 60 seconds until onDestroy cancels the
		// timer.
		this.refreshTimer = new Timer();
		this.refreshTimer.schedule(new PollTimerTask(this), 1000L, 60000L);

		// The value is copied into MemoryCache, so the check below always sees what GlobalParams
		// held.
		Boolean status = GlobalParams.getInstance(this).getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, Boolean.valueOf(false));

		MemoryCache.getInstance().putBoolean(GlobalParams.BoZiDingZhiKey, status);

		if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, Boolean.valueOf(false)).booleanValue()) {
			MemoryCache.getInstance().putBoolean(GlobalParams.DianCaiTongYiXiaDanKey, Boolean.valueOf(true));
			MemoryCache.getInstance().putBoolean("ShowMgWin", Boolean.valueOf(true));

			// Calling showBillViwe(null) creates billDialog, which is why the requireNonNull after
			// it holds.
			showBillViwe((String) null);
			new ShowAltPanelClickListener(Objects.requireNonNull(this.billDialog)).onClick(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.billDialog != null) {
			this.billDialog.setLoaded(Boolean.valueOf(false));
		}

		// Stops PollTimerTask. RefTime is stopped separately by the running flag in onPause.
		this.refreshTimer.cancel();

		if (this.adPopupShown) {
			this.adPopup.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is Back, which opens the exit-login dialog instead of leaving. Key code 3 is
		// Home, which is consumed.
		switch (keyCode) {
			case 4:
				new ExitLoginDialog(this).show();
				return true;

			case 3:
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		handleNfcIntent(intent);
	}

	@Override
	protected void onPause() {
		// Foreground dispatch is turned off before super.onPause, as Android requires it to be
		// disabled while the activity is still in the foreground.
		if (this.nfcAdapter != null) {
			this.nfcAdapter.disableForegroundDispatch(this);
		}

		super.onPause();

		// Clearing running ends RefTime's loop within about a second.
		setRunning(Boolean.valueOf(false));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs only when onCreate prepared the pending intent and filters.
		if ((this.nfcAdapter != null) && (this.nfcPendingIntent != null) && (this.nfcFilters != null)) {
			this.nfcAdapter.enableForegroundDispatch(this, this.nfcPendingIntent, this.nfcFilters, this.nfcTechLists);
		}

		// no local database yet: unpack it from the bundled data archive
		if (!FileUtils.exists(StoragePath.getDbPath())) {
			FileUtils.delete(CurrApplication.getDownloadPath() + "/lemontree_data.zip");

			FileUtils.copyAsset(this, "lemontree.zip", CurrApplication.getDownloadPath() + "/", "lemontree_data.zip");

			try {
				// The archive is unpacked to the root path with these two entry paths. The
				// temporary zip is deleted again afterwards; if unzipping fails, the error is
				// logged and the zip is left in place.
				List<String> entryList = new LinkedList<String>();
				entryList.add(CurrApplication.getRootPath() + "/" + SpringEx.getInstance(this).getDbName());
				entryList.add(StoragePath.getDbPath());

				ZipUtils.unzip(CurrApplication.getDownloadPath() + "/lemontree_data.zip", StoragePath.getRootPath(), entryList);

				FileUtils.delete(CurrApplication.getDownloadPath() + "/lemontree_data.zip");
			}
			catch (Exception e1) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e1));
			}
		}

		startDataSync();

		// running is set before the new RefTime starts, because its loop exits at once while
		// running is false.
		setRunning(Boolean.valueOf(true));

		refTime = new RefTime();
		refTime.start();
	}

	@Override
	protected void onStart() {
		super.onStart();

		setCurrentHandler(new CardReadListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Relaunches this activity with the clear-top flag whenever the user tries to leave, which
	 * keeps the kiosk screen in front.
	 */
	@Override
	protected void onUserLeaveHint() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(67108864);
		startActivity(intent);

		super.onUserLeaveHint();
	}

	/**
	 * One-second tick loop. The idxForRefBill and idxForAdImg counters advance only while
	 * needReflash is true, so a paused movie freezes both.
	 */
	private class RefTime extends Thread {
		int idxForAdImg = 0;
		int idxForRefBill = 0;

		private void showNextAdImg() {
			new AsyncTask<String, String, String>() {
				int curIdx = 0;

				@Override
				protected String doInBackground(String... arg0) {
					curIdx = adPager.getCurrentItem();
					++curIdx;

					// Wraps to the first page. Example: with 3 pages and item 2 showing, curIdx
					// goes to 3 and becomes 0.
					if (curIdx >= adPager.getAdapter().getCount())
						curIdx = 0;

					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					adPager.setCurrentItem(curIdx);
				}
			}.execute(new String[]{""});
		}

		@Override
		public void run() {
			// Exits when the activity pauses or when onResume installs a newer RefTime.
			while (MainActivity.this.getIsRunning() && (MainActivity.this.refTime == this)) {
				prefs.sleepEx(1000L);

				if (MainActivity.this.getNeedReflash()) {
					++idxForRefBill;
					// Every 10th counted tick, about every 10 seconds, starts a data sync and an
					// upgrade check. A check is skipped while an upgrade is already running.
					if (idxForRefBill == 10) {
						idxForRefBill = 0;

						startDataSync();

						new UpgTack().execute(new String[]{""});
					}
					++idxForAdImg;
					// Turns the page when the counter equals the configured interval. With the
					// default of 60, that is one page a minute.
					if (idxForAdImg == MainActivity.this.getTimerForAdImg().intValue()) {
						idxForAdImg = 0;
						showNextAdImg();
					}
				}
			}
		}
	}
}
