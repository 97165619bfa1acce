/*
 * Message dialog that either closes itself after a delay or waits for the user. Setters store
 * values that onStart applies to the single text view each time the dialog starts, and tapping the
 * text always dismisses it. With autoDismiss true (the default), show() hands off to DismissTask,
 * which shows through showBase() and dismisses after its background step. With false, show() works
 * normally and onCreate lets back or an outside touch cancel it.
 */
package com.bralarel.selforder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;

/**
 * 普通对话框，可自动关闭
 */
public class TimedDialog extends BaseDialog {
    private TextView messageView;
    private String message;
    private int textColor = Color.BLACK;
    private int textSize = UiScale.uiSize4;
    private Boolean autoDismiss = true;
    long durationMs = 1000;

    public TimedDialog(Context context) {
        this(context, 1.4);
    }

    public TimedDialog(Context context, double widthWeight) {
        // Both sizes scale with widthWeight; the default 1.4 gives (int) 574.0 = 574 and (int)
        // 137.2 = 137.
        super(context, (int) ((410 + (0 << 1)) * widthWeight), (int) ((98 + 0) * widthWeight));
    }

    @Override
    public final View createContentView() {
        messageView = new TextViewEx(getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setMovementMethod(new ScrollingMovementMethod());
        messageView.setBackgroundResource(R.drawable.process_dlg_bg);
        return messageView;
    }

    public final void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public final void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    public final void setAutoDismiss(Boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void useAlertColor() {
        this.textColor = Color.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per dialog instance, so setAutoDismiss must be called before the
        // first show() to change cancelability.
        if (!autoDismiss) {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected void onStart() {
        messageView.setText(message);
        messageView.setTextSize(textSize);
        messageView.setTextColor(textColor);
        messageView.setOnClickListener(new DismissListener(this));
        super.onStart();
    }

    @Override
    public void show() {
        if (!autoDismiss) {
            super.show();
        } else {
            // AsyncTask requires this call on the UI thread; the empty string argument is never
            // read by doInBackground.
            new DismissTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Lets DismissTask reach BaseDialog.show() directly, since calling the overridden show() there
     * would start another DismissTask.
     */
    void showBase() {
        super.show();
    }
}
