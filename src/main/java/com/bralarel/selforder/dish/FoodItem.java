/*
 * Builds and fills one dish cell of the self-order menu from a database record. buildView and the
 * get methods create the views lazily, and refresh then copies record columns into whichever views
 * exist, skipping null ones, so views must be built before refresh shows anything. Remaining stock
 * comes from MainActivity's cached JSON keyed by dish name, and both refresh and getAddButton read
 * it to mark the dish sold out. The click listeners in this package hold the FoodItem and read its
 * record, db, foodList and orderDialog, so setFoodList and setOrderDialog must run before those
 * listeners fire.
 */
package com.bralarel.selforder.dish;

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
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.FrameLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.DishOrderView;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.bill2.FoodMenuView;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.theme.UiScale;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 代表一个食物单元视图，也就是一个格子。
 */
public final class FoodItem {
	/**
	 * findImagePath tries these extensions in this order and the first existing file wins, so a
	 * .jpg shadows a .png with the same name.
	 */
	public static List<String> imageExtensions = new Vector<String>();

	/**
	 * 支持的图片扩展名
	 */
	static {
		imageExtensions.add("jpg");
		imageExtensions.add("jpeg");
		imageExtensions.add("png");
		imageExtensions.add("bmp");
	}

	/**
	 * 布局容器
	 */
	private RelativeLayout container;

	/**
	 * 图片，名字，价格，会员价提示，会员价文本，单位，状态，点菜数量，描述
	 */
	private ImageView imageView;
	private TextView nameText, priceText, memberPriceLabel, memberPriceText,
			unitText, statusText, subtotalText, descText;

	protected SpringEx db; // 数据库操作
	private BaseDialog baseDialog; // 弹出框--基类
	public CursorEx record; // 菜品数据记录
	Context context; // 上下文
	String foodName;
	private String customName; // 自定义名字。
	FoodList foodList; // 代表一个食物列表对象
	private ImageButtonEx addButton;
	private ImageButtonEx subButton;
	FoodMenuView orderDialog;
	private TextView remainText;
	private ImageView soldOutOverlay;

	/**
	 * Column 1 is the dish name, used for image lookup, stock lookup and subtotal keys; a missing
	 * or unreadable column 13 leaves the custom name empty, and refresh then falls back to the
	 * dish name.
	 */
	public FoodItem(Context context, CursorEx record) {
		this.record = record;
		this.foodName = record.getString(1);
		try {
			this.customName = record.getString(13);// 获取自定义名称
		} catch (Exception ignored) {
			customName = "";
		}

		this.db = SpringEx.getInstance(context);
		this.context = context;
	}

	/**
	 * 依次尝试各扩展名，查找该菜品的图片文件
	 *
	 * @return 图片路径，找不到时为 null
	 */
	private String findImagePath() {
		// Looks for root/foods/name.ext; for a dish named Tea it checks Tea.jpg, Tea.jpeg,
		// Tea.png, then Tea.bmp, and returns null if none of them is a regular file.
		final String dir = String.format("%s/foods",
				CurrApplication.getRootPath());
		for (Object ext : FoodItem.imageExtensions) {
			final String path = String.format("%s/%s.%s", dir, foodName, ext
					.toString());

			final File file = new File(path);
			if (file.exists() && file.isFile()) {
				return path;
			}
		}

		return null;
	}

