/*
 * Shows a short text tip in a small dialog that either closes itself after showTime milliseconds
 * or stays until the user dismisses it. The setters for text, colour, size, auto-close and show
 * time must be called before show: onCreate reads autoClose, and onStart copies the text settings
 * into the view built by crtContentView. In auto-close mode, show runs an AsyncTask that displays
 * the dialog, waits off the main thread and then dismisses it.
 */
package com.bralarel.selforder.comDlgs;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

public class TipsDlg extends DlgBase
{
	private class Back extends OnClickListenerEx
	{
		@Override
		public void onClickEx(final View v)
		{
			dismiss();
		}
	}

	private String tips;
	private TextView tvTitle;
	private int txtColor = Color.BLACK;
	private int txtSize = FontSizeMgr.comSize;
	private Boolean autoClose = true;
	private long showTime = 1000;

	public TipsDlg(final Context context)
	{
		// The default scale of 1.4 gives a size of (int)(410 × 1.4) = 574 by (int)(98 × 1.4) =
		// 137.
		this(context, 1.4, 1.4);
	}

	public TipsDlg(final Context context, final double widthScale, final double heightScale)
	{
		super(context, (int) (410 * widthScale), (int) (98 * heightScale)); // 长宽
	}

	@Override
	public View crtContentView()
	{
		tvTitle = new TextViewEx(getContext());
		tvTitle.setGravity(Gravity.CENTER);
		// Scrolling lets the user read text that is longer than the fixed dialog height.
		tvTitle.setMovementMethod(new ScrollingMovementMethod());

		tvTitle.setBackgroundResource(R.drawable.process_dlg_bg); // 统一的对话框背景
		return tvTitle;
	}

	public Boolean getAutoClose()
	{
		return autoClose;
	}

	public long getShowTime()
	{
		return showTime;
	}

	public int getTxtColor()
	{
		return txtColor;
	}

	public int getTxtSize()
	{
		return txtSize;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only manual-close tips can be cancelled with the back key or a touch outside; auto-close
		// tips rely on the timer.
		if (!autoClose)
		{
			setCancelable(true);
			setCanceledOnTouchOutside(true);
		}
	}

	@Override
	protected void onStart()
	{
		tvTitle.setText(tips);
		tvTitle.setTextSize(txtSize);
		tvTitle.setTextColor(txtColor);
		// Tapping the tip closes it in either mode.
		tvTitle.setOnClickListener(new Back());
		super.onStart();
	}

	public void setAutoClose(final Boolean autoClose)
	{
		this.autoClose = autoClose;
	}

	public void setShowTime(final long showTime)
	{
		this.showTime = showTime;
	}

	public void setTips(final String tips)
	{
		this.tips = tips;
	}

	public void setTxtColor(final int txtColor)
	{
		this.txtColor = txtColor;
	}

	public void setTxtSize(final int txtSize)
	{
		this.txtSize = txtSize;
	}

	@Override
	public void show()
	{
		if (!autoClose)
		{
			super.show();
		}
		else
		{
			// executeOnExecutor with the thread pool lets several tips run their timers in
			// parallel instead of queueing on the default serial executor.
			new AsyncTask<String, String, String>()
			{
				@Override
				protected String doInBackground(final String... params)
				{
					// Called off the main thread with showTime, so the wait does not block the UI.
					sleepEx(showTime);
					return null;
				}

				@Override
				protected void onPostExecute(final String result)
				{
					try
					{
						dismiss();
					}
					catch (final Exception e)
					{
						// A failure to dismiss is logged here rather than thrown on the main
						// thread.
						LogUtils.e(StackTraceToString.getExceptionTrace(e));
					}
				}

				@Override
				protected void onPreExecute()
				{
					// Runs on the main thread before the wait starts, so the dialog appears at
					// once.
					TipsDlg.super.show();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}
}
