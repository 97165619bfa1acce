/*
 * Applies one update to a ProgressDialog: optional text from msg.obj and the percentage from
 * msg.what, then rebuilds the bar and closes the dialog at 100.
 */
package com.bralarel.selforder.dialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.selforder.R;

final class ProgressHandler extends Handler {
    final ProgressDialog owner;

    ProgressHandler(ProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 增加进度值
        String msgText = "";
        // Null or empty obj leaves the previous message text in place.
        if (msg.obj != null) {
            msgText = msg.obj.toString();
        }
        if (!msgText.equals("")) {
            owner.messageView.setText(msgText);
        }

        int what = msg.what;
        int p = what;
        // Values above 100 are capped, so 120 becomes 100; negative values pass through unchanged.
        if (p > 100) {
            p = 100;
        }
        owner.progress = p;

        Resources res = owner.getContext().getResources();
        // The bar is rebuilt on every message. The tiled bitmap fill is added with p and the grey
        // gradient with 100, and the pair is then laid out into owner.progressBar.
        Bitmap bmp1 = BitmapFactory.decodeResource(res, R.drawable.process_dlg_pb_bg);
        BitmapDrawable bmpDrawable = new BitmapDrawable(bmp1);
        bmpDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        bmpDrawable.setDither(true);

        LinearLayout progBarBmp = new LinearLayout(owner.getContext());
        progBarBmp.setBackgroundDrawable(bmpDrawable);

        GradientDrawable bgPaint = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.rgb(190, 190, 190),
                Color.rgb(245, 245, 245) });
        LinearLayout progBarBg = new LinearLayout(owner.getContext());
        progBarBg.setBackgroundDrawable(bgPaint);

        AbsoluteLayoutEx panel = new AbsoluteLayoutEx();
        panel.add(progBarBmp, p);
        panel.add(progBarBg, 100);
        panel.doLayout(owner.progressBar);

        // 已完成则自动关闭
        if (owner.isShowing() && p == 100) {
            owner.dismiss();
        }
    }
}
