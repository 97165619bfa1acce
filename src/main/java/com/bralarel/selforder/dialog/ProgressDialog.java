package com.bralarel.selforder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layout.RowLayout;
import com.bralarel.lib.widget.TextLabel;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;

/**
 * 进度条对话框，可外部设置进度值
 */
public final class ProgressDialog extends BaseDialog {
    private Handler handler;
    int progress;

    LinearLayout progressBar;
    TextView messageView;

    public ProgressDialog(Context context) {
        super(context, 533, 127);
    }

    @Override
    public final View createContentView() {
        messageView = new TextLabel(getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(UiScale.uiSize4);
        messageView.setTextColor(Color.BLACK);

        // 进度条
        progressBar = new LinearLayout(getContext());
        RowLayout panel = new RowLayout();
        panel.setDirection(0);
        panel.skipTo(20);
        panel.place(progressBar, 390);
        panel.skipTo(410);

        LinearLayout blank = new LinearLayout(getContext());
        panel.applyTo(blank);
        panel.setDirection(1);
        panel.place(messageView, 67);
        panel.place(blank, 90);
        // Vertical stack: message to 67, bar row to 90, then padding ending at 20 + 78 = 98.
        panel.skipTo(20 + 78);

        // 底色
        LinearLayout container = new LinearLayout(getContext());
        container.setBackgroundResource(R.drawable.process_dlg_bg);
        panel.applyTo(container);
        return container;
    }

    /**
     * Created lazily. A no-arg Handler binds to the calling thread's Looper, so call this first on
     * the UI thread; workers can then send to it.
     */
    public final Handler getHandler() {
        if (handler == null) {
            handler = new ProgressHandler(this);
        }
        return handler;
    }

    /**
     * Ignores every dismiss until progress reaches 100, so the dialog cannot be closed early.
     */
    @Override
    public final void dismiss() {
        if (progress == 100) {
            super.dismiss();
        }
    }
}
