/*
 * Dialog for entering a dish code on an on-screen numeric keypad. createContentView nests an
 * AbsoluteLayoutEx with a title, a text input and a panel; the panel holds a GridLayoutEx keypad
 * and a confirm button. Key buttons insert digits or delete through listeners given this dialog,
 * and confirm goes through DishCodeClickListener. While the dialog is showing, the OrderBillDialog
 * set with setListener is marked not ready, and it is marked ready again when the dialog stops.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.spring.SpringEx;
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

import java.util.List;
import java.util.Vector;

public final class MenuCodeDialog extends BaseDialog
{
    OrderBillDialog listener;
    EditTextEx codeInput;

    public MenuCodeDialog(Context context)
    {
        super(context, 1159, 721);
    }

    @Override
    public final View createContentView()
    {
        LinearLayout view;
        ImageButtonEx  b0;
        ImageButtonEx  b1;
        ImageButtonEx  b2;
        ImageButtonEx  b3;
        ImageButtonEx  setup;
        AbsoluteLayoutEx    rl0,
                     rl1;

        rl0 = new AbsoluteLayoutEx();
        rl0.setOrientation(1);

        {
            TextViewEx addLabel = new TextViewEx(getContext());
            addLabel.setText("编码点菜");
            SpringEx.setAttr(addLabel, UiScale.uiSize3 + 10, Color.BLACK, Gravity.CENTER);
            rl0.add(addLabel, 45);
            rl0.addGlue(55);

            // Kept in a field so onStart can clear and focus it each time the dialog opens.
            codeInput = new EditTextEx(getContext());
            SpringEx.setAttr(codeInput, UiScale.uiSize3 + 10, Color.BLACK, Gravity.CENTER);
            rl0.add(codeInput, 100);
            rl0.addGlue(110);

            rl1 = new AbsoluteLayoutEx();
            rl1.addGlue(10);
            {
                List<String> items = new Vector<>();
                // The grid receives twelve buttons in this order: digits 1 to 9, then return, 0
                // and backspace.
                for (int i = 1; i <= 9; i++)
                {
                    items.add(String.valueOf(i));
                }

                GridLayoutEx gp = new GridLayoutEx(4, 3);

                for (String item: items)
                {
                    b0 = new ImageButtonEx(getContext(), R.drawable.bian_ma_dian_cai_key_up,
                                                       R.drawable.bian_ma_dian_cai_key_down);
                    b0.setText(item);
                    b0.setTextSize(UiScale.uiSize3 + 10);
                    b0.setTextColor(Color.BLACK);
                    // Each key gets its own InsertTextListener holding that key's digit string.
                    b0.setOnClickListener(new InsertTextListener(this, item));
                    gp.add(b0);
                }

                b1 = new ImageButtonEx(getContext(), R.drawable.bian_ma_dian_cai_back_up,
                                                   R.drawable.bian_ma_dian_cai_back_down);
                // The return key closes the dialog through CloseDialogListener and does not submit
                // the code.
                b1.setOnClickListener(new CloseDialogListener(this));
                b1.setTextSize(UiScale.uiSize3 + 10);
                b1.setTextColor(Color.BLACK);
                b1.setText("返回");
                gp.add(b1);

                b2 = new ImageButtonEx(getContext(), R.drawable.bian_ma_dian_cai_key_up,
                                                   R.drawable.bian_ma_dian_cai_key_down);
                b2.setText("0");
                b2.setTextSize(UiScale.uiSize3 + 10);
                b2.setTextColor(Color.BLACK);
                b2.setOnClickListener(new InsertTextListener(this, "0"));
                gp.add(b2);

                b3 = new ImageButtonEx(getContext(), R.drawable.bian_ma_dian_cai_back_up,
                                                   R.drawable.bian_ma_dian_cai_back_down);
                // BackspaceListener receives the dialog rather than the input field.
                b3.setOnClickListener(new BackspaceListener(this));
                b3.setTextSize(UiScale.uiSize3 + 10);
                b3.setText("退格");
                b3.setTextColor(Color.BLACK);
                gp.add(b3);

                // gp.doLayout fills a fresh LinearLayout, which rl1 then takes as a single child.
                view = new LinearLayout(getContext());
                gp.doLayout(view);
                rl1.add(view, 320);

                setup = new ImageButtonEx(getContext(), 
                        R.drawable.bian_ma_dian_cai_commit_up,
                                        R.drawable.bian_ma_dian_cai_commit_down);
                setup.setText("确定");
                // Submitting is left to DishCodeClickListener, which receives the whole dialog.
                setup.setOnClickListener(new DishCodeClickListener(this, (byte) 0));
                SpringEx.setAttr(setup, UiScale.uiSize3 + 10, Color.WHITE, Gravity.CENTER);
                rl1.add(setup, 520);
                rl1.addGlue(527);
            }

            // view is reused for the rl1 panel here and then for the outer background container,
            // which is what createContentView returns.
            view = new LinearLayout(getContext());
            rl1.doLayout(view);
            rl0.add(view, 315);
            rl0.addGlue(328);
            view = new LinearLayout(getContext());
            view.setBackgroundResource(R.drawable.bian_ma_dian_cai_bg);
            rl0.doLayout(view);
        }
        return view;
    }

    /**
     * Must be called before the dialog starts, because onStart and onStop use listener without a
     * null check.
     */
    public final void setListener(OrderBillDialog listener)
    {
        this.listener = listener;
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        // The order dialog stays not ready while a code is entered; onStop sets it ready again.
        listener.setReady(false);
        // Clears any code left from the last time the dialog was shown.
        codeInput.setText("");
        codeInput.requestFocus();
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        listener.setReady(true);
    }
}
