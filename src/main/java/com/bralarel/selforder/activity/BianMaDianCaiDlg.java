/*
 * Dialog for ordering a dish by its code. The user types the code on an on-screen keypad, and
 * confirming looks it up in CaiPing by CaiPingID or FuZhuID, skipping hidden dishes, then hands
 * the found ID to the linked SelfBillDlg. setSelfBillDlg must be called before the dialog starts,
 * because start, stop, confirm and quit all dereference that bill dialog. While this dialog is
 * showing, the bill's refresh flag is off, and it is restored on stop.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

public class BianMaDianCaiDlg extends DlgBase
{

	private EditTextEx etInput;
	private SelfBillDlg selfBillDlg;

	public BianMaDianCaiDlg(Context context)
	{
		super(context, 1159, 721);
	}

	private View crtFuncLeftView()
	{
		ImageButtonEx commitButton = new ImageButtonEx(this.getContext(), R.drawable.bian_ma_dian_cai_commit_up,
				R.drawable.bian_ma_dian_cai_commit_down);
		commitButton.setText("确定");
		commitButton.setOnClickListener(new DianCai());
		spring.setAttr(commitButton, this.getFontSize(), Color.WHITE, Gravity.CENTER);
		return commitButton;
	}

	private View crtFuncRightView()
	{
		List<String> keyList = new Vector<String>();
		// Keys 1 to 9 fill the first three rows of the 4-by-3 grid in order. The last row, added
		// below, holds the return key, 0 and backspace, giving 12 cells in all.
		for (int i = 1; i <= 9; ++i)
		{
			keyList.add(String.valueOf(i));
		}

		GridLayoutEx numericKeyLayout = new GridLayoutEx(4, 3);
		for (String str : keyList)
		{
			ImageButtonEx keyButton = new ImageButtonEx(this.getContext(), R.drawable.bian_ma_dian_cai_key_up,
					R.drawable.bian_ma_dian_cai_key_down);
			keyButton.setText(str);
			keyButton.setTextSize(getFontSize());
			keyButton.setTextColor(Color.BLACK);
			keyButton.setOnClickListener(new KeyBorad(str));
			numericKeyLayout.add(keyButton);
		}

		ImageButtonEx billKey = new ImageButtonEx(this.getContext(), R.drawable.bian_ma_dian_cai_back_up,
				R.drawable.bian_ma_dian_cai_back_down);
		// This bottom-left key closes the dialog through Quit instead of typing a digit.
		billKey.setOnClickListener(new Quit());
		billKey.setTextSize(this.getFontSize());
		billKey.setTextColor(Color.BLACK);
		billKey.setText("返回");
		numericKeyLayout.add(billKey);

		ImageButtonEx buttonZero = new ImageButtonEx(this.getContext(), R.drawable.bian_ma_dian_cai_key_up,
				R.drawable.bian_ma_dian_cai_key_down);
		buttonZero.setText("0");
		buttonZero.setTextSize(this.getFontSize());
		buttonZero.setTextColor(Color.BLACK);
		buttonZero.setOnClickListener(new KeyBorad("0"));
		numericKeyLayout.add(buttonZero);

		ImageButtonEx backKey = new ImageButtonEx(this.getContext(), R.drawable.bian_ma_dian_cai_back_up,
				R.drawable.bian_ma_dian_cai_back_down);
		backKey.setOnClickListener(new BackKey());
		backKey.setTextSize(this.getFontSize());
		backKey.setText("退格");
		backKey.setTextColor(Color.BLACK);
		numericKeyLayout.add(backKey);

		LinearLayout rightMainLayout = new LinearLayout(this.getContext());
		numericKeyLayout.doLayout(rightMainLayout);
		return rightMainLayout;
	}

	private View crtFuncView()
	{
		AbsoluteLayoutEx contentLayout = new AbsoluteLayoutEx();
		contentLayout.addGlue(10);
		// The keypad is added before the confirm button, so it comes first along the layout axis.
		contentLayout.add(crtFuncRightView(), 320);
		contentLayout.add(crtFuncLeftView(), 520);
		contentLayout.addGlue(527);

		LinearLayout baseLayout = new LinearLayout(this.getContext());
		contentLayout.doLayout(baseLayout);
		return baseLayout;
	}

	private View crtInputView()
	{
		etInput = new EditTextEx(this.getContext());
		spring.setAttr(etInput, this.getFontSize(), Color.BLACK, Gravity.CENTER);
		return etInput;
	}

	private View crtTitleView()
	{
		TextViewEx tvTitle = new TextViewEx(this.getContext());
		tvTitle.setText("编码点菜");
		spring.setAttr(tvTitle, this.getFontSize(), Color.BLACK, Gravity.CENTER);
		return tvTitle;
	}

	@Override
	public View crtContentView()
	{
		AbsoluteLayoutEx contentLayout = new AbsoluteLayoutEx();
		contentLayout.setOrientation(1);
		contentLayout.add(crtTitleView(), 45);
		contentLayout.addGlue(55);
		contentLayout.add(crtInputView(), 100);
		contentLayout.addGlue(110);
		contentLayout.add(crtFuncView(), 315);
		contentLayout.addGlue(328);

		LinearLayout baseLayout = new LinearLayout(this.getContext());
		baseLayout.setBackgroundResource(R.drawable.bian_ma_dian_cai_bg);
		contentLayout.doLayout(baseLayout);
		return baseLayout;
	}

	/**
	 * All text in this dialog uses the shared cover font size plus 10.
	 */
	private int getFontSize()
	{
		return FontSizeMgr.coverCompany + 10;
	}

	public SelfBillDlg getSelfBillDlg()
	{
		return selfBillDlg;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Bill refresh is paused while this dialog is open and turned back on in onStop. The input
		// is cleared so each opening starts empty.
		selfBillDlg.setNeedReflash(false);
		etInput.setText("");
		etInput.requestFocus();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		selfBillDlg.setNeedReflash(true);
	}

	public void setSelfBillDlg(SelfBillDlg selfBillDlg)
	{
		this.selfBillDlg = selfBillDlg;
	}

	private class DianCai extends OnClickListenerEx
	{

		@Override
		public void onClickEx(View v)
		{
			String strInput = etInput.getText().toString().trim();
			// The input is trimmed first, so text made only of spaces counts as empty and no
			// lookup runs.
			if (strInput.equals(""))
			{
				showMsgDlg("请您输入菜品编号，谢谢！");
				return;
			}
			// With ZZDCDianWanXiaoShi true, the dialog closes after each confirm. Otherwise it
			// stays open and the field is cleared for the next code. strInput already holds the
			// typed text, so clearing the field here does not change the query.
			if (GlobalParams.getInstance(getContext()).getBooleanOrDefault("ZZDCDianWanXiaoShi", Boolean.valueOf(false)))
			{
				dismiss();
			}
			else
			{
				etInput.setText("");
				etInput.requestFocus();
			}

			// escape quotes so the input cannot break out of the SQL literal
			String strEscaped = strInput.replace("'", "''");
			String strSql = "";
			strSql += "SELECT CaiPingID\n";
			strSql += "FROM CaiPing\n";
			strSql += String.format("WHERE (CaiPingID = '%s'\n", strEscaped);
			strSql += String.format("      OR FuZhuID = '%s')\n", strEscaped);
			// IFNULL treats a NULL YinCan or YinCanInPad as 0, so a dish matches only when both
			// flags are NULL or zero.
			strSql += "     AND IFNULL(YinCan,0) = 0 AND IFNULL(YinCanInPad,0) = 0\n";

			SpringEx.CursorEx cursor = executeSqlRetObj(strSql);
			// A null cursor is treated as no visible dish matching the code.
			if (cursor == null)
			{
				showMsgDlg("请您输入正确的菜品编码，谢谢！");
				etInput.selectAll();
				etInput.requestFocus();
			}
			else
			{
				// ZiZhuDianCanQueDingFanHui is a second switch that closes the dialog after a
				// successful lookup. If both flags are on, dismiss is called twice.
				if (getBooleanInMem("ZiZhuDianCanQueDingFanHui", false))
					dismiss();

				// Column 0 of the cursor holds the selected CaiPingID, which goes to the bill
				// dialog's dianCai with null as the first argument.
				String strCaiPingID = cursor.getString(0);
				selfBillDlg.dianCai(null, strCaiPingID, selfBillDlg);
			}

		}

	}

	private class Quit extends OnClickListenerEx
	{

		@Override
		public void onClickEx(View v)
		{
			// After closing, input handling returns to the bill dialog's push method and the bill
			// is refreshed.
			dismiss();
			selfBillDlg.getMainActivity().setCurrentHandler(selfBillDlg::push);
			selfBillDlg.refalsh();
		}

	}
}
