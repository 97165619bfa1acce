/*
 * Binds one food row from a SpringEx cursor to views for a menu page: name and price labels,
 * member price, unit, description, ordered quantity, an image with a sold-out mask and tip, and
 * add and subtract buttons. Each view is built lazily by its getter, so a page first calls the
 * getters it lays out, then calls init, which fills only the views that already exist. Stock comes
 * from MainActivity's cached JSON keyed by food id, and it decides both the sold-out tip and what
 * the add button does. Add passes the order to the food dialog's self bill dialog, while Sub
 * changes or deletes the ordered row in XiaoFeiCaiPing directly. setFoodDlg and setFoodPage must
 * be called before the buttons or the picture are clicked.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.FrameLayoutEx;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.ConfirmOrder;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class FoodAdp {

	/**
	 * Row of the food query; the columns read here are 0 (joined against CaiPing.PID), 1 (food id,
	 * matched to XiaFeiCaiPingID), 2 name, 5 price, 6 member price, 7 unit, 8 description, 12
	 * (passed to the large picture dialog) and 13 (secondary number).
	 */
	public SpringEx.CursorEx food;
	private FoodDlg foodDlg;
	private DlgBase exDlg;
	private FoodPageBase foodPage;
	
	private TextView tvName;
	private TextView tvContent;
	private TextView tvUnit;
	private TextView tvMemberPrice;
	private TextView tvMemberPriceLab;
	private TextView tvPrice;
	private ImageButtonEx btnAdd;
	private ImageButtonEx btnSub;
	private TextView tvCurrSum;
	private ImageView img;
	private TextView tvHtmlInfo;
	private RelativeLayout imgContent;
	
	private ImageView mImgViewMask;
	private TextView tvGQTips;//估清
	
	/**
	 * Empty when column 13 can't be read; when non-empty it replaces foodId as the prefix in front
	 * of the name.
	 */
	private String fuZhuId;
	
	private String foodId;
	
	protected SpringEx spring;
	
	private Context context;

	public FoodAdp (Context context, SpringEx.CursorEx food) {
		this.food = food;
		this.foodId = food.getString(1);
		
		//读取附属编号失败时按空处理
		try{
			this.fuZhuId = food.getString(13);
		}catch (Exception e) {
			this.fuZhuId = "";
		}
		
		
		this.spring = SpringEx.getInstance(context);
		this.context = context;
	}
	
	/**
	 * Needs both the food page and that page's FoodDlg to be set, otherwise this throws.
	 */
	public Integer getBillPid () {
		return getFoodPage().getFoodDlg().getBillPid();
	}
	
	private void setHtmlInfo () {
		if (tvHtmlInfo == null) {
			return;
		}
		
		// When this flag is on, the top line shows only the name with no number prefix.
		Boolean useId = MemoryCache.getInstance()
				.getBooleanOrDefault("DianCaiTongYiXiaDan", false);
		
		String strTopName = useId ?
		String.format ("%s"                    , food.getString(2)) :
		!(fuZhuId==null || fuZhuId.equals("")) ? 
		String.format ("%s %s"   ,  fuZhuId      , food.getString(2)) : 
		String.format ("%s %s"   ,  foodId       , food.getString(2));
		
		// 会员价
		/////////////////////////////////////////////////////////////////////////////
		String foodPrice = 
				String.format("%s元 /%s", food.getDouble(5), food.getString(7));
		
		// A member price of exactly zero means none, so the member price part is left out.
		BigDecimal huiYuanJia = food.getBigDecimal(6);
		
		if (huiYuanJia.compareTo(BigDecimal.ZERO) != 0) {
			// For example a price of 12.0 with unit 份 gives "12.0元 /份", then the member price
			// formatted by cvtDouble is added after two spaces.
			foodPrice = 
					String.format(
						"%s  会员价：%s", foodPrice, spring.cvtDouble(Double.valueOf(huiYuanJia.doubleValue())));
		}
		
		String strBottomPrice = foodPrice;
		/////////////////////////////////////////////////////////////////////////////
		
		
		/////////////////////////////////////////////////////////////////////////////
		tvHtmlInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvHtmlInfo.setText(String.format(
				"%s\n%s", strTopName, strBottomPrice));
		/////////////////////////////////////////////////////////////////////////////

	}
	
	public ImageButtonEx getBtnAdd () {
		// The button, its images and its label are set up only once, but the text color and the
		// click listener are chosen again on every call from the current stock.
		if (btnAdd == null) {
			btnAdd = new ImageButtonEx(
					context, R.drawable.food_adp_add_up, R.drawable.food_adp_add_down);
			
			//根据双子星定制配置设置添加菜按钮图片
			if( MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey, false, context )){
				btnAdd.setImg(R.drawable.food_adp_add_szx, R.drawable.food_adp_add_szx);
			}
			
			btnAdd.setTextColor(Color.WHITE);
			btnAdd.setText("点菜");
			if (
					MemoryCache
						.getInstance()
						.getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
				btnAdd.setText("确认");
			}
		}
		
		
		// 估清是否售完
		/////////////////////////////////////////////////////////////////////////////
		Double qty = null;
		try {
			JSONObject caiIDShuLiang = MainActivity.getCachedJson();
			if (caiIDShuLiang != null && caiIDShuLiang.has(foodId)) {
				// If the cached JSON lacks this food id or cannot be read, qty stays null and the
				// normal Add listener is used.
				qty = caiIDShuLiang.getDouble(foodId);
			}
		} catch (Exception ex) { 
			LogUtils.e (ex.getMessage());
		}

		
		// Only a stock of exactly zero counts as sold out; any other value, or no value, keeps the
		// button active.
		if (qty != null && qty.doubleValue() == 0D) {
			btnAdd.setTextColor(Color.GRAY);
			btnAdd.setOnClickListener (new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					//配置了确定返回时先关闭窗口
					if ( foodDlg!=null && foodDlg.getBooleanInMem("ZiZhuDianCanQueDingFanHui", false) )
					{
						foodDlg.dismiss();
					}
					
					foodDlg.showMsgDlg("该菜品已经售完\n请选择其它菜品！谢谢");
				}
			});
		} else {
			btnAdd.setTextColor(Color.WHITE);
			btnAdd.setOnClickListener (new Add());
		}
		
		return btnAdd;
	}

	public ImageButtonEx getBtnSub () {
		if (btnSub == null) {
			btnSub = new ImageButtonEx(
					context, R.drawable.food_adp_sub_up, R.drawable.food_adp_sub_down);
			btnSub.setOnClickListener (new Sub());
			btnSub.setTextColor(Color.WHITE);
			btnSub.setText("-1");
		}
		return btnSub;
	}
	
	/**在此菜品信息进行实时更新，如果需要的话*/
	public void reflasInner () {
		reflash (getDianCaiInfo());
	}
	
	public void reflash (Map<String, BigDecimal> paraMap) {
		// Looked up by column 1, the same id stored in XiaFeiCaiPingID; a food that isn't ordered
		// shows 0.
		BigDecimal dianCaiShuLiang = paraMap.get(food.getString(1));
		if (dianCaiShuLiang == null) {
			dianCaiShuLiang = BigDecimal.ZERO;
		}
		// Only updated when the page has created the quantity label.
		if (tvCurrSum != null) {
			tvCurrSum.setText(spring.cvtDouble(Double.valueOf(dianCaiShuLiang.doubleValue())));
		}
	}
	
	public DlgBase getExDlg() {
		return exDlg;
	}

	public FoodDlg getFoodDlg() {
		return foodDlg;
	}

	public FoodPageBase getFoodPage() {
		return foodPage;
	}
	
	/**
	 * Builds a one-entry map for this food so reflash can be reused for a single adapter; if no
	 * cursor comes back the map stays empty and reflash shows 0.
	 */
	private Map <String, BigDecimal> getDianCaiInfo () {
		Map <String, BigDecimal> re = new HashMap<String, BigDecimal>();
		String sql = "";
		sql += "SELECT XiaFeiCaiPingID\n";
		sql += "       ,DianCaiShuLiang\n";
		sql += "FROM XiaoFeiCaiPing\n";
		sql += String.format (
				"WHERE XiaFeiCaiPingID = '%s'\n", food.getString(1));
		SpringEx.CursorEx cursor = spring.executeSqlRetObj(sql); 
		if (cursor != null) {
			re.put(cursor.getString(0), cursor.getBigDecimal(1));
		}
		return re;
	}
	
	public View getImg() {
		// The frame is built once and reused, so later calls return the same view.
		if (imgContent != null) {
			return imgContent;
		}
		this.img = new FoodImgView(context);
		this.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setOnClickListener(new ShowBigPic());
		
		mImgViewMask = new ImageView(context);//遮罩
		// Semi-transparent grey overlay; setGuQingTips shows it only when the food is sold out.
		mImgViewMask.setBackgroundColor(Color.argb(150, 200, 200, 200));
		mImgViewMask.setVisibility(View.INVISIBLE);
		
		// Layers are added bottom to top: the picture, then the mask, then the stock tip, so the
		// tip stays readable over the mask.
		FrameLayoutEx fl = new FrameLayoutEx();
		
		fl.add(this.img);
		fl.add(mImgViewMask);
		fl.add(getTvGQTips());
		
		imgContent = new RelativeLayout(context);
		fl.doLayout(imgContent);

		// Starts loading the picture asynchronously; nothing is loaded if no image file exists for
		// this food.
		upgImg(1, 1);
		return imgContent;
	}
	
	public TextView getTvContent() {
		if (tvContent == null) {
			tvContent = new TextViewEx(context);
		}
		return tvContent;
	}

	public TextView getTvCurrSum() {
		if (tvCurrSum == null) {
			tvCurrSum = new TextViewEx(context);
		}
		return tvCurrSum;
	}
	
	/**
	 * 取得估清tips，红色字 贴到图片右下角
	 * */
	public TextView getTvGQTips() {
		if (tvGQTips != null) {
			return tvGQTips;
		}
		tvGQTips = new TextViewEx(context);
		spring.setAttr(tvGQTips, FontSizeMgr.foodSuperType_size, Color.RED, Gravity.BOTTOM|Gravity.RIGHT);
		// setGuQingTips, run from init, replaces this text with the real stock, or with an empty
		// string when there is none.
		tvGQTips.setText("剩余1份");
		return tvGQTips;
	}


	public TextView getTvHtmlInfo() {
		if (tvHtmlInfo == null) {
			tvHtmlInfo = new TextViewEx(context);
		}
		return tvHtmlInfo;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	/** 获取会员价格*/
	public TextView getTvMemberPrice() {
		if (tvMemberPrice == null) {
			tvMemberPrice = new TextViewEx(context);
		}
		return tvMemberPrice;
	}
	
	public TextView getTvMemberPriceLab() {
		if (tvMemberPriceLab == null) {
			tvMemberPriceLab = new TextViewEx(context);
			tvMemberPriceLab.setBackgroundResource(R.drawable.food_adp_hyj_bg);
		}
		return tvMemberPriceLab;
	}
	////////////////////////////////////////////////////////////////////////////////////
	
	public TextView getTvName() {
		if (tvName == null) {
			tvName = new TextViewEx(context);
			tvName.getPaint().setFakeBoldText(true);
			tvName.setOnClickListener(new ShowBigPic());
		}
		return tvName;
	}
	

	public TextView getTvPrice() {
		if (tvPrice == null) {
			tvPrice = new TextViewEx(context);
		}
		return tvPrice;
	}
	
	
	public TextView getTvUnit() {
		if (tvUnit == null) {
			tvUnit = new TextViewEx(context);
		}
		return tvUnit;
	}
	
	/**
	 * Maps this food's CaiPing PID (column 0) to the PID of its ordered row in XiaoFeiCaiPing;
	 * returns null when the food hasn't been ordered.
	 */
	public Integer getXfcpPid () {
		String sql = "";
		sql += "SELECT xfcp.PID\n";
		sql += "FROM XiaoFeiCaiPing xfcp\n";
		sql += "INNER JOIN CaiPing cp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
		sql += String.format(
				"WHERE cp.PID = %d\n", food.getInt(0));
		SpringEx.CursorEx tmp = spring.executeSqlRetObj(sql);
		return tmp == null ? null : tmp.getInt(0);
	}
	
	private void setTvText (TextView tv, String text) {
		if (tv != null) {
			tv.setText(text);
		}
	}
	
	public void init () {
		
		// The name label is prefixed with the secondary number when there is one, otherwise with
		// the food id.
		if (	fuZhuId==null || fuZhuId.equals("") )
		{
			setTvText (tvName, String.format(
					"%s %s", foodId, food.getString(2)));			
		}else
		{
			setTvText (tvName, String.format(
					"%s %s", fuZhuId, food.getString(2)));
		}
		
		
		// This setting overrides the prefix above and shows the bare name.
		if( MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.HideCaiNoInSelfKey, false, context)){
			setTvText (tvName, food.getString(2));
		}		

		setTvText (tvPrice, spring.cvtDouble(food.getDouble(5)) + "元");
		
		
		BigDecimal huiYuanJia = food.getBigDecimal(6);
		// Whenever the member price label has been created, its caption label must have been
		// created too, since both are changed here.
		if (tvMemberPrice != null)
		{
			if(huiYuanJia.compareTo(BigDecimal.ZERO) == 0 )
			{
				tvMemberPriceLab.setVisibility(View.GONE);
				tvMemberPrice.setVisibility(View.GONE);
			}else
			{
				tvMemberPriceLab.setText("会员价：");
				tvMemberPrice.setText( spring.cvtDouble( Double.valueOf(huiYuanJia.doubleValue()) ) );
				
			}
		}
		// Fields whose view was never created are skipped by setTvText.
		setTvText (tvUnit, String.format("/ %s", food.getString(7)));
		
		/////////////////////////////////////////////////////////////////////////////
		setTvText (tvContent, food.getString(8));
		setHtmlInfo();
		/////////////////////////////////////////////////////////////////////////////
		
		setGuQingTips();
	}
	
	/**
	 * If the dialog is set to close on confirm, it is dismissed before the order is placed.
	 */
	private class Add extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			//配置了确定返回时先关闭窗口
			if ( foodDlg!=null && foodDlg.getBooleanInMem("ZiZhuDianCanQueDingFanHui", false) )
			{
				foodDlg.dismiss();
			}

						
			foodDlg.getSelfBillDlg().dianCai(null, foodId, foodDlg);
		}
		
	}
	
	private class Sub implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Nothing happens when the food isn't ordered yet.
			Integer xfcpPid = getXfcpPid ();
			if (xfcpPid == null) {
				return;
			}
			String sql = "";
			sql += "SELECT DianCaiShuLiang\n";
			sql += "FROM XiaoFeiCaiPing\n";
			sql += String.format("WHERE PID = %d\n", xfcpPid);
			SpringEx.CursorEx dcsl = spring.executeSqlRetObj(sql);
			
			// A quantity of 1 or less removes the ordered row and then refreshes the bill totals.
			if (dcsl != null && dcsl.getBigDecimal(0).compareTo(BigDecimal.ONE) != 1) {
				spring.delFoods(xfcpPid);
				spring.upgXiaoFeiDan(getBillPid());
			} else {
				// Subtracts the quantity divided by the main quantity, which removes one unit from
				// the main row and a matching share from its attached rows; for example, with a
				// main quantity of 3 the main row goes 3 to 2, and an attached row of 6 goes 6 to
				// 4.
				sql = "";
				sql += "UPDATE XiaoFeiCaiPing\n";
				sql += "SET DianCaiShuLiang = DianCaiShuLiang \n";
				sql += String.format(
						"                      - (DianCaiShuLiang / %s) \n", dcsl.getBigDecimal(0).toString());
				sql += String.format("WHERE PID = %d\n", xfcpPid);
				sql += String.format("      OR MainCai = %d\n", xfcpPid);
				spring.executeUpdateSql(sql);
				
				sql = "";
				sql += "SELECT PID\n";
				sql += "FROM XiaoFeiCaiPing\n";
				sql += String.format("WHERE MainCai = %d\n", xfcpPid);
				// Attached rows are recalculated with the false flag first, then the main row is
				// recalculated with the default call.
				List<SpringEx.CursorEx> tc = spring.executeSqlRetList(sql);
				for (SpringEx.CursorEx tmpCursor : tc) {
					spring.upgXiaoFeiCaiPing(tmpCursor.getInt(0), false);
				}
				spring.upgXiaoFeiCaiPing(xfcpPid);
			}
			
		}
		
	}
	
	//显示大图
	private class ShowBigPic extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			BigPicDlg bpd = new BigPicDlg(context);
			bpd.setWlFoodPid(food.getInt(12));
			bpd.setFoodDlg(foodPage.getFoodDlg());
			bpd.show();
		}
		
	}
	
	/**改变图片*/
	private void upgImg (int width, int height) {
		String imgPath = getImgPath ();
		if (imgPath != null) {
			// The path is absolute, so it is turned into a file URI for the image loader.
			imgPath = String.format("file:///%s", imgPath);
			// Images are cached in memory only, decoded as RGB_565 and faded in over 300 ms; the
			// default food image is shown on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
		    .showImageForEmptyUri(R.drawable.def_food_img)
		    .showImageOnFail(R.drawable.def_food_img)
		    .resetViewBeforeLoading(true)
		    .cacheOnDisc(false)
		    .cacheInMemory(true)
		    .imageScaleType(ImageScaleType.EXACTLY)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .displayer(new FadeInBitmapDisplayer(300))
		    .build();
			ImageLoader.getInstance().displayImage(imgPath, img, options);
		}
	}

	public void setExDlg(DlgBase exDlg) {
		this.exDlg = exDlg;
	}

	public void setFoodDlg(FoodDlg foodDlg) {
		this.foodDlg = foodDlg;
	}

	public void setFoodPage(FoodPageBase foodPage) {
		this.foodPage = foodPage;
	}
	
	private class FoodImgView extends ImageView {

		public FoodImgView(Context context) {
			super(context);
		}

	}

	/**
	 * File extensions checked in this order when looking for a food image.
	 */
	public static List<String> imgFmts;
	static {
		imgFmts = new Vector<String>();
		imgFmts.add("jpg");
		imgFmts.add("jpeg");
		imgFmts.add("png");
		imgFmts.add("bmp");
	}
	/**
	 * 获得菜品图片路径
	 */
	private String getImgPath () {
		// Looks for <root>/foods/<foodId>.<ext>; the first extension in imgFmts that names an
		// existing regular file wins, so if both 12.jpg and 12.png exist, 12.jpg is used.
		String imgDir = String.format(
				"%s/foods", CurrApplication.getRootPath());
		
		String imgPathWf;
		String imgPath;
		for (String tmp : imgFmts) {
			imgPathWf = String.format (
					"%s/%s.%s", imgDir, foodId, tmp);
			File tmpFile = new File (imgPathWf);
			if (tmpFile.exists() && tmpFile.isFile()) {
				imgPath = imgPathWf;
				return imgPath;
			}
		}
		return null;
	}
	
	private void setOnTouchListener (View view, View.OnTouchListener ontl) {
		if (view != null) {
			view.setOnTouchListener(ontl);
		}
	}
	
	public void setTvHtmlInfo(TextView tvHtmlInfo) {
		this.tvHtmlInfo = tvHtmlInfo;
	}
	
	/**
	 * The listener goes only to views that already exist, so call this after the page has created
	 * them.
	 */
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		setOnTouchListener (img, onTouchListener);
		setOnTouchListener (tvName, onTouchListener);
		setOnTouchListener (tvPrice, onTouchListener);
		
		////////////////////////////////////////////////////////////////////////////////////
		setOnTouchListener (tvMemberPriceLab, onTouchListener);
		setOnTouchListener (tvMemberPrice, onTouchListener);
		
		setOnTouchListener (tvUnit, onTouchListener);
		setOnTouchListener (tvContent, onTouchListener);
		setOnTouchListener (tvCurrSum, onTouchListener);
		setOnTouchListener (btnAdd, onTouchListener);
		setOnTouchListener (btnSub, onTouchListener);
		setOnTouchListener (tvHtmlInfo, onTouchListener);
	}
	
	
	/**
	 * This replaces the large picture listener that getImg put on the image.
	 */
	public void setImgOnClickListener(View.OnClickListener onClickListener) {
		if (imgContent != null) {
			imgContent.setOnClickListener(onClickListener);
		}
		if (img != null) {
			img.setOnClickListener(onClickListener);
		}
		
		if (mImgViewMask != null) {
			mImgViewMask.setOnClickListener(onClickListener);
		}
	}
	
	/** 设置估清tips*/
	private void setGuQingTips() {
		// Only runs after getImg has built the mask and the tip.
		if (mImgViewMask == null || tvGQTips == null) {
			return;
		}
		// 估清是否售完
		/////////////////////////////////////////////////////////////////////////////
		Double qty = null;
		try {
			JSONObject caiIDShuLiang = MainActivity.getCachedJson();
			if (caiIDShuLiang != null && caiIDShuLiang.has(foodId)) {
				qty = caiIDShuLiang.getDouble(foodId);
			}
		} catch (Exception ex) { 
			LogUtils.e (ex.getMessage());
		}
		
		// The mask is hidden first, so a refresh after the food is back in stock removes the
		// sold-out overlay.
		mImgViewMask.setVisibility(View.INVISIBLE);
		if (qty == null) {
			tvGQTips.setText("");
		} else if (qty.doubleValue() == 0D) {
			tvGQTips.setText("已售完");
			mImgViewMask.setVisibility(View.VISIBLE);
		}else {
			// Any nonzero stock is shown as "剩", then the quantity as given by
			// ConfirmOrder.subZeroAndDot, then the unit.
			tvGQTips.setText(String.format("剩%s%s", 
					ConfirmOrder.subZeroAndDot(qty.toString()),food.getString(7)));
		}
		/////////////////////////////////////////////////////////////////////////////
	}
}
