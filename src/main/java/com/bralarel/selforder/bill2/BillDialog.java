/*
 * Builds the bill screen. A menu block of pager, item bar and sometimes a category bar sits beside
 * a bottom bar that holds a status line, the ordered-item list container, a total line and two
 * action buttons. BillLoadTask writes into statusView, totalView and listContainer after each
 * refresh(). The MemoryCache flag BoZiDingZhiKey changes the layout, the backgrounds, the button
 * actions and whether dismiss closes the dialog. The ShuangZiXingDingZhiKey setting repaints the
 * backgrounds after the default colours are set.
 */
package com.bralarel.selforder.bill2;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.StrResMgr;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.SubmitOrderClickListener;
import com.bralarel.selforder.theme.UiScale;

import java.util.Objects;

public final class BillDialog extends FoodMenuView
{
    /**
     * BillLoadTask.onPostExecute lays out one BillItemView per bill row into this container on
     * every reload.
     */
    LinearLayout listContainer;
    /**
     * Shows the table name, a load-failure text, or a fixed text when BoZiDingZhiKey is set. Under
     * that flag a click goes to ShowNoteListener.
     */
    TextViewEx statusView;
    /**
     * Shows the item count and total. It is empty when the total is zero or loading failed, and
     * hidden when AutoMainHideJeKey is set.
     */
    TextViewEx totalView;

    public BillDialog(Context context)
    {
        super(context);
    }