	/**
	 * 刷新显示内容
	 */
	public final void refresh() {
		// The label is the custom name, or the dish name when the custom name is null or empty,
		// followed by column 2.
		if (customName != null && !customName.equals("")) {
			if (nameText != null)
				nameText.setText(String.format("%s %s", customName, record.getString(2)));
		} else {
			if (nameText != null)
				nameText.setText(String.format("%s %s", foodName, record.getString(2)));
		}
		// 是否隐藏 菜谱中 代号
		if (MemoryCache.getInstance().getBooleanOrLoad(
				GlobalParams.HideCaiNoInSelfKey, false, context)) {
			// When the HideCaiNoInSelfKey setting is true, the label is overwritten with column 2
			// alone, discarding the name chosen above.
			if (nameText != null)
				nameText.setText(record.getString(2));
		}

		if (priceText != null)
			priceText.setText(SpringEx.cvtDouble(record.getDouble(5)) + "元");

		// Column 6 is the member price, and zero hides both the label and the value;
		// memberPriceLabel is used without its own null check, so it must have been created
		// whenever memberPriceText has.
		final BigDecimal memberPrice = record.getBigDecimal(6);

		if (memberPriceText != null) {
			if (memberPrice.compareTo(BigDecimal.ZERO) == 0) { // 如果会员价格为0.00
				memberPriceLabel.setVisibility(View.GONE);
				memberPriceText.setVisibility(View.GONE);
			} else {
				memberPriceLabel.setText("会员价：");
				memberPriceText.setText(SpringEx.cvtDouble(memberPrice.doubleValue()));

			}
		}
		if (unitText != null)
			unitText.setText(String.format("/ %s", record.getString(7)));

		if (statusText != null)
			statusText.setText(record.getString(8));

		// desc含两行文字：
		// 第一行显示菜品名称。第二行显示"菜品单价"和"会员价"，会员价不为0时才显示
		if (descText != null) {
			// When the DianCaiTongYiXiaDan cache flag is true the first line shows only column 2;
			// otherwise it uses the same custom-name fallback as the name label.
			boolean needShowFoodNo = MemoryCache.getInstance()
					.getBooleanOrDefault("DianCaiTongYiXiaDan",
							false).booleanValue();
			String foodText = needShowFoodNo ? String.format("%s",
					record.getString(2)) : (customName != null && !customName
					.equals("")) ? String.format("%s %s", customName,
					record.getString(2)) : String.format("%s %s", foodName,
					record.getString(2));
			// The second line prints the raw double price, unlike priceText, which goes through
			// cvtDouble; a price of 12.5 with unit 份 gives "12.5元 /份", and a nonzero member price
			// is appended after two spaces.
			String desc = String.format("%s元 /%s", record.getDouble(5),
					record.getString(7));
			BigDecimal huiYuanJia = record.getBigDecimal(6);
			if (huiYuanJia.compareTo(BigDecimal.ZERO) != 0) {
				desc = String.format("%s  会员价：%s", desc,
						SpringEx.cvtDouble(huiYuanJia.doubleValue()));
			}
			// The scrolling movement method lets the two-line text scroll inside the view when it
			// does not fit.
			descText.setMovementMethod(ScrollingMovementMethod.getInstance());
			descText.setText(String.format("%s%s%s", foodText, "\n", desc));
		}

		// 显示售完状态
		if (soldOutOverlay != null && remainText != null) {
			// 显示剩余份数
			Double remain = null;
			try {
				// A missing cache, a missing key or a non-numeric value leaves remain null; the
				// exception is logged and swallowed so the rest of the cell still refreshes.
				JSONObject json = MainActivity.getCachedJson();
				if (json != null && json.has(foodName)) {
					remain = json.getDouble(foodName);
				}
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage());
			}
			// The overlay is hidden first, so a dish restocked since the last refresh loses its
			// sold-out mask.
			soldOutOverlay.setVisibility(View.INVISIBLE);
			// No stock entry shows nothing, exactly 0 shows 已售完 with the overlay, and any other
			// value shows 剩, the count after trimZeros, then the unit from column 7.
			if (remain == null) {
				remainText.setText("");
			} else if (remain == 0) {
				remainText.setText("已售完");
				soldOutOverlay.setVisibility(View.VISIBLE);
			} else {
				remainText.setText(String.format("剩%s%s",
						DishOrderView.trimZeros(remain.toString()), record.getString(7)));
			}
		}

	}

	/**
	 * Registers the same listener on the container, the picture and the sold-out overlay,
	 * replacing the DetailClickListener that buildView put on the picture.
	 */
	public final void setClickListener(android.view.View.OnClickListener l) {
		if (this.container != null)
			this.container.setOnClickListener(l);
		if (this.imageView != null)
			this.imageView.setOnClickListener(l);
		if (this.soldOutOverlay != null)
			this.soldOutOverlay.setOnClickListener(l);
	}

	// 所有的组件，都设置 触摸事件监听。
	public final void setTouchListener(android.view.View.OnTouchListener l) {
		// The container, the overlay and remainText are left out, and only views that exist at
		// call time receive the listener.
		if (this.imageView != null)
			this.imageView.setOnTouchListener(l);
		if (this.nameText != null)
			this.nameText.setOnTouchListener(l);
		if (this.priceText != null)
			this.priceText.setOnTouchListener(l);
		if (this.memberPriceLabel != null)
			this.memberPriceLabel.setOnTouchListener(l);
		if (this.memberPriceText != null)
			this.memberPriceText.setOnTouchListener(l);
		if (this.unitText != null)
			this.unitText.setOnTouchListener(l);
		if (this.statusText != null)
			this.statusText.setOnTouchListener(l);
		if (this.subtotalText != null)
			this.subtotalText.setOnTouchListener(l);
		if (this.addButton != null)
			this.addButton.setOnTouchListener(l);
		if (this.subButton != null)
			this.subButton.setOnTouchListener(l);
		if (this.descText != null)
			this.descText.setOnTouchListener(l);
	}

	public final void setBaseDialog(BaseDialog value) {
		this.baseDialog = value;
	}

	public final void setFoodList(FoodList value) {
		this.foodList = value;
	}

	public final void setOrderDialog(FoodMenuView value) {
		this.orderDialog = value;
	}

	// 显示该菜品的点菜数量
	public final void updateSubtotal(Map consumption) {
		// The key is the dish name from column 1, matched against the XiaFeiCaiPingID values that
		// FoodList.populateItems loads; a dish with no entry shows 0.
		BigDecimal count = (BigDecimal) consumption.get(this.record.getString(1));
		if (count == null) {
			count = BigDecimal.ZERO;
		}

		if (this.subtotalText != null) {
			subtotalText.setText(SpringEx.cvtDouble(count.doubleValue()));
		}
	}

	/**
	 * 查询该菜品在消费表中对应记录的 PID
	 */
	public final Integer queryConsumePid() {
		// Finds the consumption row whose XiaFeiCaiPingID equals the CaiPingID of the CaiPing row
		// with PID equal to column 0 of this record, and returns its PID, or null when the query
		// gives no cursor.
		String sql;
		sql = "";
		sql += "SELECT xfcp.PID\n";
		sql += "FROM XiaoFeiCaiPing xfcp\n";
		sql += "INNER JOIN CaiPing cp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
		sql += String.format("WHERE cp.PID = %d\n", this.record.getInt(0));
		CursorEx r = this.db.executeSqlRetObj(sql);
		return r == null ? null : r.getInt(0);
	}

	public final Integer getMaxCount() {
		// Returns whatever the list dialog's getOrCreateBillId gives; ReduceClickListener passes
		// it to upgXiaoFeiDan after deleting a line, so foodList and its dialog must be set first.
		return foodList.getDialog().getOrCreateBillId();
	}

	public final View buildView() {
		// The view is built once and later calls return the same container, so layering and image
		// loading happen only on the first call.
		if (this.container != null)
			return this.container;

		imageView = new FoodImageView2(this, context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Tapping the picture opens the detail dialog until setClickListener replaces this
		// listener.
		imageView.setOnClickListener(new DetailClickListener(this));

		// 售完时覆盖在图片上的半透明遮罩
		soldOutOverlay = new ImageView(context);
		// An alpha of 150 out of 255 makes the grey mask semi-transparent over the picture.
		soldOutOverlay.setBackgroundColor(Color.argb(150, 200, 200, 200));
		soldOutOverlay.setVisibility(View.INVISIBLE);

		// Layered in add order: image, sold-out overlay, remaining-count label, all laid into the
		// container.
		FrameLayoutEx column = new FrameLayoutEx();
		column.add(imageView);
		column.add(soldOutOverlay);

		// An existing remainText is reused as it is; otherwise a red label anchored bottom-right
		// is made, with placeholder text that refresh replaces.
		if (null != this.remainText) {
			column.add(this.remainText);
		} else {
			this.remainText = new TextViewEx(context);

			db.setAttr(this.remainText, UiScale.uiSize1, Color.RED, Gravity.RIGHT
					| Gravity.BOTTOM);

			this.remainText.setText("剩余1份");
			column.add(this.remainText);
		}

		this.container = new RelativeLayout(context);
		column.doLayout(this.container);

		// With no local file the image loader is never called, so the picture stays empty rather
		// than showing def_food_img, which appears only when a load runs and fails or has an empty
		// URI.
		final String path = findImagePath();
		if (path != null) {
			String uri = String.format("file:///%s", path);
			// Decoded bitmaps are cached in memory only, in RGB_565, scaled exactly and faded in
			// over 300 ms.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.def_food_img)
					.showImageOnFail(
							R.drawable.def_food_img).resetViewBeforeLoading(
							true).cacheOnDisc(false).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(
							Bitmap.Config.RGB_565).displayer(
							new FadeInBitmapDisplayer(300)).build();
			ImageLoader.getInstance().displayImage(uri, imageView, options);
		}
		return this.container;
	}

	// #region readonly components

	public final TextView getNameText() {
		if (this.nameText == null) {
			// Created once, drawn bold, and opens the detail dialog when tapped.
			this.nameText = new TextViewEx(this.context);
			this.nameText.getPaint().setFakeBoldText(true);
			this.nameText.setOnClickListener(new DetailClickListener(this));
		}
		return this.nameText;
	}

	public final TextView getPriceText() {
		if (this.priceText == null) {
			this.priceText = new TextViewEx(this.context);
		}
		return this.priceText;
	}

	public final TextView getMemberLabel() {
		if (this.memberPriceLabel == null) {
			this.memberPriceLabel = new TextViewEx(this.context);
			this.memberPriceLabel.setBackgroundResource(R.drawable.food_adp_hyj_bg);
		}
		return this.memberPriceLabel;
	}

	public final TextView getMemberPriceText() {
		if (this.memberPriceText == null) {
			this.memberPriceText = new TextViewEx(this.context);
		}
		return this.memberPriceText;
	}

	public final TextView getUnitText() {
		if (this.unitText == null) {
			this.unitText = new TextViewEx(this.context);
		}
		return this.unitText;
	}

	public final TextView getStatusText() {
		if (this.statusText == null) {
			this.statusText = new TextViewEx(this.context);
		}
		return this.statusText;
	}

	public final TextView getSubtotalText() {
		if (this.subtotalText == null) {
			this.subtotalText = new TextViewEx(this.context);
		}
		return this.subtotalText;
	}

	public final ImageButtonEx getAddButton() {
		if (this.addButton == null) {
			this.addButton = new ImageButtonEx(this.context,
					R.drawable.food_adp_add_up, R.drawable.food_adp_add_down);

			// ShuangZiXingDingZhiKey swaps in one image for both the up and down states, and
			// BoZiDingZhiKey changes the caption to 确认.
			if (MemoryCache.getInstance().getBooleanOrLoad(
					GlobalParams.ShuangZiXingDingZhiKey, false, this.context))
				this.addButton.setImg(R.drawable.food_adp_add_szx,
						R.drawable.food_adp_add_szx);

			this.addButton.setTextColor(Color.WHITE);
			this.addButton.setText("点菜");
			if (MemoryCache.getInstance().getBooleanOrDefault(
					GlobalParams.BoZiDingZhiKey, false)) {
				this.addButton.setText("确认");
			}


		}

		// 判断是否已经售完
		Double remain = null;
		// Unlike the setup above, this stock check runs on every call, so calling getAddButton
		// again after stock changes switches the listener between SoldOutClickListener and
		// OrderClickListener and the text colour between grey and white; only a value of exactly 0
		// counts as sold out.
		try {
			JSONObject json = MainActivity.getCachedJson();
			if (json != null && json.has(foodName)) {
				remain = json.getDouble(foodName);
			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}
		if (remain != null && remain == 0) {
			// 已售完
			this.addButton.setTextColor(Color.GRAY);
			this.addButton.setOnClickListener(new SoldOutClickListener(this));
		} else {
			// 可以点餐
			this.addButton.setTextColor(Color.WHITE);
			this.addButton.setOnClickListener(new OrderClickListener(this));

		}

		return this.addButton;
	}

	public final ImageButtonEx getSubButton() {
		if (this.subButton == null) {
			// Created once, with a ReduceClickListener that lowers this dish's ordered quantity by
			// one portion.
			this.subButton = new ImageButtonEx(this.context,
					R.drawable.food_adp_sub_up, R.drawable.food_adp_sub_down);
			this.subButton.setOnClickListener(new ReduceClickListener(this));

			this.subButton.setTextColor(Color.WHITE);
			subButton.setText("-1");
		}

		return this.subButton;
	}

	public final TextView getDescText() {
		if (this.descText == null) {
			this.descText = new TextViewEx(this.context);

		}
		return this.descText;
	}
}
