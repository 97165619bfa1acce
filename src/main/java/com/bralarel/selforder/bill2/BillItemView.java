/*
 * Renders one bill line as a row of sequence number, name with unit, price and amount. Numbered
 * lines also get a status flag and a divider strip at NORTH. BillLoadTask creates one view per
 * bill row and passes a null sequence number for rows that have a parent item. It hands every row
 * the same shared list through setRows. The flag text and drawable come from statusCode, and only
 * status 0 gets a DeleteItemListener, which reads this row's fields and the shared list to decide
 * what to delete.
 */
package com.bralarel.selforder.bill2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

public final class BillItemView extends LinearLayout
{

    final BillDialog dialog;
    /**
     * This is null for child rows. Such a row then shows " >>" instead of "n、" and gets no flag
     * cell and no divider.
     */
    public Integer seqNo;
    public String itemName;
    // 0 -- 本地 1 -- 已送 2--已上 3--退菜 4 赠送
    public Integer statusCode;
    public String unitName;
    public BigDecimal unitPrice;
    public String priceUnit;
    public BigDecimal amount;
    /**
     * DeleteItemListener compares this with other rows' parentItemId to find set-meal children. It
     * is also the value passed to delFoods when this row is the delete target.
     */
    public Integer itemId;
    public String remark;
    public BigDecimal extraFee;
    /**
     * This is null for top-level rows. For a child row it holds the itemId of its parent row,
     * which is how DeleteItemListener links them.
     */
    public Integer parentItemId;
    public String extraNote;
    //-----------------------------------
    private TextView flagView, nameView, priceView, amountView;
    /**
     * Starts as an empty list of its own until setRows swaps in the list shared by all rows of one
     * load. DeleteItemListener walks that list to highlight rows and find parent or child rows.
     */
    List rows = new Vector<>();

    public BillItemView(BillDialog dialog, Context context, Integer seqNo, String itemName, Integer cookStatus, String unitName,
                        BigDecimal unitPrice, String priceUnit, BigDecimal amount,
                        Integer itemId, String remark, BigDecimal extraFee,
                        Integer parentItemId, String extraNote)
    {
        super(context);
        BorderLayout.POSTION align;
        this.dialog = dialog;
        this.seqNo = seqNo;
        this.flagView = new TextViewEx(getContext());
        this.dialog.applyDefaultTextStyle(this.flagView);
        this.flagView.setTextColor(Color.WHITE);

        this.nameView = new TextViewEx(getContext());
        this.dialog.applyDefaultTextStyle(this.nameView);
        this.nameView.setGravity(Gravity.CENTER);

        this.priceView = new TextViewEx(getContext());
        this.dialog.applyDefaultTextStyle(this.priceView);
        this.priceView.setGravity(Gravity.CENTER);

        this.amountView = new TextViewEx(getContext());
        this.dialog.applyDefaultTextStyle(this.amountView);
        this.amountView.setGravity(Gravity.CENTER);

        // AutoMainHideJeKey hides the amount column here, matching BillDialog hiding the total.
        if (this.dialog.getBooleanSetting(GlobalParams.AutoMainHideJeKey,false)){
            this.amountView.setVisibility(GONE);
         }
        TextView seqNoView = new TextViewEx(getContext());
        this.dialog.applyDefaultTextStyle(seqNoView);
        seqNoView.setGravity(Gravity.CENTER);

        GridBagLayout rows = new GridBagLayout();
        rows.setOrientation(0);
        // For example, seqNo 3 shows "3、" and a null seqNo shows " >>".
        if (this.seqNo != null){
            seqNoView.setText(String.format("%s、",this.seqNo));
        } else {
            seqNoView.setText(" >>");
        }
        rows.add(seqNoView, 1);
        rows.add(this.nameView, 3);
        rows.add(this.priceView, 1);
        rows.add(this.amountView, 1);

        // Child rows get no flag cell, so they have no delete button of their own, and they lay
        // out one cell fewer.
        if (this.seqNo != null) {
            rows.add(this.flagView, 1);
        }
        LinearLayout ln = new LinearLayout(getContext());
        rows.doLayout(ln);
        align = BorderLayout.POSTION.CENTER;
        LinearLayout lnBottom = new LinearLayout(getContext());
        // Only numbered rows get the line drawable, so a child row has no divider.
        if (this.seqNo != null) {
            lnBottom.setBackgroundResource(R.drawable.bill_mgr_line);
        }
        BorderLayout boxs = new BorderLayout();
        boxs.add(ln, align);
        align = BorderLayout.POSTION.NORTH;
        boxs.add(lnBottom, align);
        boxs.doLayout(this);

        // The data fields are assigned after the layout is built. Nothing above reads them except
        // seqNo, which was set earlier.
        this.itemName = itemName;
        this.statusCode = cookStatus;
        this.unitName = unitName;
        this.unitPrice = unitPrice;
        this.priceUnit = priceUnit;
        this.amount = amount;
        this.itemId = itemId;
        this.remark = remark;
        this.extraFee = extraFee;
        this.parentItemId = parentItemId;
        this.extraNote = extraNote;

        // The price text is the formatPrice result of unitPrice followed directly by priceUnit,
        // with no space between.
        String priceText = String.format("%s%s", dialog.formatPrice(unitPrice.doubleValue()), priceUnit);
        this.priceView.setText(priceText);
        // Uses the default locale's currency format and then drops a literal ".00". A value of
        // 12.00 shows as a whole number, while 12.50 keeps its cents.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        String amtText = nf.format(amount.doubleValue()).replace(".00","");
        this.amountView.setText(amtText);
        this.nameView.setText(String.format("%s %s", itemName, unitName));
        // The values 5 and 99 share the "other" drawable. Any unlisted value leaves the flag blank
        // and unclickable.
        switch(cookStatus){
            // Only status 0 rows can be deleted, and BillLoadTask always passes 0 here.
            case 0:
                this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_local);
                this.flagView.setText("删除");
                this.flagView.setOnClickListener(new DeleteItemListener(this));
                break;
            case 1:
                this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
                this.flagView.setText("已送");
                break;
            case 2:
                this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_ys);
                this.flagView.setText("已上");
                break;
            case 3:
                this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_tc);
                this.flagView.setText("退菜");
                break;
            case 4:
                this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_gift);
                this.flagView.setText("赠送");
                break;
            case 5:
                this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
                this.flagView.setText("其他");
                break;
            case 99:
                this.flagView.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
                this.flagView.setText("未付款");
                break;
            default:
                break;
        }
    }

    /**
     * BillLoadTask calls this with the list that collects every row of the load, so each row sees
     * all its siblings once that loop ends.
     */
    public final void setRows(List rows)
    {
        this.rows = rows;
    }
}
