/*
 * Shows one ordered dish for confirmation: its name, a price breakdown, an optional picture, unit
 * choice buttons and quantity controls, with cancel and confirm buttons. createContentView builds
 * the widgets and stores each in a field. onStart then starts background tasks that read the dish
 * row and the unit list and fill those fields and views. Click listeners and tasks read and write
 * the shared selection fields quantity, unitName, unitPrice and feePerUnit directly, and
 * updatePriceText redraws from them. saveQuantity writes the chosen quantity, unit and price back
 * to the XiaoFeiCaiPing row and calls upgXiaoFeiCaiPing on each row attached to it.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;
import com.bralarel.selforder.bill2.FoodMenuView;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConfirmOrderDialog extends BaseDialog {
	/**
	 * PID of the dish's XiaoFeiCaiPing row. When it is null, onStart only logs an error and does
	 * not load the dish.
	 */
	Integer dishId;
	/**
	 * Matched against CaiPing.CaiPingID for the unit list, and used as the picture's file name.
	 */
	String dishCode;
	
	// 控件
	protected LinearLayout quantityRow;
	TextView nameView;
	protected TextView priceView;
	private ImageButtonEx cancelButton;
	private ImageButtonEx confirmButton;
	private TextView tipView;

	TextView quantityView;
	/**
	 * unitButtons, unitNames and unitPrices are parallel lists: index i of each describes the same
	 * unit. LoadUnitPricesTask fills them together and refreshUnitButtons reads them together.
	 */
	List unitButtons = new Vector();
	List unitNames = new Vector();
	List unitPrices = new Vector();
	
	// 消费点菜
	BigDecimal quantity;
	/**
	 * The selected unit and its price. A null unitName makes the next button refresh pick the
	 * first unit in the list, together with that unit's price.
	 */
	String unitName;
	BigDecimal unitPrice;
	/**
	 * Per-unit processing fee: the stored JiaGongFei divided by the stored quantity in
	 * LoadDishTask2, so the fee follows every quantity change.
	 */
	BigDecimal feePerUnit;
	/**
	 * Extra charge per unit of quantity. Null or zero leaves it out of both the total and the
	 * price text.
	 */
	BigDecimal extraFee = null;
	
	/**
	 * LoadUnitPricesTask replaces this with its own map, in which missing or non-positive ratios
	 * are stored as 1.
	 */
	Map unitRatios = new LinkedHashMap();  // 各单位的比例
	
	/**
	 * While this is null, cancelling deletes the dish's rows; once it is set, cancel only closes
	 * the dialog.
	 */
	OrderBillDialog cart;
	
	FoodMenuView orderSession;
	
	/**
	 * Created only by createPriceView when the picture setting is on, and stays null otherwise;
	 * LoadFoodImageTask writes into it.
	 */
	protected ImageView foodImage;
	
	public ConfirmOrderDialog(Context context) {
		super(context);
	}

	// 按指定尺寸异步加载菜品图片
	void loadFoodImage(int width, int height) {
		// The string argument is not read by the task. Decoding runs off the UI thread and the
		// result lands in foodImage, so this needs the picture setting on.
		new LoadFoodImageTask(this, width, height).execute(new String[] {""});
	}

	// 显示数量、单价、附加费用及合计
	void updatePriceText(BigDecimal newQuantity, String newUnitName, BigDecimal newUnitPrice, BigDecimal newFeePerUnit) {
		// Total = quantity × unit price + quantity × feePerUnit + quantity × extraFee, set to
		// scale 2 half-even. For example, quantity 2, price 12.5, feePerUnit 1 and extraFee 3 give
		// an extra term of 6, a fee term of 2 and 33.00 before trimZeros.
		BigDecimal specFeeTotal = newFeePerUnit.multiply(newQuantity);
		BigDecimal extraFeeTotal = BigDecimal.ZERO;
		// compareTo is used rather than equals, so 0 and 0.00 both count as no extra fee.
		if (extraFee != null && extraFee.compareTo(BigDecimal.ZERO) != 0)
			extraFeeTotal = newQuantity.multiply(extraFee);

		String quantityStr = DishOrderView.trimZeros(db.cvtDouble(newQuantity.doubleValue()));
		String unitPriceStr = DishOrderView.trimZeros(newUnitPrice.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
		String priceString = newQuantity.multiply(newUnitPrice).add(specFeeTotal).add(extraFeeTotal).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();

		StringBuilder sb = new StringBuilder(String.format("%s%s X %s", quantityStr, newUnitName, unitPriceStr));
		// Each surcharge term is shown only when it is non-zero, and the extra fee term always
		// comes before the processing fee term.
		if (extraFeeTotal.compareTo(BigDecimal.ZERO) != 0)
			sb.append(" + ").append(DishOrderView.trimZeros(extraFeeTotal.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
		if (specFeeTotal.compareTo(BigDecimal.ZERO) != 0)
			sb.append(" + ").append(DishOrderView.trimZeros(specFeeTotal.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
		sb.append(" = ").append(DishOrderView.trimZeros(priceString));

		priceView.setText(sb.toString());
		// The quantity box shows the cvtDouble text as is, without the trimZeros pass used in the
		// price line.
		quantityView.setText(String.format("%s", db.cvtDouble(newQuantity.doubleValue())));
	}

	// 保存点菜数量和单位，附属菜品按新数量同比调整
	void saveQuantity(BigDecimal newQuantity) {
		// The unit and price come from the unitName and unitPrice fields, not from parameters, so
		// the unit must be selected before saving.
		String sql = "";
		sql += "UPDATE XiaoFeiCaiPing\n";
		sql += "   SET DianCaiShiJian = datetime('now','localtime')\n";
		// The dish row takes the new quantity. Rows attached through MainCai are first scaled by
		// the ratio of the new quantity to the stored one, so a side at 2 becomes 6 when the dish
		// goes from 1 to 3.
		sql += String.format("   ,DianCaiShuLiang = CASE WHEN PID = %d THEN %s ELSE DianCaiShuLiang END\n",
				dishId, newQuantity.toString());
		sql += String.format("   ,DanWei = CASE WHEN PID = %d THEN '%s' ELSE DanWei END\n",
				dishId, String.valueOf(unitName).replace("'", "''"));
		// Matches the dish row and every row whose MainCai is the dish; IFNULL maps a null MainCai
		// to -1, so unattached rows match only when dishId is -1. The CASE arms leave attached
		// rows' quantity and unit unchanged, so they get only the new order time here.
		sql += String.format("WHERE PID = %d OR IFNULL(MainCai, -1) = %d\n", dishId, dishId);
		try {
			// scaleChildren runs while the dish row still holds its old quantity. If it throws,
			// the UPDATE is skipped and the error is only logged.
			db.scaleChildren(dishId, newQuantity);
			execSql(sql);
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
		// The unit's price goes with it, as on the screen; the parts' money follows their new
		// quantities, and the caller then brings the dish row up to date (SpringEx: parts with
		// flag false first, the main row last).
		db.executeUpdateSql("UPDATE XiaoFeiCaiPing SET JiaGe = ? WHERE PID = ?", unitPrice, dishId);
		for (CursorEx part : db.executeSqlRetList("SELECT PID FROM XiaoFeiCaiPing WHERE MainCai = ?", dishId))
			db.upgXiaoFeiCaiPing(part.getInt(0), false);
	}

	// 刷新各单位按钮的选中状态
	void refreshUnitButtons() {
		// If no unit is selected yet, the first entry becomes the selection, so every later entry
		// is compared against it.
		for (int i = 0; i < unitNames.size(); i++) {
			String name = (String)unitNames.get(i);
			ImageButtonEx button = (ImageButtonEx)unitButtons.get(i);
			if (unitName == null) {
				unitName = name;
				unitPrice = (BigDecimal)unitPrices.get(i);
			}
			if (name.equals(unitName))
				button.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
			else
				button.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);

			// With this setting on, the check images set just above are replaced by the other
			// selected and unselected pair.
			if (getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false)) {
				if (name.equals(unitName))
					button.setImg(R.drawable.food_type_sel_up_szx, R.drawable.food_type_sel_up_szx);
				else
					button.setImg(R.drawable.food_type_unsel_up_szx, R.drawable.food_type_unsel_up_szx);
			}
		}
	}

	public final void setCart(OrderBillDialog cart) {
		this.cart = cart;
	}
	
	public final void setOrderSession(FoodMenuView orderSession) {
		this.orderSession = orderSession;
	}
	
	public final void setDishId(Integer dishId) {
		this.dishId = dishId;
	}
	
	public final void setDishCode(String dishCode) {
		this.dishCode = dishCode;
	}
	
	public final void setExtraFee(BigDecimal extraFee) {
		this.extraFee = extraFee;
	}
	
	@Override
	public View createContentView() {
        // Each creator below also stores its widget in a field, so the restyling in the else
        // branch and the later tasks depend on these calls running first.
        AbsoluteLayoutEx rowLayout = new AbsoluteLayoutEx(); 
        rowLayout.setOrientation(1);
        
        rowLayout.add(createNameView(), 80);
        
        rowLayout.add(createPriceView(), 230);
        
        rowLayout.add(createTipView(), 430);
        
        rowLayout.add(createQuantityControls(), 520);
        rowLayout.addGlue(540);
        
        rowLayout.add(createButtonRow(), 630);
        rowLayout.addGlue(648);
        
        LinearLayout contentLayout = new LinearLayout(getContext());
        rowLayout.doLayout(contentLayout);
        
        // Without the ShuangZiXingDingZhiKey setting, the content keeps its background image. With
        // it, the views get smaller text and the column is wrapped in a horizontal layout.
        if (!getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false))
        	contentLayout.setBackgroundResource(R.drawable.confirm_order_nozf_bg);
        
        // 左右结构布局
		else {
			// 菜名，文字居中
			db.setAttr(nameView, UiScale.uiSize3, Color.BLACK, Gravity.CENTER);
			
			// 菜的信息
			db.setAttr(priceView, UiScale.uiSize3, Color.BLACK, Gravity.CENTER);
			
			// 提示文字，居中
			db.setAttr(tipView, UiScale.uiSize3, Color.RED, Gravity.CENTER);
			
			// The buttons drop from the uiSize3 + 20 set in createButtonRow to uiSize3 - 12.
			db.setAttr(cancelButton, UiScale.uiSize3 - 12, Color.BLACK, Gravity.CENTER);
			db.setAttr(confirmButton, UiScale.uiSize3 - 12, Color.BLACK, Gravity.CENTER);
			
			nameView.setBackgroundColor(Color.rgb(253, 209, 0));
			contentLayout.setBackgroundColor(Color.WHITE);
			// The second setBackgroundColor call replaces the first, so only this color remains.
			contentLayout.setBackgroundColor(Color.rgb(237, 235, 246));
			
			// The content goes into a horizontal grid after glue of 300 and 2, at width 190. A
			// fresh LinearLayout then receives the grid and becomes the returned view.
			GridBagLayout columnLayout = new GridBagLayout();
			columnLayout.setOrientation(0);
			
			columnLayout.addGlue(300);
		
			columnLayout.addGlue(2);
			columnLayout.add(contentLayout, 190);
			
			contentLayout = new LinearLayout(getContext());
			columnLayout.doLayout(contentLayout);
		}
        
        return contentLayout;
    }
	
	protected View createPriceView() {
		View layout;
		
		priceView = new TextViewEx(getContext());
		db.setAttr(priceView, UiScale.uiSize3 + 20, Color.BLACK, Gravity.CENTER);
		
		// With the picture setting off, the price text stands alone and foodImage stays null.
		if (!getBooleanSetting("ZiZhuDianCanQueRenMianBanXianShiTuPian", false))
			layout = priceView;
		else {
			foodImage = new SizeNotifyingImageView(this, getContext());
	        foodImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			GridBagLayout columnLayout = 
		             new GridBagLayout();
		        columnLayout.setOrientation(0);
		        
		        columnLayout.addGlue(10);

		        // Widths are a 10 gap, the 190 picture, a 10 gap, the 380 price text and a 10 gap,
		        // plus 190 of trailing glue unless the ShuangZiXingDingZhiKey layout is on.
		        columnLayout.add(foodImage, 190);
		        columnLayout.addGlue(10);

		        columnLayout.add(priceView, 380);
		        columnLayout.addGlue(10);
		        
		        // 左右布局时不留右侧空白
		        if (!getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false))
		        columnLayout.addGlue(190);

		        LinearLayout imageRowLayout = new LinearLayout(getContext());
		        layout = imageRowLayout;
		        columnLayout.doLayout(imageRowLayout);
		}
		
		return layout;
	}
	
	protected final View createNameView() {
		nameView = new TextViewEx(getContext());
		db.setAttr(nameView, UiScale.uiSize3 + 20, Color.BLACK, Gravity.CENTER);
		
		// Fake bold makes the Paint draw the name bold without needing a bold typeface.
		nameView.getPaint().setFakeBoldText(true);

        return nameView;
    }
	
	protected final View createTipView() {
		tipView = new TextViewEx(getContext());
		tipView.setText("菜品一经确认，恕不退换，谢谢！");
		db.setAttr(tipView, UiScale.uiSize3 + 20, Color.RED, Gravity.CENTER);
		
		return tipView;
	}
	
	protected final View createQuantityControls() {
		LinearLayout layout;
		ImageButtonEx reduceButton;
		ImageButtonEx addButton;
		
		// Read straight from GlobalParams rather than through getBooleanSetting. True hides the
		// -1, quantity and +1 controls.
		Boolean cannotChangeQuantity = GlobalParams.getInstance(getContext()).getBooleanOrDefault("ZiZhuDianCaiBuNengGaiShuLiang", false);

		reduceButton = new ImageButtonEx(
				getContext(), 
        		R.drawable.confirm_order_cancel_up, 
        		R.drawable.confirm_order_cancel_down);
		reduceButton.setText("-1");
        reduceButton.setOnClickListener(new QuantityDecreaseListener(this, (byte) 0));
        db.setAttr(reduceButton, UiScale.uiSize3 + 15, Color.WHITE, Gravity.CENTER);
        
        addButton = new ImageButtonEx(
        		getContext(), 
        		R.drawable.confirm_order_commit_up, 
        		R.drawable.confirm_order_commit_down);
        addButton.setText("+1");
        addButton.setTextColor(Color.WHITE);
        addButton.setOnClickListener(new IncrementClickListener(this));
        db.setAttr(addButton, UiScale.uiSize3 + 15, Color.WHITE, Gravity.CENTER);
        
        quantityView = new TextViewEx(getContext());
        quantityView.setGravity(Gravity.CENTER);
        quantityView.setTextSize(UiScale.uiSize3 + 15);
        quantityView.setTextColor(Color.BLACK);
        quantityView.setBackgroundResource(R.drawable.bian_ma_dian_cai_input);
        
        if (cannotChangeQuantity) {
        	// INVISIBLE rather than GONE keeps the hidden views' space, so the row's layout does
        	// not shift.
        	reduceButton.setVisibility(View.INVISIBLE);
        	addButton.setVisibility(View.INVISIBLE);
        	quantityView.setVisibility(View.INVISIBLE);
        } else {
        	reduceButton.setVisibility(View.VISIBLE);
        	addButton.setVisibility(View.VISIBLE);
        	quantityView.setVisibility(View.VISIBLE);
        }
        
        // Starts empty; LoadUnitPricesTask lays its unit buttons into it once the unit list is
        // read.
        quantityRow = new LinearLayout(getContext());  // 用于添加各个单位的按钮
        
        GridBagLayout columnLayout = 
             new GridBagLayout();
        // Widths add up to 776: 363 for the unit row, 121 each for -1, the quantity and +1, and
        // five gaps of 10.
        columnLayout.addGlue(10);
        columnLayout.add(quantityRow, 363);
        columnLayout.addGlue(10);
        columnLayout.add(reduceButton, 121);
        columnLayout.addGlue(10);
        columnLayout.add(quantityView, 121);
        columnLayout.addGlue(10);
        columnLayout.add(addButton, 121);
        columnLayout.addGlue(10);

        layout = new LinearLayout(getContext());
        columnLayout.doLayout(layout);
        
        return layout;
	}

	protected final View createButtonRow() {
		cancelButton = new ImageButtonEx(
				getContext(), 
				R.drawable.confirm_order_cancel_up,
				R.drawable.confirm_order_cancel_down);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new CancelClickListener(this));
		db.setAttr(cancelButton, UiScale.uiSize3 + 20, Color.BLACK, Gravity.CENTER);

		confirmButton = new ImageButtonEx(
				getContext(), 
				R.drawable.confirm_order_commit_up, 
				R.drawable.confirm_order_commit_down);
		confirmButton.setText("确定");
		// onStart sets this label again, based on DianCaiTongYiXiaDanKey.
		confirmButton.setOnClickListener(new DishOrderListener(this, (byte) 0));
		db.setAttr(confirmButton, UiScale.uiSize3 + 20, Color.BLACK, Gravity.CENTER);

		GridBagLayout columnLayout = new GridBagLayout();
		// Widths: 28 + 148 + 78 + 148 + 28 = 430.
		columnLayout.addGlue(28);
		columnLayout.add(cancelButton, 148);
		columnLayout.addGlue(78);
		columnLayout.add(confirmButton, 148);
		columnLayout.addGlue(28);

		LinearLayout buttonRowLayout = new LinearLayout(getContext());
		
		columnLayout.doLayout(buttonRowLayout);
		
		return buttonRowLayout;
	}
	
	
	public final OrderBillDialog getCart() {
		return cart;
	}

	public final Integer getDishId() {
		return dishId;
	}
	
	@Override
	protected void onStart() {
        // Both tasks write the shared unit fields. LoadUnitPricesTask picks the first unit only
        // while unitName is still null, whereas LoadDishTask2 sets unitName and unitPrice from the
        // stored row.
        new LoadUnitPricesTask(this).execute(new String[] {""});
        
		if (dishId == null) {
            LogUtils.e("xfcpPID is null");
        } else {
        	new LoadDishTask2(this, dishId).execute(new String[] {""});
        }
		
        // With DianCaiTongYiXiaDanKey on, confirm shows the add-to-cart label instead; this needs
        // confirmButton already set by createButtonRow.
        if (getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false)) {
        	confirmButton.setText("加入购物车"); 
        } else 
        	confirmButton.setText("确定");
	}
}
