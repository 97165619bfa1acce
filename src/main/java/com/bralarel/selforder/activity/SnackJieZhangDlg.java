/*
 * Shows the checkout dialog for the current self-order bill. The left pane lists the items stored
 * locally in XiaoFeiCaiPing, and the right pane offers WeChat, Alipay, member-card and "other"
 * payment buttons. When the dialog starts, it routes card reads to push and runs two background
 * refreshes for the item list and the totals. Each payment path finds the open bill by billName
 * and sends a JZ or GD request through sendMsg. On success it passes the response to spring.print,
 * clears the local foods and sets the bill's XiaoFeiDanID to NULL. setSelfBillDlg and
 * setDianCaiDlg must be called before the dialog is built or shown, because content creation,
 * onStart and the success paths dereference them.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.selforder.R;
import com.bralarel.selforder.bill.QRCodeShowDlg;
import com.bralarel.selforder.comDlgs.AuthorizeDlg;
import com.bralarel.selforder.comDlgs.BlockTipsDlg;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SnackJieZhangDlg extends DlgBase  implements MainActivity.CardIdReciver {
	/**
	 * Created on the first QR-code payment and reused afterwards; only its bill, code and amount
	 * are reset per payment.
	 */
	private QRCodeShowDlg qrCodeShowDlg;

	/**
	 * Container that upgFoodInfo fills with one row per ordered item on every reflashSum.
	 */
	private LinearLayout xfcpView;
	/**
	 * Shows "共N项，X元" for the local items, or stays blank when their total is zero.
	 */
	private TextViewEx tvBillInfo;
	private TextViewEx tvTaiHao;

	private TextViewEx tvXiaoJiLab;
	private TextViewEx tvXiaoJi;
	private TextViewEx tvFuWuFeiLab;
	private TextViewEx tvFuWuFei;
	private TextViewEx tvZheKouLab;
	private TextViewEx tvZheKou;
	private TextViewEx tvHeJiLab;
	private TextViewEx tvHeJi;

	
	private TextViewEx tvMemberName;
	private TextViewEx tvMemberCard;
	private TextViewEx tvMemberYE;
	private TextViewEx tvMemberJF;
	
	private TextView tvTips;
	
	private TextView tvTitle;	
	private TextView tvPrice;
	private ImageView imgJieSuanFlag;	
	private EditText edInput;	
	
	
	/**
	 * Parent dialog: it supplies the Commit listener and the MainActivity, and gets the card
	 * handler and a refresh back when this dialog stops.
	 */
	private SelfBillDlg selfBillDlg;
	/**
	 * Its reflashSum is called after a successful payment so the food screen shows the cleared
	 * order.
	 */
	private FoodDlg dianCaiDlg;
	/**
	 * Filled by setResponseMsg and setBillId only; doJieZhang and guaDan look the ID up by
	 * billName instead of reading this field.
	 */
	private String billId;
	/**
	 * Payment-method ID found by push for member cards; jiezhangNormal sends it, and dismiss
	 * resets it to an empty string.
	 */
	private String curZfffID;

	/**
	 * Unpaid amount and count from outside the local item table; reflashPlayFood adds both to the
	 * local totals before showing them.
	 */
	private BigDecimal weiFuJinE = BigDecimal.ZERO;
	private int weiFuCaiCount = 0;
	
	/**
	 * Name of the XiaoFeiDan row that every bill lookup and update keys on; setResponseMsg
	 * replaces it with the BillID from the server message.
	 */
	private String billName = "CUR_BILL_NAME";
	
	private static Set<String> zfTypeToShow;
	static{
		zfTypeToShow = new HashSet<String>();
		zfTypeToShow.add("FX");
		zfTypeToShow.add("MF");
		zfTypeToShow.add("PD");
		zfTypeToShow.add("ZFB");
		zfTypeToShow.add("WXZF");
		zfTypeToShow.add("HYK");
		zfTypeToShow.add("ZG");
		zfTypeToShow.add("HZYL");
		zfTypeToShow.add("HZZFB");
		zfTypeToShow.add("HZWXZF");
	}
	
	
	/**
	 * The dialog keeps DlgBase's size unless the BoZiDingZhiKey flag is set in MemoryCache, in
	 * which case it uses 1000 by 648.
	 */
	public SnackJieZhangDlg(Context context) {
		super(context);
		if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
			width = 1000;
			height = 648;
		}
	}
	/**
	 * Wraps tvBillInfo in a one-cell GridBagLayout so it takes the row's full weight inside the
	 * right pane.
	 */
	private View crtBillViewForXfcp() {
		tvBillInfo = new TextViewEx(getContext());
		
		setDefAttr(tvBillInfo);
				

		GridBagLayout layout = new GridBagLayout();

		layout.add(tvBillInfo, 1);

		LinearLayout layoutParentAnDel = new LinearLayout(getContext());

		layout.doLayout(layoutParentAnDel);
		
		return layoutParentAnDel;
	}	
	
	/**
	 * Builds a confirm button and a back button but returns only the back button, which closes the
	 * dialog.
	 */
	private View crtBottomViewForXfcp() {
		ImageButtonEx btnSure = new ImageButtonEx(getContext(),
				R.drawable.zj_cailei_3_up, R.drawable.zj_cailei_3_down);

		btnSure.setText("确认下单");
		setDefAttr(btnSure);
		btnSure.setTextColor(Color.WHITE);
		// getSelfBillDlg() is dereferenced here, so selfBillDlg must be set before crtContentView
		// runs, or this throws a NullPointerException.
		btnSure.setOnClickListener(getSelfBillDlg().new Commit());

		ImageButtonEx btnCancel = new ImageButtonEx(getContext(),
				R.drawable.zj_cailei_1_up, R.drawable.zj_cailei_1_down);
		btnCancel.setText("返回");
		setDefAttr(btnCancel);
		btnCancel.setTextColor(Color.WHITE);

		btnCancel.setOnClickListener(new Cancel());

		return btnCancel;
	}
	
	/**
	 * Stacks the four payment buttons vertically at weight 200 each, with glue of 10 at the ends
	 * and 20 between them. Each button owns a PayWay that looks up its payment-method ID when the
	 * button is built.
	 */
	private View crtBtnView() {
		BtnWithStatus btnWxzf = new BtnWithStatus(new PayWay(ZffsType.WXZF), "微信", R.drawable.wxlogo,
				R.drawable.wxlogo, BorderLayout.POSTION.SOUTH);
		btnWxzf.getTv().setTextSize(FontSizeMgr.coverCompany);
		
		BtnWithStatus btnZfb = new BtnWithStatus(new PayWay(ZffsType.ZFB), "支付宝", R.drawable.zfb,
				R.drawable.zfb, BorderLayout.POSTION.SOUTH);
		btnZfb.getTv().setTextSize(FontSizeMgr.coverCompany);
		
		BtnWithStatus btnHyk = new BtnWithStatus(new PayWay(ZffsType.HYK), "会员卡", R.drawable.hyk,
				R.drawable.hyk, BorderLayout.POSTION.SOUTH);
		btnHyk.getTv().setTextSize(FontSizeMgr.coverCompany);
		
		BtnWithStatus btnXj = new BtnWithStatus(new PayWay(ZffsType.OTHER), "其他", R.drawable.xian_jin,
				R.drawable.xian_jin, BorderLayout.POSTION.SOUTH);
		btnXj.getTv().setTextSize(FontSizeMgr.coverCompany);

		ImageButtonEx btnCancel = new ImageButtonEx(getContext(),
				R.drawable.confirm_order_cancel_up, R.drawable.confirm_order_cancel_down);
		btnCancel.setText("关闭");
		btnCancel.setOnClickListener(new Cancel());
		btnCancel.setTextSize(FontSizeMgr.coverCompany+10);		

		GridBagLayout layout = new GridBagLayout();
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addGlue(10);
		layout.add(btnWxzf, 200);
		layout.addGlue(20);
		layout.add(btnZfb, 200);
		layout.addGlue(20);
		layout.add(btnHyk, 200);
		layout.addGlue(20);
		layout.add(btnXj, 200);
		layout.addGlue(10);

		
		LinearLayout layoutParentAnDel = new LinearLayout(getContext());

		layout.doLayout(layoutParentAnDel);

		return layoutParentAnDel;
	}
	
	/**
	 * Right pane weights are 1 for the table label, 7 for the payment buttons, 1 for the bill
	 * summary and 1 for the back button, so the buttons take 70 percent of the height.
	 */
	private LinearLayout crtRightView() {
		GridBagLayout layout = new GridBagLayout();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.add(crtTopViewForXfcp(), 1);
		layout.add(crtBtnView(), 7);

		layout.add(crtBillViewForXfcp(), 1);
		
		layout.add(crtBottomViewForXfcp(), 1);

		LinearLayout layoutParentAnDel = new LinearLayout(getContext());

		layout.doLayout(layoutParentAnDel);
		
		return layoutParentAnDel;
	}
	/**
	 * Creates tvTaiHao, the red centred line at the top of the right pane; reflashSum writes its
	 * text after each refresh.
	 */
	private View crtTopViewForXfcp() {
		tvTaiHao = new TextViewEx(getContext());
		tvTaiHao.setTextColor(Color.RED);
		tvTaiHao.setTextSize(FontSizeMgr.coverCompany);
		tvTaiHao.setGravity(Gravity.CENTER);

		GridBagLayout layout = new GridBagLayout();
		
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.add(tvTaiHao, 1);		
		
		LinearLayout layoutSub = new LinearLayout(getContext());
		
		layout.doLayout(layoutSub);
		
		return layoutSub;
	}	
	
	
	/**
	 * Lays out the title (80), the body (740) and the card input (754) in an AbsoluteLayoutEx. The
	 * body splits horizontally with glue 5, the item list at 300, glue 2, the right pane at 100
	 * and glue 5, so the list gets three times the right pane's width.
	 */
	@Override
	public View crtContentView() {
		// Creates tvTips and tvPrice; tvPrice must exist before reflashPlayFood's onPostExecute
		// writes to it.
		crtCenterView();

		LinearLayout rightView = crtRightView();

		GridBagLayout layout = new GridBagLayout();
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addGlue(5);
		layout.add(crtXfcpView(), 300);
		layout.addGlue(2);
		layout.add(rightView, 100);
		layout.addGlue(5);

		LinearLayout layoutParent = new LinearLayout(getContext());
		layout.doLayout(layoutParent);
		
		
		AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
		absoluteLayout.setOrientation(LinearLayout.VERTICAL);
		absoluteLayout.add(crtTitleView(), 80);
		absoluteLayout.add(layoutParent, 740);
		absoluteLayout.add(crtEdInput(), 754);
		
		
		LinearLayout layoutDlg = new LinearLayout(getContext());
		layoutDlg.setBackgroundResource(R.drawable.snack_zhifu_bg);
		absoluteLayout.doLayout(layoutDlg);		

		return layoutDlg;
	}

	/**
	 * Builds the card tip, the amount line and the red no-refund warning, all three at equal
	 * weight.
	 */
	private View crtCenterView() {
		GridBagLayout layout = new GridBagLayout();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.add(crtTipsView(), 1);
		layout.add(crtMoneyView(), 1);
		layout.add(crtWarningView(), 1);

		LinearLayout layoutParent = new LinearLayout(getContext());
		layout.doLayout(layoutParent);
		
		return layoutParent;
	}
	
	/**
	 * Creates the input field that receives card-reader text; every 10-character value is passed
	 * to push and then cleared.
	 */
	private EditText crtEdInput() {
		edInput = new EditTextEx(getContext());
		
		// a 10-character input is taken as a swiped member card number
		edInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s != null){
					String str = s.toString();
					// Only a length of exactly 10 triggers payment. Shorter input stays in the
					// field while characters arrive, and longer input is never acted on.
					if(str != null && str.length() == 10){
						try{
							push(str);
						}catch(Exception ex){
							LogUtils.e(StackTraceToString.getExceptionTrace(ex));
						}

						// Clearing re-enters afterTextChanged with an empty string, which has
						// length 0, so it does nothing. Because exceptions from push are logged,
						// the field is still cleared after a failed payment.
						edInput.setText("");
					}
				}
			}
		});
		
		return edInput;
	}	
	
	/**
	 * Password prompt for member-card payment: it relabels the user field for a card or phone
	 * number and closes itself after committing.
	 */
	class MemberAuthorizeDlg extends AuthorizeDlg {

		public MemberAuthorizeDlg(Context context) {
			super(context);
		}
		
		@Override
		protected void commit() {
			// The base commit runs before dismiss, so whatever it records is in place when
			// doJieZhang reads isCommit, getUserID and getUserPWD.
			super.commit();
			dismiss();
		}
		
		@Override
		public View crtContentView() {
			View view =  super.crtContentView();
			
			tvUsr.setText("卡号或手机号：");
			setTitle("");
			if(tvTitle != null)
				tvTitle.setTextSize(FontSizeMgr.foodSuperType_size);
			
			return view;
		}		
		
		/**
		 * Rejects only an empty card field, then shows a message and returns focus to it; the
		 * password may be empty.
		 */
		@Override
		protected boolean inputValid() {
			boolean r = true;

			if (isEmpty(etUsr)) {
				showMsgDlg("请您输入会员卡号，谢谢！");
				etUsr.requestFocus();
				r = false;
			}

			return r;
		}


	}
	
	private View crtMoneyView() {

		tvPrice = new TextViewEx(getContext());
		spring.setAttr(tvPrice, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);
		

		return tvPrice;
	}	
	
	private View crtTipsView() {

		tvTips = new TextViewEx(getContext());
		
		// The member-card tip is left blank when SpringEx.isYunShiDai() returns true.
		if(!SpringEx.isYunShiDai())
			tvTips.setText("如需会员卡支付请在感应区刷卡，谢谢！");

		spring.setAttr(tvTips, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);

		return tvTips;
	}
	
	private View crtWarningView() {

		TextView tvWarning = new TextViewEx(getContext());

		tvWarning.setText("菜品一经下单支付，恕不退换，谢谢！");

		spring.setAttr(tvWarning, FontSizeMgr.coverCompany + 15, Color.RED, Gravity.CENTER);

		return tvWarning;
	}
		
	/**
	 * Starts empty; reflashSum lays the item rows into it through upgFoodInfo.
	 */
	private View crtXfcpView() {


		xfcpView = new LinearLayout(getContext());

		return xfcpView;
	}		
	
	

	/**
	 * Uses a local tvTitle, so the tvTitle field that dismiss and setResponseMsg write is not this
	 * view.
	 */
	private View crtTitleView() {
		TextView tvTitle = new TextViewEx(getContext());

		spring.setAttr(tvTitle, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);
		tvTitle.getPaint().setFakeBoldText(true);

		tvTitle.setText("确认付款");		

		return tvTitle;
	}
	
	
	/**
	 * One item row in the list. It shows a serial number, or " >>" for a set-meal sub-item,
	 * followed by the name with ZuoFa, the quantity with unit, and the amount. Rows can reach
	 * their siblings through the shared rows list.
	 */
	public class FoodRowInBillMgrDlg extends LinearLayout {
		/**
		 * Replaced by setRows with the single list that reflashSum fills, so every row sees all
		 * rows when it looks for a set-meal parent or child.
		 */
		private List<FoodRowInBillMgrDlg> rows = new Vector<FoodRowInBillMgrDlg>();
		
		private TextView tvStatus;
		private TextView tvName;
		private TextView tvAmount;
		private TextView tvJinE;
		
		public Integer sn;
		public String name;
		public Integer status;
		public String zf;
		public BigDecimal sl;
		public String dw;		
		public BigDecimal jinE;
		public Integer pid;
		public String id;
		public BigDecimal danJia;
		public Integer mainPid;
		public String fuZhuID;
		
		/**
		 * sn is assigned before crtChileView because that method reads it to choose the serial
		 * text and the separator line; the other fields are only set afterwards. sl and jinE must
		 * be non-null, and a null status throws when the switch unboxes it.
		 */
		public FoodRowInBillMgrDlg(Context context, Integer sn, String name, Integer status, String zf, BigDecimal sl, String dw, BigDecimal jinE, Integer pid, String id, BigDecimal danJia, Integer mainPid, String spTs, String fuZhuID) {
			super(context);
			this.sn = sn;
			
			crtChileView();
			this.name = name;
			this.status = status;
			this.zf = zf;
			this.sl = sl;
			this.dw = dw;
			this.jinE = jinE;
			this.pid = pid;
			this.id = id;
			this.danJia = danJia;
			this.mainPid = mainPid;
			this.fuZhuID = fuZhuID;

			tvAmount.setText(String.format("%s%s",cvtDouble(sl.doubleValue()), dw));
			// Formats the amount in the default locale's currency and removes ".00", so 12.00
			// shows without decimals while 12.50 keeps them.
			tvJinE.setText(NumberFormat.getCurrencyInstance().format(jinE.doubleValue()).replace(".00", ""));
			tvName.setText(String.format("%s %s",name, zf));
			
			// Status 0 marks an item only held locally and is the only status that gets the delete
			// action. The other statuses are labelled sent (1), served (2), returned (3), gift
			// (4), other (5) and unpaid (99); any other value leaves the badge unchanged.
			switch (status) {
			case 0:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_local);
				tvStatus.setText("删除");
				tvStatus.setOnClickListener(new DelFoodAction());
				break;									
			case 1:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
				tvStatus.setText("已送");
				break;
			case 2:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_ys);
				tvStatus.setText("已上");				
				break;
			case 3:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_tc);
				tvStatus.setText("退菜");
				break;
			case 4:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_gift);
				tvStatus.setText("赠送");
				break;
			case 5:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
				tvStatus.setText("其他");
				break;
			case 99:
				tvStatus.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
				tvStatus.setText("未付款");
				break;
			default:
				break;
			}			
		}
		
		
		public List<FoodRowInBillMgrDlg> getRows() {
			return rows;
		}

		/**
		 * reflashSum passes the same list to every row before adding the row to it, so by the time
		 * a row is clicked the list holds all rows of the refresh.
		 */
		public void setRows(List<FoodRowInBillMgrDlg> rows) {
			this.rows = rows;
		}

		/**
		 * Lays out serial, name, quantity and amount at weights 1:3:1:1. A separator line sits to
		 * the north only for rows with a serial number, so set-meal sub-items appear grouped under
		 * their parent.
		 */
		private void crtChileView() {


			tvStatus = new TextViewEx(getContext());
			setDefAttr(tvStatus);
			tvStatus.setTextColor(Color.WHITE);

			
			tvName = new TextViewEx(getContext());
			setDefAttr(tvName);
			tvName.setGravity(Gravity.CENTER);
			
			
			tvAmount = new TextViewEx(getContext());
			setDefAttr(tvAmount);			
			tvAmount.setGravity(Gravity.CENTER);			
			
			tvJinE = new TextViewEx(getContext());
			setDefAttr(tvJinE);			
			tvJinE.setGravity(Gravity.CENTER);


			TextView textView = new TextViewEx(getContext());
			setDefAttr(textView);
			textView.setGravity(Gravity.CENTER);
			
			GridBagLayout layout = new GridBagLayout();
		
			layout.setOrientation(LinearLayout.HORIZONTAL);
			
				if (sn != null)
					textView.setText(String.format("%s、", sn));
				else
					textView.setText(" >>");
				
				layout.add(textView, 1);
				
				layout.add(tvName, 3);				
				layout.add(tvAmount, 1);
				layout.add(tvJinE, 1);
			
			LinearLayout layoutFood = new LinearLayout(getContext());
			layout.doLayout(layoutFood);

			LinearLayout llLine = new LinearLayout(getContext());
			if (sn != null)
				llLine.setBackgroundResource(R.drawable.bill_mgr_line);
			
			BorderLayout layout2 = new BorderLayout();
			layout2.add(layoutFood, BorderLayout.POSTION.CENTER);
			layout2.add(llLine, BorderLayout.POSTION.NORTH);

			layout2.doLayout(this);
		}
		
		/**
		 * Highlights the clicked row, works out whether a whole set meal is being removed, asks
		 * for confirmation, then deletes by PID and reloads the list.
		 */
		private class DelFoodAction extends OnClickListenerEx {
			@Override
			public void onClickEx(View v) {
				setRowBg();
				
				String str;
				// A non-null result is the set-meal parent, whether the click was on the parent or
				// on one of its sub-items; a plain item returns null and is deleted on its own.
				FoodRowInBillMgrDlg fr = isTaoCanFoodRow();
				if (fr != null)
					str = getStrVal("ShiFouCanShuCai", "是否确定删除套餐[%s]");
				else{
					fr = FoodRowInBillMgrDlg.this;
					str = getStrVal("ShiFouCanShuCai", "是否确定删除菜品[%s]");
				}

				// Both prompts use the "ShiFouCanShuCai" key and differ only in their default
				// text; %s is replaced by the name of the row being deleted.
				if (showComfirmDlg(String.format(str, fr.name))) {
					spring.delFoods(fr.pid);
					reflashSum();
				}
			}
		}		
		
		/**
		 * For a row without mainPid, returns itself if any row with the same status names it as
		 * mainPid, and null otherwise. For a sub-item, it delegates to getModFoodRow to find the
		 * parent.
		 */
		private FoodRowInBillMgrDlg isTaoCanFoodRow() {
			FoodRowInBillMgrDlg fr = FoodRowInBillMgrDlg.this;

			if (fr.mainPid == null) {
				for (FoodRowInBillMgrDlg r : rows) {
					if (fr.status == r.status
							&& (r.mainPid == fr.pid || (r.mainPid != null && r.mainPid.equals(fr.pid)))) {
						return fr;
					}
				}
			} else
				return getModFoodRow(fr);

			return null;
		}		
		
		
		/**
		 * Finds the row with the same status whose pid equals fr.mainPid. If none is found, it
		 * falls back to fr itself, so deletion still targets a row.
		 */
		private FoodRowInBillMgrDlg getModFoodRow(FoodRowInBillMgrDlg fr) {
			if (fr.mainPid != null) {
				for (FoodRowInBillMgrDlg r : rows) {
					if (fr.status == r.status
							&& (r.pid == fr.mainPid || (r.pid != null && r.pid.equals(fr.mainPid))))
						return r;
				}
			}

			return fr;
		}		
		
		
		/**
		 * Gives the selected background to the row whose hashCode matches this one and clears the
		 * background of every other row.
		 */
		private void setRowBg() {
			for (FoodRowInBillMgrDlg dlg : rows) {
				if (dlg.hashCode() == hashCode())
					dlg.setBackgroundResource(R.drawable.bill_mgr_food_selected);
				else
					dlg.setBackgroundDrawable(null);
			}
		}		
		
	}
	
	/**
	 * Click handler for one payment button; its constructor reads the ZhiFuFangShi ID whose Type
	 * equals the enum name.
	 */
	private class PayWay extends OnClickListenerEx {
		private ZffsType zffsType;
		/**
		 * Per-button ID, separate from the dialog's curZfffID field of the same name. It stays
		 * null when ZhiFuFangShi has no row for the type.
		 */
		private String curZfffID;
		
		public PayWay(ZffsType zffsType) {
			this.zffsType = zffsType;
			String sqlText = "";

			sqlText += "SELECT ZhiFuFangShiID\n";
			sqlText += "FROM ZhiFuFangShi\n";

			sqlText += String.format("WHERE Type = '%s'\n",zffsType);

			SpringEx.CursorEx rs = executeSqlRetObj(sqlText);
			if (rs != null) {
				curZfffID = rs.getString(0);
			}
		}		
		
		/**
		 * Sends a GD request for the open bill instead of paying. On code 1 it prints and tells
		 * the customer to pay at the counter; otherwise it shows the server detail or a network
		 * error.
		 */
		private void guaDan(){
			// A missing or empty ID means no bill is open under billName. The XiaoFeiDan ID is
			// reset to NULL before returning.
			String billId = getBillIDByName("", billName);
			if (billId == null || billId.equals("")) {
				showMsgDlg(String.format("【%s】未开单", billName));
				upgBillIDToNUll();
				
				return ;
			}			
			
			JSONObjectEx jso = getJsonObject("GD");
			jso.put("BillID", billId);

			WSResponse wSResponse = sendMsg(jso);

			if (wSResponse != null && wSResponse.isSuccess()) {
				BaseResponse respMsg = wSResponse.getBaseResponse();

				if (respMsg.getCode() == 1) {
					spring.print(respMsg);
					
					showJieZhangSuccess("请您移步到前台付款！");	
				} else {
					showMsgDlg(respMsg.getDetail());
				}
			} else {
				showMsgDlg(TextKeyResource.keyToDefVal.get("netError"));
			}					
		}

		@Override
		public void onClickEx(View v) {
			
			// OTHER never uses the looked-up ID and goes to guaDan. The other types need an ID
			// from the back office, or the click only shows a message.
			if(zffsType == ZffsType.OTHER){
				guaDan();
			}else{			
				if (isNull(curZfffID)) {
					showMsgDlg("请您在后台添加相关的支付方式");
				}else{
					doJieZhang(curZfffID, zffsType.toString());
				}
			}
		}
		
	}
	/**
	 * Reloads the item list and the bill summary on the thread-pool executor. The database is read
	 * in doInBackground, and the views are rebuilt in onPostExecute on the UI thread.
	 */
	public void reflashSum() {
		new AsyncTask<String, String, String>() {
			private String tblID;
			private String tblName;
			// Running sum of ShiPinFei plus JiaGongFei over all local rows; it drives the summary
			// text and the blank-when-zero check.
			BigDecimal jinEInLocal = BigDecimal.ZERO;
			List<FoodRowInBillMgrDlg> rows = new Vector<SnackJieZhangDlg.FoodRowInBillMgrDlg>();
			
			List<Object[]> foods = new Vector<Object[]>();
			
			// Reads every XiaoFeiCaiPing row, with no bill filter, in order time order. It packs
			// each row into an Object[] and adds its amount to jinEInLocal.
			private void getBillInfoFromLocalDb(){
				String sqlText = "";
				sqlText += "SELECT xfcp.XiaFeiCaiPingName\n";
				sqlText += "       ,xfcp.ZuoFa\n";
				sqlText += "       ,xfcp.DianCaiShuLiang\n";
				sqlText += "       ,xfcp.DanWei\n";
				sqlText += "       ,(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
				sqlText += "       ,xfcp.PID\n";
				sqlText += "       ,xfcp.XiaFeiCaiPingID\n";
				sqlText += "       ,xfcp.JiaGe\n";
				sqlText += "       ,xfcp.MainCai\n";
				sqlText += "       ,IFNULL(xfcp.SCZhuangTai,'') jq\n";
				sqlText += "       ,IFNULL(xfcp.ZengSong,0) zs\n";
				sqlText += "       ,xfcp.XiaFeiCaiPingName2 name2\n";
				sqlText += "       ,xfcp.XiaFeiCaiPingName3 name3\n";
				sqlText += "       ,xfcp.DanWei dw2\n";
				sqlText += "       ,xfcp.DanWei dw3\n";
				sqlText += "       ,strftime('%H:%M:%S', xfcp.DianCaiShiJian) DianCaiShiJian\n";
				sqlText += "FROM XiaoFeiCaiPing xfcp\n";
				
				sqlText += "ORDER BY xfcp.DianCaiShiJian\n";

				List<SpringEx.CursorEx> lst = executeSqlRetList(sqlText);
				
				for (int idx=0; idx<lst.size(); idx++){
					SpringEx.CursorEx rs = lst.get(idx);	
					
					String name = rs.getString(0);
					String zuofa = rs.getString(1);
					BigDecimal shuLiang = rs.getBigDecimal(2);
					String danWei = rs.getString(3);
					BigDecimal jinE = rs.getBigDecimal(4);		
					Integer pid = rs.getInt(5);		
					String caiPingId = rs.getString(6);	
					BigDecimal jiaGe = rs.getBigDecimal(7);
					Integer mainCai = rs.getInt(8);
							
					// Gift rows (ZengSong true) get a gift suffix, and rows whose SCZhuangTai is
					// "JQ" get the call-up suffix; both suffixes come from StrResMgr with built-in
					// defaults.
					if (rs.getBoolean(10)){
						name += getStrVal("BillMgrDlg.z", "(赠)");
					}
					
					if ("JQ".equals(rs.getString(9))){
						name +=  getStrVal("BillMgrDlg.jq", "(叫起)");
					}					

					
					String name2 = rs.getString(11);
					String name3 = rs.getString(12);

					String dw2 = rs.getString(13);
					String dw3 = rs.getString(14);
					String dianCaiShiJian = rs.getString(15);


					// Index layout read back by upgFoodInfo: 0 serial, 1 name, 2 status, 3 ZuoFa,
					// 4 quantity, 5 unit, 6 amount, 7 PID, 8 item ID, 9 price, 10 MainCai, 11
					// order time, 12 helper code (empty here), 13 to 16 the second and third names
					// and units. Status is always 0 here, so every listed row gets the delete action.
					Object[] rec = new Object[]{
							idx + 1
							
							,name
							,0
							,zuofa
							
							,shuLiang
							,danWei
							
							,jinE
							
							,pid
							,caiPingId
							
							,jiaGe						
										
							,mainCai
							
							,dianCaiShiJian
							,""
							
							,name2
							,name3
							,dw2
							,dw3
							};
					
					foods.add(rec);
					
				
					jinEInLocal = jinEInLocal.add(jinE);
				}						
			}			
			
			// Any exception is logged and swallowed, so onPostExecute still runs with whatever
			// foods and totals were gathered before the failure.
			@Override
			protected String doInBackground(String... params) {
				try{
					getBillInfoFromLocalDb();
					
					// The table ID comes from app config key CUR_TBL_ID, with "101" as the
					// fallback, and is used to look up ZuoTaiName.
					tblID = spring.getAppCfgPara("CUR_TBL_ID", "101");
					
					String sqlText = "";
					sqlText += "SELECT ZuoTaiName\n";
					sqlText += "FROM ZuoTai\n";
					sqlText += String.format("WHERE ZuoTaiID = '%s'\n", escapeSqlLiteral(tblID));
					
					
					SpringEx.CursorEx dr = spring.executeSqlRetObj(sqlText);

					if (dr != null) {
						tblName = dr.getString(0);
					}
					
				}catch(Exception e){
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				
				return null;		
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				tvTaiHao.setText(tblName);
				tvTaiHao.setText("请选择下列支付");				

				// Exact comparison with zero, so a bill of 0.00 leaves the summary blank instead
				// of showing "共N项，0元".
				if(jinEInLocal.compareTo(BigDecimal.ZERO) == 0){
					tvBillInfo.setText("");
				}else{
					String strAmount = String.format("共%d项，%s元",foods.size(), NumberFormat.getCurrencyInstance().format(jinEInLocal));
					
					tvBillInfo.setText(strAmount);								
				}
				
				upgFoodInfo();
			}
			
			// Rebuilds the rows in a scrolling grid of 7 by 1, numbering only top-level items. For
			// MainCai values null, null, 5 the rows get serials 1, 2 and none.
			private void upgFoodInfo(){
				rows.clear();
				GridLayoutScroll gridLayout = new GridLayoutScroll(7, 1);
				gridLayout.setNeedScrollbars(true);

				gridLayout.setFadeScrollbars(false);

				gridLayout.setOrientation(LinearLayout.VERTICAL);

				Integer idx = 0;
				for(int i=0; i<foods.size(); i++){
					Object[] rec = foods.get(i);
					
					// sub-items of a set meal get no serial number
					Integer sn = null; 
					
					// Despite its name, this holds rec[10], the MainCai value; null marks a
					// top-level item.
					Integer pid = (Integer) rec[10];
					if (pid == null){
						sn = ++idx;
					}else{
						// When the BoZiDingZhiKey flag is set, set-meal sub-items are left out of
						// the list altogether.
						if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false))
							continue;
					}

					FoodRowInBillMgrDlg gsi = new FoodRowInBillMgrDlg(
							getContext()
							, sn
							, (String) rec[1]
							, (Integer) rec[2]
									
							, (String) rec[3]
							
							, (BigDecimal) rec[4]
							, (String) rec[5]
							
							, (BigDecimal) rec[6]
							
							, (Integer) rec[7]
							, (String) rec[8]									
							
							, (BigDecimal) rec[9]
											
							, (Integer) rec[10]
									
							, (String) rec[11]
							, (String) rec[12]
							);

					// The row shares this list, so its delete action can look up its parent or
					// children among the rows of the same refresh.
					gsi.setRows(rows);
					
					gridLayout.add(gsi);
					
					rows.add(gsi);
				}					
				
				gridLayout.doLayout(xfcpView);					
			}			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}
	
	/**
	 * Strips trailing zeros and then a trailing dot, but only when a dot appears after the first
	 * character. "12.50" becomes "12.5", "12.00" becomes "12", and "100" is unchanged. A null
	 * input throws.
	 */
	public static String subZeroAndDot(String s){
		if(s.indexOf(".") > 0){
			s = s.replaceAll("0+?$", "");//去掉多余的0
			s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
		}
		return s;
	}

	/**
	 * Counts the local items and sums their amounts in the background, then adds weiFuCaiCount and
	 * weiFuJinE. For example, 3 items totalling 45 plus 1 unpaid item of 10 shows as 4 items and
	 * 55.
	 */
	private void reflashPlayFood() {
		new AsyncTask<String, String, String>() {
			SpringEx.CursorEx data;
			
			private void getBillInfoFromLocalDb(){
				String sqlText = "";
				sqlText += "SELECT COUNT(1) count\n";
				sqlText += "       ,SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
				sqlText += "FROM XiaoFeiCaiPing xfcp\n";

				data = executeSqlRetObj(sqlText);			
			}			
			
			@Override
			protected String doInBackground(String... params) {
				try{
					getBillInfoFromLocalDb();
				}catch(Exception e){
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				
				return null;		
			}
			
			@Override
			protected void onPostExecute(String result) {

				// A null row means the count query returned nothing (or failed and was logged), so
				// the amount line is cleared.
				if(data == null){
					tvPrice.setText("");
					return;
				}
					
				int count = data.getInt(0) + weiFuCaiCount;
				Double jinErzDouble = data.getDouble(1) + weiFuJinE.doubleValue();

				String strAmount = NumberFormat.getCurrencyInstance().format(jinErzDouble);
				strAmount = strAmount.replace(".00", "");
				tvPrice.setText(String.format("%s个菜品，共%s元", count, strAmount));

			}
		}.execute("");
	}	
	
	/**
	 * Cleanup after a completed payment or GD request: removes the local foods for billName, sets
	 * the bill ID to NULL and refreshes the food dialog's sum.
	 */
	private void reflashXFCPView() {
		spring.clearAllFoods_KC(billName);
		upgBillIDToNUll();
		dianCaiDlg.reflashSum();

	}	

	/**
	 * Skips null views, so dismiss and setResponseMsg can write labels that were never created.
	 */
	private void setTvText(TextView tv, String text) {
		if (tv != null)
			tv.setText(text);
	}

	/**
	 * Clears the order and closes this dialog before showing the message in a TipsDlg that does
	 * not close by itself.
	 */
	private void showJieZhangSuccess(String info){
		reflashXFCPView();
		dismiss();
		
		TipsDlg tipsDlg = new TipsDlg(getContext());
		tipsDlg.setAutoClose(false);
		tipsDlg.setTxtSize(FontSizeMgr.coverCompany);
		
		tipsDlg.setTips(info);
		
		tipsDlg.show();

	}
	
	public String getStrVal(String key, String defVal) {
		return StrResMgr.getInstance(getContext()).getStrVal(key, defVal);
	}
	
	/**
	 * Sends a JZ request using the dialog's curZfffID together with GzId, GzName and GzPerson, and
	 * asks for printing. Code 1 prints and reports success; any other response shows the server
	 * detail or a network error.
	 */
	public void jiezhangNormal(String billId, String typeId, String typeName, String orderName) {
		JSONObjectEx jso = getJsonObject("JZ");

		jso.put("BillID", billId);

		jso.put("ZfffID", curZfffID);

		jso.put("GzId", typeId);
		jso.put("GzName", typeName);
		jso.put("GzPerson", orderName);
		jso.put("isNeedPrint", true);

		WSResponse wSResponse = sendMsg(jso);

		if (wSResponse != null && wSResponse.isSuccess()) {
			BaseResponse respMsg = wSResponse.getBaseResponse();

			if (respMsg.getCode() == 1) {
				spring.print(respMsg);
				showJieZhangSuccess("结账成功！");
			} else {
				showMsgDlg(respMsg.getDetail());
			}
		} else {
			showMsgDlg(TextKeyResource.keyToDefVal.get("netError"));
		}
	}	
	
	/**
	 * Default entry for the WeChat and Alipay buttons: no card details, and password entry
	 * required.
	 */
	private void doJieZhang(String zffId, String zffType) {
		doJieZhang(zffId, zffType, "", "", true);
	}
	
	/**
	 * Checks that a bill is open and a payment method is chosen, then collects card details or a
	 * confirmation and sends a JZ request. A swiped card (HYK with needPwd false) skips the
	 * password prompt but still asks for confirmation.
	 */
	private void doJieZhang(String zffId, String zffType, String hykCardId, String hykCardPWD, boolean needPwd) {
		String billId = getBillIDByName("", billName);
		if (billId == null || billId.equals("")) {
			showMsgDlg(String.format("【%s】未开单", billName));
			upgBillIDToNUll();
			
			return ;
		}
		
		if(SpringEx.isNull(zffId)){
			showMsgDlg("请您选择支付方式");
			return ;
		}
		
		//弹出密码框
		if(needPwd && "HYK".equals(zffType)){
			// Only member-card payments that still need a password open the prompt. Card ID and
			// password are read only after isCommit reports a commit; otherwise the payment is
			// abandoned.
			AuthorizeDlg authorizeDlg = new MemberAuthorizeDlg(getContext());

			authorizeDlg.show();
			
			if (!authorizeDlg.isCommit()) {
				return ;
			}			

			hykCardId = authorizeDlg.getUserID();		
			hykCardPWD = authorizeDlg.getUserPWD();					
		}else{
			// Every path except the password prompt needs an explicit yes here before any request
			// is sent.
			if(!showComfirmDlg("您确定要结账吗？")){
				return ;
			}
		}

		JSONObjectEx jso = getJsonObject("JZ");

		jso.put("BillID", billId);

		jso.put("ZfffID", zffId);

		jso.put("CardID", hykCardId);
		jso.put("CardPWD", hykCardPWD);
		jso.put("NeedCardPWD", needPwd);
		jso.put("isNeedPrint", true);
		
		// Adds Auto=true when the BoZiDingZhiKey flag is set; otherwise the field is left out of
		// the request.
		if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
			jso.put("Auto", true);
		}		

		WSResponse wSResponse = sendMsg(jso);

		if (wSResponse != null && wSResponse.isSuccess()) {
			BaseResponse respMsg = wSResponse.getBaseResponse();

			if (respMsg.getCode() == 1) {
				spring.print(respMsg);
				// QRCode and Amount come from the response; for non-card payments they drive the
				// QR dialog, where the customer completes payment.
				String QRCode = JsonUtils.getStringOrDefault(respMsg, "QRCode", "");
				Double amount = JsonUtils.getDoubleOrDefault(respMsg, "Amount");
				// A member-card payment is finished once the server returns code 1, so it goes
				// straight to the success tips without a QR code.
				if("HYK".equals(zffType)){
					showSuccTips();
				}else
					showQRCodeDlg(billId, QRCode, amount);
			} else {
				showMsgDlg(respMsg.getDetail());
			}
		} else {
			showMsgDlg(TextKeyResource.keyToDefVal.get("netError"));
		}
	}
	
	
	private class Cancel extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			dismiss();
		}
	}

	/**
	 * Besides closing, resets the bill labels, hides the settlement flag and clears curZfffID, so
	 * the next opening does not reuse a card payment method.
	 */
	@Override
	public void dismiss() {
		super.dismiss();

		setTvText(tvTitle, "");
		setTvText(tvXiaoJiLab, "");
		setTvText(tvXiaoJi, "");
		setTvText(tvFuWuFeiLab, "");
		setTvText(tvFuWuFei, "");
		setTvText(tvZheKouLab, "");
		setTvText(tvZheKou, "");
		setTvText(tvHeJiLab, "");
		setTvText(tvHeJi, "");

		setTvText(tvMemberName, "");
		setTvText(tvMemberCard, "");
		setTvText(tvMemberYE, "");
		setTvText(tvMemberJF, "");
		
		if (imgJieSuanFlag != null)
			imgJieSuanFlag.setVisibility(View.GONE);
			
		curZfffID = "";
	}

	public FoodDlg getDianCaiDlg() {
		return dianCaiDlg;
	}

	public void setDianCaiDlg(FoodDlg dianCaiDlg) {
		this.dianCaiDlg = dianCaiDlg;
	}

	public SelfBillDlg getSelfBillDlg() {
		return selfBillDlg;
	}

	public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
		this.selfBillDlg = selfBillDlg;
	}

	public BigDecimal getWeiFuJinE() {
		return weiFuJinE;
	}

	public void setWeiFuJinE(BigDecimal weiFuJinE) {
		this.weiFuJinE = weiFuJinE;
	}

	public int getWeiFuCaiCount() {
		return weiFuCaiCount;
	}

	public void setWeiFuCaiCount(int weiFuCaiCount) {
		this.weiFuCaiCount = weiFuCaiCount;
	}

	/**
	 * Takes BillID from the server message as both billName and billId, so later XiaoFeiDan
	 * lookups key on it. It then fills the fee, discount and total labels and the member label
	 * captions.
	 */
	public void setResponseMsg(JSONObject jso) {
		billName = JsonUtils.getStringOrDefault(jso, "BillID", "");
		billId = billName;
		setTvText(tvTitle, billName);
		setTvText(tvXiaoJiLab, "食品费：");
		setTvText(tvXiaoJi,JsonUtils.getStringOrDefault(jso, "ShiPingFei", ""));
		
		setTvText(tvFuWuFeiLab, "服务费：");
		setTvText(tvFuWuFei,JsonUtils.getStringOrDefault(jso, "FuWuFei", ""));
		
		setTvText(tvZheKouLab, "折扣额：");
		setTvText(tvZheKou,JsonUtils.getStringOrDefault(jso, "ZheKouE", ""));
		
		setTvText(tvHeJiLab, "应收额：");
		setTvText(tvHeJi,JsonUtils.getStringOrDefault(jso, "SumOfComsume", ""));
		
		setTvText(tvMemberName, "会员名称：");
		setTvText(tvMemberCard, "会员卡号：");
		setTvText(tvMemberYE, "账户余额：");
		setTvText(tvMemberJF, "账户积分：");

		
		// INVISIBLE keeps the flag's space in the layout, whereas dismiss uses GONE.
		if (imgJieSuanFlag != null) {
			imgJieSuanFlag.setVisibility(View.INVISIBLE);
			
		}		
	}

	public String getBillId() {
		return billId;
	}

	/**
	 * Stores the ID and writes it to the XiaoFeiDan row named billName; a null ID is written as
	 * SQL NULL rather than as a quoted string.
	 */
	public void setBillId(String billId) {
		this.billId = billId;
		
		String sqlText = "";
		sqlText += "UPDATE XiaoFeiDan\n";
		if (billId == null) 
			sqlText += "SET XiaoFeiDanID = NULL\n";
		else
			sqlText += String.format("SET XiaoFeiDanID = '%s'\n", escapeSqlLiteral(billId));
		sqlText += String.format("WHERE XiaoFeiDanName = '%s'\n", escapeSqlLiteral(billName));
		
		executeUpdateSql(sqlText);
	}

	/**
	 * Doubles every single quote so the value fits inside a quoted SQL literal; "A'1" becomes
	 * "A''1". A null stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Each name is both the ZhiFuFangShi Type looked up in SQL and the payment type string passed
	 * to doJieZhang, where "HYK" is matched by text.
	 */
	private enum ZffsType {
		WXZF, ZFB, HYK, OTHER;
	}
	
	/**
	 * Success path after card or QR payment. It clears the local order, sets the bill ID to NULL
	 * and refreshes the food dialog, then shows a blocking tip with a show time of 10000L and
	 * closes this dialog.
	 */
	private void showSuccTips(){
		spring.clearAllFoods_KC(billName);
		upgBillIDToNUll();
		
		dianCaiDlg.reflashSum();

		TipsDlg dlg = new BlockTipsDlg(getContext());
		dlg.setShowTime(10000L);
		dlg.setTips("结账成功！点击此处关闭");
		dlg.show();
		
		dismiss();		
	}
	
	private void showQRCodeDlg(String billId, String payQRCode, Double payAmount) {
		if (qrCodeShowDlg == null) {				
			qrCodeShowDlg = new QRCodeShowDlg(getContext());
			qrCodeShowDlg.setBillMgrDlg(getSelfBillDlg());
		}
		
		qrCodeShowDlg.setBillId(billId);
		qrCodeShowDlg.setPayQRCode(payQRCode);
		
		qrCodeShowDlg.setPayAmount(payAmount);
		
		// Only a result of 1 from showDialog counts as paid; any other result leaves the order and
		// bill untouched.
		if(qrCodeShowDlg.showDialog() == 1)
			showSuccTips();
		
	}	
	
	/**
	 * Sets the ID of the XiaoFeiDan row named billName to NULL; it runs after every completed
	 * payment and whenever no open bill is found.
	 */
	private void upgBillIDToNUll(){
		String sqlText = "";
		sqlText += "UPDATE XiaoFeiDan\n";
		sqlText += "SET XiaoFeiDanID = NULL\n";
		sqlText += String.format("WHERE XiaoFeiDanName = '%s'\n", escapeSqlLiteral(billName));
		
		executeUpdateSql(sqlText);		
	}
	
	private void reflash(){
		reflashPlayFood();
		reflashSum();
	}
	
	
	/**
	 * From here until onStop, card reads from MainActivity go to this dialog's push instead of the
	 * parent's. Both the amount line and the item list are then refreshed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		selfBillDlg.getMainActivity().setCurrentHandler(this::push);
		
		reflash();

		
	}
	
	@Override
	protected void onStop() {
		// The card handler is cleared before the dialog stops; it is then handed back to the
		// parent dialog, which is refreshed so it shows the state left after payment.
		selfBillDlg.getMainActivity().setCurrentHandler(null);

		super.onStop();
		
		if(selfBillDlg != null){
			selfBillDlg.getMainActivity().setCurrentHandler(selfBillDlg::push);
			selfBillDlg.refalsh();
		}
		
		
	}

	/**
	 * Handles a card read by looking up the HYK payment method and paying with that card without a
	 * password prompt. If ZhiFuFangShi has no HYK row, nothing happens; an empty ID only shows a
	 * message.
	 */
	@Override
	public void push(String cardId) {

		String sqlText = "";

		sqlText += "SELECT ZhiFuFangShiID\n";
		sqlText += "FROM ZhiFuFangShi\n";
		sqlText += String.format("WHERE Type = '%s'\n", ZffsType.HYK);
		SpringEx.CursorEx rs = executeSqlRetObj(sqlText);
		// The ID goes into the dialog's curZfffID field, which jiezhangNormal reads and dismiss
		// clears.
		if (rs != null) {
			this.curZfffID = rs.getString(0);
			
			if(isNull(curZfffID)){
			 showMsgDlg("请您在后台添加会员卡支付方式");	
			}else{
				doJieZhang(curZfffID, ZffsType.HYK.toString(), cardId, "", false);							
			}
		
		}						
	}
}
