/*
 * Shows a progress dialog with a tip line and a bar that fills as progress messages arrive.
 * Callers post Messages to the Handler from getHandler: what carries the progress percentage, and
 * a non-empty obj string replaces the tip text. Each message rebuilds the bar through setProcess,
 * and the dialog closes itself once progress reaches 100; earlier dismiss calls do nothing.
 */
package com.bralarel.selforder.comDlgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

public class ProcessDlg extends DlgBase
{
	private class HandlerInner extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			// A null obj, or one whose text is empty, leaves the previous tip shown.
			String tips = "";
			if (msg.obj != null)
			{
				tips = msg.obj.toString();
			}
			if (!tips.equals(""))
			{
				tvTitle.setText(tips);
			}

			final int pro = msg.what;
			setProcess(pro);
			// Values over 100 are clamped to 100 in setProcess, so what = 120 also closes the
			// dialog.
			if (isShowing() && process == 100)
			{
				dismiss();
			}
		}
	}

	private Handler handler;

	private TextView tvTitle;

	private LinearLayout progressBar;

	private int process;

	public ProcessDlg(final Context context)
	{
		super(context, 533, 127);
	}

	@Override
	public View crtContentView()
	{
		tvTitle = new TextViewEx(getContext());
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.comSize);
		tvTitle.setTextColor(Color.BLACK);

		progressBar = new LinearLayout(getContext());

		final AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		al.setOrientation(LinearLayout.HORIZONTAL);
		al.addGlue(20);
		al.add(progressBar, 390);
		al.addGlue(410);
		final LinearLayout ll = new LinearLayout(getContext());
		al.doLayout(ll);

		al.setOrientation(LinearLayout.VERTICAL);
		al.add(tvTitle, 67);
		al.add(ll, 90);
		al.addGlue(98);
		final LinearLayout ll2 = new LinearLayout(getContext());
		ll2.setBackgroundResource(R.drawable.process_dlg_bg);
		al.doLayout(ll2);
		return ll2;
	}

	@Override
	public void dismiss()
	{
		// Any dismiss before progress reaches 100 is ignored and the dialog stays open.
		if (process == 100)
		{
			super.dismiss();
		}
	}

	public Handler getHandler()
	{
		// Created lazily on the first call, on the calling thread's looper, and reused afterwards.
		if (handler == null)
		{
			handler = new HandlerInner();
		}
		return handler;
	}

	private void setProcess(final int pro)
	{
		int tmpPro = pro;
		// Only the upper bound is clamped; for example, 150 becomes 100.
		if (pro > 100)
		{
			tmpPro = 100;
		}
		process = tmpPro;
		final Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.process_dlg_pb_bg);
		final BitmapDrawable drw = new BitmapDrawable(bmp);
		drw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drw.setDither(true);
		final LinearLayout cur = new LinearLayout(getContext());
		cur.setBackgroundDrawable(drw);

		final GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.rgb(190, 190, 190),
				Color.rgb(245, 245, 245) });

		final LinearLayout remain = new LinearLayout(getContext());
		remain.setBackgroundDrawable(background);

		// The filled piece is placed up to the clamped progress and the remainder up to 100, so at
		// 40 the filled piece ends at 40 on a 0–100 scale. progressBar is laid out again with new
		// views on every call.
		final AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		al.add(cur, tmpPro);
		al.add(remain, 100);

		al.doLayout(progressBar);
	}
}
