/*
 * Modal amount-entry dialog with a title, a detail label, a text field filled from the amount, an
 * on-screen numeric keypad, and confirm and cancel buttons. Callers set the title, detail and
 * amount, then call show(). show() blocks in a nested Looper.loop() until dismiss() posts to a
 * QuitHandler, whose exception ends the loop. ConfirmListener parses the field into amount and
 * sets confirmed to true; CancelListener sets it to false; both then dismiss. After show()
 * returns, the caller reads isConfirmed() and getAmount(), which the listeners write through the
 * package-private fields.
 */
package com.bralarel.selforder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BackspaceListener;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.InsertTextListener;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

public final class AmountDialog extends BaseDialog {
    private TextView titleView;
    private TextView detailView;
    /**
     * Set only while show() is running. dismiss() uses it once to end the nested loop and then
     * clears it.
     */
    private Handler loopHandler;
    EditTextEx amountInput;
    private String title;
    private String detail;
    BigDecimal amount;
    /**
     * Null until a button sets it, and show() does not reset it, so a reused dialog reports its
     * previous answer until Confirm or Cancel is pressed.
     */
    Boolean confirmed;

    public AmountDialog(Context context) {
        super(context, 702, 721);
    }

    @Override
    public final View createContentView() {
        int t1 = UiScale.uiSize3;
        int t2 = UiScale.uiSize4;

        AbsoluteLayoutEx mainPanel = new AbsoluteLayoutEx();
        mainPanel.setOrientation(1);

        titleView = new TextViewEx(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(t1);
        titleView.setTextColor(Color.WHITE);
        mainPanel.add(titleView, 45);
        mainPanel.addGlue(65);

        // 综合输入区
        {
            // The same panel is laid out twice. With orientation 0 it places the label, field and
            // select button into blankPanel. It is then switched to orientation 1 to place that
            // row and trailing glue into inputPanel.
            AbsoluteLayoutEx cmtPanel = new AbsoluteLayoutEx();
            cmtPanel.setOrientation(0);

            detailView = new TextViewEx(getContext());
            amountInput = new EditTextEx(getContext());
            detailView.setTextColor(Color.BLACK);
            detailView.setTextSize(t2);
            detailView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            amountInput.setTextColor(Color.BLACK);
            amountInput.setTextSize(t2);

            ImageButtonEx selectAllButton = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up,
                    R.drawable.kai_tai_select_down);
            selectAllButton.setOnClickListener(new SelectAllListener(this, amountInput));
            selectAllButton.setTextSize(t2);
            selectAllButton.setText("选中");
            cmtPanel.addGlue(20);
            cmtPanel.add(detailView, 175);
            cmtPanel.add(amountInput, 365);
            cmtPanel.add(selectAllButton, 455);
            cmtPanel.addGlue(470);

            LinearLayout blankPanel = new LinearLayout(getContext());
            cmtPanel.doLayout(blankPanel);
            cmtPanel.setOrientation(1);
            cmtPanel.add(blankPanel, 60);
            cmtPanel.addGlue(75);

            LinearLayout inputPanel = new LinearLayout(getContext());
            cmtPanel.doLayout(inputPanel);
            mainPanel.add(inputPanel, 140);
            mainPanel.addGlue(165);
        }

        {
            AbsoluteLayoutEx midPanel = new AbsoluteLayoutEx();
            ImageButtonEx btn;

            midPanel.addGlue(20);
            midPanel.add(createKeypad(), 180 * 2 - 5);
            midPanel.addGlue(360);

            // 确认和取消按钮
            {
                btn = new ImageButtonEx(getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
                btn.setText("确\n定");
                btn.setTextColor(Color.BLACK);
                btn.setTextSize(t2);
                btn.setOnClickListener(new ConfirmListener(this));

                ImageButtonEx btn2 = new ImageButtonEx(getContext(), R.drawable.kai_tai_cancel_up,
                        R.drawable.kai_tai_cancel_down);
                btn2.setText("取\n消");
                btn2.setTextColor(Color.BLACK);
                btn2.setTextSize(t2);
                btn2.setOnClickListener(new CancelListener(this));

                AbsoluteLayoutEx btnPanel = new AbsoluteLayoutEx();
                btnPanel.setOrientation(1);
                btnPanel.add(btn, 110);
                btnPanel.addGlue(120);
                btnPanel.add(btn2, 110 + 135);

                LinearLayout blankPanel = new LinearLayout(getContext());
                btnPanel.doLayout(blankPanel);
                midPanel.add(blankPanel, 455);
                midPanel.addGlue(470);
            }

            LinearLayout midContainer = new LinearLayout(getContext());
            midPanel.doLayout(midContainer);
            mainPanel.add(midContainer, 410);
            mainPanel.addGlue(480);
        }

        LinearLayout rootPanel = new LinearLayout(getContext());
        rootPanel.setBackgroundResource(R.drawable.get_amount_dlg_bg);
        mainPanel.doLayout(rootPanel);
        return rootPanel;
    }

    public final void setTitleText(String text) {
        this.title = text;
    }

    public final void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public final BigDecimal getAmount() {
        return amount;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    public final Boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public final void dismiss() {
        super.dismiss();

        // 归还控制权
        if (loopHandler == null) {
            return;
        }
        // The empty message only has to reach QuitHandler, which throws to break out of
        // Looper.loop() in show(). Nulling the field afterwards keeps a second dismiss() from
        // posting again.
        Message msg = loopHandler.obtainMessage();
        loopHandler.sendMessage(msg);
        loopHandler = null;
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // 初始化
        titleView.setText(title);
        detailView.setText(detail);
        // The amount must be set before the dialog starts, because a null amount throws here. The
        // field is then fully selected and focused so the prefilled value is highlighted.
        amountInput.setText(formatPrice(Double.valueOf(amount.doubleValue())));
        amountInput.selectAll();
        amountInput.requestFocus();
    }

    @Override
    public final void show() {
        // The handler binds to the calling thread's Looper, so show() must run on a thread that
        // has one.
        loopHandler = new QuitHandler(this);
        super.show();

        // 开始消息循环
        try {
            // Blocks until QuitHandler's RuntimeException unwinds out of the loop and is swallowed
            // here, returning control to the caller. Any other RuntimeException raised by code
            // running in this loop also ends it here.
            Looper.loop();
        } catch (RuntimeException ex) {
            // Ignore
        }
    }

    /**
     * Keys 1 to 9, then 0 and the decimal point, each send their text through InsertTextListener.
     * With the backspace button that makes 12 buttons for the 4-by-3 grid.
     */
    private View createKeypad() {
        List<String> keys = new Vector<String>();
        for (int i = 1; i < 10; ++i) {
            keys.add(String.valueOf(i));
        }
        keys.add("0");
        keys.add(".");

        GridLayoutEx grid = new GridLayoutEx(4, 3);
        for (String key : keys) {
            ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
            btn.setOnClickListener(new InsertTextListener(this, key));
            btn.setText(key);
            btn.setTextColor(Color.BLACK);
            btn.setTextSize(20);
            grid.add(btn);
        }

        ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
        btn.setOnClickListener(new BackspaceListener(this));
        grid.add(btn);

        LinearLayout blank = new LinearLayout(getContext());
        grid.doLayout(blank);
        return blank;
    }
}
