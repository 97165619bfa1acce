/*
 * Builds a message area above two buttons on a backdrop and runs as a blocking modal.
 * showAndWait() creates a ConfirmDialogHandler and spins a nested message loop. ConfirmYesListener
 * or ConfirmNoListener then dismisses, stores the answer in result and posts to that handler,
 * whose throw ends the loop.
 */
package com.bralarel.selforder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;
import com.bralarel.selforder.R;

/**
 * Yes/no modal. showAndWait() blocks and returns 1 for 是 and 0 for 否.
 */
public final class ConfirmDialog extends BaseDialog {

    private String message;
    private TextView messageView;
    /**
     * Created for each showAndWait() call; the two listeners post to it.
     */
    Handler handler;
    /**
     * Set by a listener before it posts, and read by showAndWait() once the loop ends.
     */
    int result;

    public ConfirmDialog(Context context) {
        super(context, 455, 240);
    }

    @Override
    public final View createContentView() {
        AbsoluteLayoutEx rowLayout = new AbsoluteLayoutEx();

        rowLayout.setOrientation(1);
        {
            messageView = new TextViewEx(getContext());
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(UiScale.uiSize4);
            messageView.setTextColor(Color.BLACK);

            rowLayout.add(messageView, 110);
        }
        {
            ImageButtonEx stateButton = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
            stateButton.setTextColor(Color.BLACK);
            stateButton.setTextSize(UiScale.uiSize4);
            stateButton.setText("是");
            // 是 stores 1 and 否 stores 0 through their listeners.
            stateButton.setOnClickListener(new ConfirmYesListener(this, (byte) 0));

            ImageButtonEx stateButton2 = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
            stateButton2.setTextColor(Color.BLACK);
            stateButton2.setTextSize(UiScale.uiSize4);
            stateButton2.setText("否");
            stateButton2.setOnClickListener(new ConfirmNoListener(this, (byte) 0));

            AbsoluteLayoutEx rowLayout2 = new AbsoluteLayoutEx();

            rowLayout2.addGlue(40);
            rowLayout2.add(stateButton2, 145);
            rowLayout2.addGlue(195);
            rowLayout2.add(stateButton, 305);
            rowLayout2.addGlue(345);

            LinearLayout linearLayout = new LinearLayout(getContext());
            rowLayout2.doLayout(linearLayout);

            rowLayout.add(linearLayout, 160);
        }
        {
            rowLayout.addGlue(185);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setBackgroundResource(R.drawable.comfirm_dlg_bg);
            rowLayout.doLayout(linearLayout);

            return linearLayout;
        }
    }

    /**
     * The text is applied in onStart, so it must be set before showAndWait() shows the
     * dialog.
     */
    public final void setMessage(String msg) {
        message = msg;
    }

    public final int showAndWait() {
        handler = new ConfirmDialogHandler(this);
        super.show();
        // Blocks in a nested message loop until a button makes the handler throw
        try {
            Looper.loop();
        } catch (RuntimeException re) {
        }
        // Returns the value stored by the button that was pressed.
        return result;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Reapplied on every start, so the latest setMessage text is shown.
        messageView.setText(message);
    }
}
