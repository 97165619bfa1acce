/*
 * Builds a confirm-order dialog with no payment buttons: a vertical stack of name, price area and
 * button row over a fixed background. The price area is either one centered price label or, when
 * the ZiZhuDianCanQueRenMianBanXianShiTuPian setting is on, a food image beside a column holding
 * price, title and quantity row. createContentView must assign titleView before it calls
 * createPriceView. The priceView and foodImage fields filled here are inherited, so they are
 * shared with ConfirmOrderDialog.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

public final class ConfirmOrderNoPayDlg extends ConfirmOrderDialog {

    private View titleView;

    /**
     * 构造函数
     */
    public ConfirmOrderNoPayDlg(Context context) {
        super(context);

        // With the cached flag set the dialog is sized 1000 by 648; otherwise the parent's width
        // and height are kept.
        if(MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
            this.width = 1000;
            this.height = 648;
        }

    }

    @Override
    public final View createContentView() {
        createTipView();

        // titleView must be assigned before createPriceView runs, because the image layout
        // places it in its column.
        titleView = createQuantityControls();

        AbsoluteLayoutEx rowLayout = new AbsoluteLayoutEx();
        rowLayout.setOrientation(1);
        // The stops 80, 520, 540, 630 and 648 run in increasing order, and the last equals the 648
        // height set in the constructor when the cached flag is on.
        rowLayout.add(createNameView(), 80);
        rowLayout.add(createPriceView(), 520);
        rowLayout.addGlue(540);
        rowLayout.add(createButtonRow(), 630);
        rowLayout.addGlue(648);

        LinearLayout retLL = new LinearLayout(getContext());
        retLL.setBackgroundResource(R.drawable.confirm_order_nozf_bg);
        rowLayout.doLayout(retLL);
        return retLL;
    }

    @Override
    protected final View createPriceView() {
        priceView = new TextViewEx(getContext());
        db.setAttr(priceView, UiScale.uiSize3 + 20, Color.BLACK, Gravity.CENTER);


        boolean ziZhuDianCanQueRenMianBanXianShiTuPian =
                getBooleanSetting("ZiZhuDianCanQueRenMianBanXianShiTuPian", false);

        // With the setting off, no image is created and quantityRow is left where it is.
        if(!ziZhuDianCanQueRenMianBanXianShiTuPian) return priceView;

        // 显示图片
        db.removeViewFormParent(quantityRow);
        // quantityRow was detached just above because an Android view can have only one parent;
        // row1 then stacks price, title and quantity with 10-unit gaps.
        GridBagLayout row1= new GridBagLayout();
        row1.setOrientation(1);
        row1.addGlue(10);
        row1.add(priceView, 200);
        row1.addGlue(10);
        row1.add(titleView, 100);
        row1.addGlue(10);
        row1.add(quantityRow, 100);
        LinearLayout row1LL = new LinearLayout(getContext());
        row1.doLayout(row1LL);

        foodImage = new SizeNotifyingImageView(this, getContext());
        foodImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        GridBagLayout mainRow= new GridBagLayout();
        // mainRow uses the other orientation from row1, so the image sits beside that column, each
        // with weight 100.
        mainRow.setOrientation(0);
        mainRow.addGlue(2);
        mainRow.add(foodImage, 100);
        mainRow.addGlue(2);
        mainRow.add(row1LL,100);

        mainRow.addGlue(2);
        LinearLayout ll = new LinearLayout(getContext());
        mainRow.doLayout(ll);
        return ll;
    }
}