    /**
     * Returns the bottom bar and assigns statusView, listContainer and totalView. BillLoadTask
     * dereferences those fields, so this must run, through createContentView, before any load
     * result arrives.
     */
    private View buildBottomBar(){
        // 菜谱浏览区的下面一部分 包含桌位 汇总 动作
        GridBagLayout rows0 = new GridBagLayout();
        // Four rows are added to this layout in order: status, list, total and buttons, with the
        // numbers 1, 7, 1 and 1.
        rows0.setOrientation(1);
        //----------------------状态区域---------------------------- start
        statusView = new TextViewEx(getContext());
        statusView.setTextColor(Color.RED);
        statusView.setTextSize(UiScale.uiSize3);
        statusView.setGravity(Gravity.CENTER);
        GridBagLayout statusRow = new GridBagLayout();
        statusRow.setOrientation(0);
        statusRow.add(statusView,  1);
        LinearLayout tmp = new LinearLayout(getContext());
        // The beige colour is applied only when BoZiDingZhiKey is false. With the flag set, the
        // row gets no background of its own here.
        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            tmp.setBackgroundColor(Color.rgb(219,204,179));
        }
        statusRow.doLayout(tmp);
        // This runs after doLayout and after the default colour, so the yellow wins whenever
        // ShuangZiXingDingZhiKey is on, whatever BoZiDingZhiKey says.
        if (getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false)){
            tmp.setBackgroundColor(Color.rgb(253,209,0));
        }
        rows0.add(tmp, 1);

        //-----------------------菜单区域---------------------------- start
        listContainer = new LinearLayout(getContext());
        rows0.add(listContainer, 7);

        totalView = new TextViewEx(getContext());
        applyDefaultTextStyle(totalView);
        GridBagLayout rows7 = new GridBagLayout();
        rows7.add(totalView, 1);
        tmp = new LinearLayout(getContext());
        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            tmp.setBackgroundColor(Color.rgb(236, 228, 217));
        }
        rows7.doLayout(tmp);

        if (getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false)){
            tmp.setBackgroundColor(Color.rgb(253,209,0));
        }
        // Only the total text is hidden; its row is still added to the bar.
        if (getBooleanSetting(GlobalParams.AutoMainHideJeKey,false)){
            totalView.setVisibility(View.GONE);
        }
        rows0.add(tmp,1);

        //-----------------------动作区域---------------------------- start
        ImageButtonEx submitButton = new ImageButtonEx(getContext(), R.drawable.zj_cailei_3_up,R.drawable.zj_cailei_3_down);
        submitButton.setText("确认下单");
        applyDefaultStyle(submitButton);
        submitButton.setTextColor(Color.WHITE);
        // Objects.requireNonNull throws NullPointerException if getMainActivity() returns null, so
        // building the bar requires a main activity.
        SubmitOrderClickListener submitOrderClickListener = new SubmitOrderClickListener(Objects.requireNonNull(getMainActivity()));
        submitOrderClickListener.setPopup(this);
        submitButton.setOnClickListener(submitOrderClickListener);

        ImageButtonEx stDismiss = new ImageButtonEx(getContext(), R.drawable.zj_cailei_1_up,R.drawable.zj_cailei_1_down);
        stDismiss.setText("返回");
        applyDefaultStyle(stDismiss);
        stDismiss.setTextColor(Color.WHITE);
        stDismiss.setOnClickListener(new DismissClickListener(this));

        // Under BoZiDingZhiKey both buttons are rewired after their defaults. Submit now goes to
        // SubmitOrderListener instead of SubmitOrderClickListener, and the back button becomes
        // delete-all, replacing the listeners set above.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            stDismiss.setText("全部删除");
            stDismiss.setOnClickListener(new DeleteAllListener(this));
            submitButton.setOnClickListener(new SubmitOrderListener(this));
        }
        GridBagLayout statusRows8 = new GridBagLayout();
        statusRows8.add(submitButton, 1);
        statusRows8.add(stDismiss, 1);

        tmp = new LinearLayout(getContext());
        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            tmp.setBackgroundColor(Color.rgb(236, 228, 217));
        }
        statusRows8.doLayout(tmp);

        // In this mode both buttons use the confirm-order image for their up and down states.
        if (getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false)){
            tmp.setBackgroundColor(Color.rgb(253,209,0));
            submitButton.setImg(R.drawable.comfirm_order, R.drawable.comfirm_order);
            stDismiss.setImg(R.drawable.comfirm_order, R.drawable.comfirm_order);
        }
        rows0.add(tmp,1);
        LinearLayout ret = new LinearLayout(getContext());
        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            ret.setBackgroundColor(Color.rgb(250, 244, 232));
        }
        rows0.doLayout(ret);
        // The status and total texts are clickable only in this mode. Their listeners open login
        // dialogs, and only when ClickThrottle reports a rapid click.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            statusView.setOnClickListener(new ShowNoteListener(this));
            totalView.setOnClickListener(new ShowDetailListener(this));
        }
        if (getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false)){
            ret.setBackgroundColor(Color.rgb(237,235,246));
        }
        return ret;
    }

    @Override
    public final View createContentView(){
        createTopBar();
        GridBagLayout rows;
        View viewPager = createPager();
        View viewItemBar = createItemBar();
        View viewCaiLeiBar = createCategoryBar();

        rows = new GridBagLayout();
        // With BoZiDingZhiKey the rows use orientation 0, with the item bar and pager added at 1
        // and 7. Otherwise they use orientation 1, with the category bar, item bar and pager at 1,
        // 1 and 8.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            rows.setOrientation(0);
            rows.add(viewItemBar, 1);
            rows.add(viewPager, 7);
        } else {
            rows.setOrientation(1);
            rows.add(viewCaiLeiBar, 1);
            rows.add(viewItemBar, 1);
            rows.add(viewPager, 8);
        }

        LinearLayout line = new LinearLayout(getContext());
        rows.doLayout(line);

        // The same rows object is switched to orientation 0 and reused to place the menu block at
        // 300, a glue of 2 and then the bottom bar.
        rows.setOrientation(0);
        rows.add(line, 300);

        rows.addGlue(2);
        LinearLayout ret = new LinearLayout(getContext());
        // The bottom bar gets 90 under BoZiDingZhiKey and 190 otherwise. The outer background
        // changes with the same flag.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            rows.add(buildBottomBar(), 90); // 菜谱下面的窄条 主要是 各个button
            ret.setBackgroundResource(R.drawable.food_dlg_ex_bg);
        } else {
            rows.add(buildBottomBar(), 190); // 菜谱下面的窄条 主要是 各个button
            ret.setBackgroundColor(Color.WHITE);
        }
        rows.doLayout(ret);
        return ret;
    }

    /**
     * The load task and the listeners fetch display text by key here, passing the built-in Chinese
     * text as the second argument.
     */
    public final String lookupString(String code, String defaults){
        return StrResMgr.getInstance(getContext()).getStrVal(code, defaults);
    }

    /**
     * Reloads the whole bill, not just the total, so delete and submit paths call
     * it to refresh the list.
     */
    @Override
    public final void refresh() {
        // SERIAL_EXECUTOR runs loads one at a time in call order, so the latest call's result is
        // the last to rebuild listContainer.
        new BillLoadTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
    }

    @Override
    public final void dismiss()
    {
        // Under BoZiDingZhiKey this does nothing, so no caller can close the dialog through
        // dismiss(). Otherwise it defers to FoodMenuView.
        if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            super.dismiss();
        }
    }
}
