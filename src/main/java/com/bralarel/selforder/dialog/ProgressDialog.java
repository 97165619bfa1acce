/*
 * Progress dialog with a message line above a bar. It is updated by posting messages to
 * getHandler(), where what carries the percentage and obj carries optional text. ProgressHandler
 * applies each message and closes the dialog once progress reaches 100; dismiss() does nothing
 * before that.
 */
package com.bralarel.selforder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;

/**
 * 进度条对话框，可外部设置进度值
 */
public final class ProgressDialog extends BaseDialog {
    private Handler handler;
    /**
     * Last percentage set by ProgressHandler, capped at 100 and 0 before the first message.
     */
    int progress;

    LinearLayout progressBar;
    TextView messageView;

    public ProgressDialog(Context context) {
        super(context, 533, 127);
    }

    @Override
    public final View createContentView() {
        messageView = new TextViewEx(getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(UiScale.uiSize4);
        messageView.setTextColor(Color.BLACK);

        // 进度条
        progressBar = new LinearLayout(getContext());
        AbsoluteLayoutEx panel = new AbsoluteLayoutEx();
        panel.setOrientation(0);
        panel.addGlue(20);
        panel.add(progressBar, 390);
        panel.addGlue(410);

        LinearLayout blank = new LinearLayout(getContext());
        panel.doLayout(blank);
        panel.setOrientation(1);
        panel.add(messageView, 67);
        panel.add(blank, 90);
        panel.addGlue(20 + 78);

        // 底色
        LinearLayout container = new LinearLayout(getContext());
        container.setBackgroundResource(R.drawable.process_dlg_bg);
        panel.doLayout(container);
        return container;
    }

    /**
     * Created on the first call's thread and bound to its Looper. Because its messages update
     * views, that call should come from the UI thread.
     */
    public final Handler getHandler() {
        if (handler == null) {
            handler = new ProgressHandler(this);
        }
        return handler;
    }

    @Override
    public final void dismiss() {
        // Calls made before the bar is full are ignored, so only a completed dialog can close.
        if (progress == 100) {
            super.dismiss();
        }
    }
}
