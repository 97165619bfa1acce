/*
 * One row of the checkout order list: a horizontal strip with a sequence mark, name and unit,
 * quantity and unit, total, and a coloured status label for main items. The constructor builds and
 * lays out the views first, then stores the item data, fills the texts and picks the label by
 * status code; status 0 makes the label a delete button. Every row of one load shares the same
 * rows list through setRows, so a delete tap can highlight one row and find related parent and
 * sub-item rows.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

public final class OrderItemView extends LinearLayout {
  final CheckoutDialog activity;

  private TextView statusView;

  private TextView nameView;

  private TextView priceView;

  private TextView totalView;

  /**
   * Position among main items, starting at 1; null marks a sub-item, which shows " >>" and gets no
   * status label or separator line.
   */
  public Integer seq;

  public String name;

  /**
   * Must be non-null, since the switch below unboxes it; OrderItemsLoader always passes 0.
   */
  public Integer status;

  public String unit;

  public BigDecimal quantity;

  public String quantityUnit;

  public BigDecimal total;

  public Integer itemId;

  public String code;

  public BigDecimal unitPrice;

  /**
   * Item id of the parent row for a sub-item, null for a main item; DeleteItemListener2 compares
   * it with other rows' itemId.
   */
  public Integer parentId;
  public String note;
  /**
   * Starts as an empty list and stays so until setRows replaces it with the list shared by all
   * rows.
   */
  List rows = new Vector();

  public OrderItemView(CheckoutDialog activity,
                       Context context,
                       Integer seq,
                       String name,
                       Integer status,
                       String unit,
                       BigDecimal quantity,
                       String quantityUnit,
                       BigDecimal total,
                       Integer itemId,
                       String code,
                       BigDecimal unitPrice,
                       Integer parentId,
                       String note) {
    super(context);
    this.activity = activity;
    this.seq = seq;

    this.statusView = new TextViewEx(this.getContext());
    activity.applyDefaultTextStyle(this.statusView);
    this.statusView.setTextColor(Color.WHITE);

    this.nameView = new TextViewEx(this.getContext());
    activity.applyDefaultTextStyle(this.nameView);
    this.nameView.setGravity(Gravity.CENTER);

    this.priceView = new TextViewEx(this.getContext());
    activity.applyDefaultTextStyle(this.priceView);
    this.priceView.setGravity(Gravity.CENTER);

    this.totalView = new TextViewEx(this.getContext());
    activity.applyDefaultTextStyle(this.totalView);
    this.totalView.setGravity(Gravity.CENTER);

    TextView seqTextView = new TextViewEx(this.getContext());
    activity.applyDefaultTextStyle(seqTextView);
    seqTextView.setGravity(Gravity.CENTER);

    GridBagLayout lineLayout = new GridBagLayout();
    lineLayout.setOrientation(0);

    if (this.seq != null) {
      // For example, seq 3 shows "3、".
      seqTextView.setText(String.format("%s、", this.seq));
    } else {
      seqTextView.setText(" >>");
    }

    // Weights 1:3:1:1 give the name column half of the row width (3 of 6); main items add the status label.
    lineLayout.add(seqTextView, 1);
    lineLayout.add(this.nameView, 3);
    lineLayout.add(this.priceView, 1);
    lineLayout.add(this.totalView, 1);

    Integer gIdx = this.seq;
    if (gIdx != null) {
      lineLayout.add(this.statusView, 1);
    }

    LinearLayout topLayout = new LinearLayout(this.getContext());
    lineLayout.doLayout(topLayout);

    LinearLayout bottomLayout = new LinearLayout(this.getContext());
    // Only main rows get the separator drawable; NORTH places it above the row's content.
    if (this.seq != null) {
      bottomLayout.setBackgroundResource(R.drawable.bill_mgr_line);
    }
    BorderLayout rowLayout = new BorderLayout();
    rowLayout.add(topLayout, BorderLayout.POSTION.CENTER);
    rowLayout.add(bottomLayout, BorderLayout.POSTION.NORTH);

    rowLayout.doLayout(this);

    this.name = name;
    this.status = status;
    this.unit = unit;
    this.quantity = quantity;
    this.quantityUnit = quantityUnit;
    this.total = total;
    this.itemId = itemId;
    this.code = code;
    this.unitPrice = unitPrice;
    this.parentId = parentId;
    this.note = note;

    // Quantity and total must be non-null, as both are converted with doubleValue.
    priceView.setText(String.format("%s%s",
                                    activity.formatPrice(Double.valueOf(quantity.doubleValue())),
                                    this.quantityUnit));
    // Any ".00" is removed from the currency text, so a total of 12.00 drops its cents while 12.50
    // keeps them.
    totalView.setText(NumberFormat.getCurrencyInstance().format(total.doubleValue())
          .replace(".00", ""));
    nameView.setText(String.format("%s %s", this.name, this.unit));

    // Codes 0 to 5 and 99 set the label to delete, sent, served, returned, gift, other and unpaid;
    // any other code leaves the label blank with no background.
    switch (this.status) {
      case 0:
        this.statusView.setBackgroundResource(R.drawable.bill_mgr_food_flag_local);
        this.statusView.setText("删除");
        this.statusView.setOnClickListener(new DeleteItemListener2(this));
        break;
      case 1:
        this.statusView.setBackgroundResource(R.drawable.bill_mgr_food_flag_send);
        this.statusView.setText("已送");
        break;
      case 2:
        this.statusView.setBackgroundResource(R.drawable.bill_mgr_food_flag_ys);
        this.statusView.setText("已上");
        break;
      case 3:
        this.statusView.setBackgroundResource(R.drawable.bill_mgr_food_flag_tc);
        this.statusView.setText("退菜");
        break;
      case 4:
        this.statusView.setBackgroundResource(R.drawable.bill_mgr_food_flag_gift);
        this.statusView.setText("赠送");
        break;
      case 5:
        this.statusView.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
        this.statusView.setText("其他");
        break;
      case 99:
        this.statusView.setBackgroundResource(R.drawable.bill_mgr_food_flag_other);
        this.statusView.setText("未付款");
        break;
    }

  }

  /**
   * The loader passes the same list to every row and keeps adding rows to it, so by the time a row
   * is tapped the list holds all rows.
   */
  public final void setRows(List rows) {
    this.rows = rows;
  }
}
