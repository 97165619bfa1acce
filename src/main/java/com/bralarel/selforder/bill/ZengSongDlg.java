/*
 * Dialog that records a free-gift quantity for one food row of a bill, showing the food's name as
 * a title, an amount field with a select button, a numeric keypad, and confirm and cancel buttons.
 * crtContentView assembles these parts from top to bottom, and onStart fills them from foodView.
 * Commit checks the typed amount, sends a ZSCP request for the bill and food, and on success
 * closes the dialog and refreshes the owning BillMgrDlg. Call both setFoodView and setBillMgrDlg
 * before the dialog is shown and confirmed, because onStart and Commit read those fields without
 * null checks.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

/**
 * 赠送对话框
 */
public class ZengSongDlg extends DlgBase
{
    private TextView tvTitle;
    /**
     * The dialog reads this row's name, sl, pid and dw values when it starts and when the gift is
     * sent.
     */
    private BillMgrDlg.FoodRowInBillMgrDlg foodView;

    public void setFoodView(BillMgrDlg.FoodRowInBillMgrDlg foodView)
    {
        this.foodView = foodView;
    }

    private TextView tvAmount;
    private EditTextEx edAmount;

    public ZengSongDlg(Context context)
    {
        super(context, 468, 481);
    }

    private View crtTitleView()
    {
        tvTitle = new TextViewEx(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(FontSizeMgr.coverCompany);
        tvTitle.setTextColor(Color.WHITE);
        return tvTitle;
    }

    /**
     * Builds the row from left to right as the label, the editable amount and the select button,
     * with glue at both ends as margins.
     */
    private View crtInputView()
    {
        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
        layout.setOrientation(LinearLayout.HORIZONTAL);

        tvAmount = new TextViewEx(getContext());
        edAmount = new EditTextEx(getContext());

        tvAmount.setText("赠送数量：");
        tvAmount.setTextColor(Color.BLACK);
        tvAmount.setTextSize(getComFontSize());
        tvAmount.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        edAmount.setTextColor(Color.BLACK);
        edAmount.setTextSize(getComFontSize());

        ImageButtonEx btnSelect = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
        // Selects and focuses the whole amount field again, as onStart does when the dialog opens.
        btnSelect.setOnClickListener(new Select(edAmount));
        btnSelect.setTextSize(getComFontSize());
        btnSelect.setText("选中");

        layout.addGlue(20);
        layout.add(tvAmount, 145);
        layout.add(edAmount, 365);
        layout.add(btnSelect, 455);
        layout.addGlue(470);

        LinearLayout llRoot = new LinearLayout(getContext());
        layout.doLayout(llRoot);
        return llRoot;
    }

    /**
     * Creates eleven character keys, 1 to 9 then 0 and a decimal point, each wired to a KeyBorad
     * listener with its own label, then adds one back key.
     */
    private View crtKeyboardView()
    {
        List<String> list = new Vector<String>();
        for (int i = 1; i <= 9; i++)
        {
            list.add(String.valueOf(i));
        }
        list.add("0");
        list.add(".");

        // Four by three gives exactly twelve cells, which fit the eleven character keys plus the
        // back key added after the loop.
        GridLayoutEx grid = new GridLayoutEx(4, 3);
        ImageButtonEx btnKey;
        for (String s : list)
        {
            btnKey = new ImageButtonEx(getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
            btnKey.setOnClickListener(new KeyBorad(s));
            btnKey.setText(s);
            btnKey.setTextColor(Color.BLACK);
            btnKey.setTextSize(20);
            grid.add(btnKey);
        }

        btnKey = new ImageButtonEx(getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
        btnKey.setOnClickListener(new BackKey());
        grid.add(btnKey);

        LinearLayout llRoot = new LinearLayout(getContext());
        grid.doLayout(llRoot);
        return llRoot;
    }

    private View crtFuncView()
    {
        ImageButtonEx btnCommit = new ImageButtonEx(getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
        // The newline stacks the two characters vertically on the button, and the cancel button
        // does the same.
        btnCommit.setText("确\n定");
        btnCommit.setTextColor(Color.BLACK);
        btnCommit.setTextSize(getComFontSize());
        btnCommit.setOnClickListener(new Commit());

        ImageButtonEx btnCancel = new ImageButtonEx(getContext(), R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
        btnCancel.setText("取\n消");
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setTextSize(getComFontSize());
        btnCancel.setOnClickListener(new Cancel());

        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.add(btnCommit, 110);
        layout.addGlue(120);
        layout.add(btnCancel, 245);

        LinearLayout llRoot = new LinearLayout(getContext());
        layout.doLayout(llRoot);
        return llRoot;
    }

    /**
     * Places the keypad on the left and the confirm and cancel column on the right.
     */
    private View crtBtnView()
    {
        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
        layout.addGlue(20);
        layout.add(crtKeyboardView(), 355);
        layout.addGlue(360);
        layout.add(crtFuncView(), 455);
        layout.addGlue(470);

        LinearLayout llRoot = new LinearLayout(getContext());
        layout.doLayout(llRoot);
        return llRoot;
    }

    /**
     * Stacks the title, the input row and the button area vertically, with glue gaps between them
     * and at the bottom, over the dialog background.
     */
    @Override
    public View crtContentView()
    {
        AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.add(crtTitleView(), 45);
        layout.addGlue(65);
        layout.add(crtInputView(), 125);
        layout.addGlue(135);
        layout.add(crtBtnView(), 380);
        layout.addGlue(480);

        LinearLayout llRoot = new LinearLayout(getContext());
        llRoot.setBackgroundResource(R.drawable.zengsong_dlg_bg);
        layout.doLayout(llRoot);
        return llRoot;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // foodView must be set by now or this throws. The amount starts from the row's sl value as
        // formatted by cvtDouble, and it is then selected and focused so the whole value is
        // highlighted.
        tvTitle.setText(foodView.name);
        edAmount.setText(cvtDouble(foodView.sl.doubleValue()));
        edAmount.selectAll();
        edAmount.requestFocus();
    }

    private BillMgrDlg billMgrDlg;

    /**
     * Supplies the table ID, the bill name and the reflash target that Commit needs, so it must be
     * set before confirm is pressed.
     */
    public void setBillMgrDlg(BillMgrDlg billMgrDlg)
    {
        this.billMgrDlg = billMgrDlg;
    }

    private class Select extends OnClickListenerEx
    {
        EditTextEx et;

        public Select(EditTextEx et)
        {
            this.et = et;
        }

        @Override
        public void onClickEx(View v)
        {
            et.selectAll();
            et.requestFocus();
        }
    }

    private class Cancel extends OnClickListenerEx
    {
        @Override
        public void onClickEx(View v)
        {
            dismiss();
        }
    }

    /**
     * Checks the amount, finds the bill, sends the gift request and handles the reply, stopping at
     * the first failure with a message.
     */
    private class Commit extends OnClickListenerEx
    {
        @Override
        public void onClickEx(View v)
        {
            BigDecimal sl;
            try
            {
                // Double.valueOf throws on empty or non-numeric text such as "abc", and the catch
                // below handles it. A parsed 2 becomes 2.0 through BigDecimal.valueOf, and NaN or
                // infinity also fail at that step and are caught.
                sl = BigDecimal.valueOf(Double.valueOf(edAmount.getText().toString()));
            } catch (Exception ex)
            {
                showMsgDlg("请您输入正确的赠送数量，谢谢！");
                edAmount.selectAll();
                edAmount.requestFocus();
                return;
            }

            // compareTo ignores scale, so an input of 0 or 0.00 (0.0 after parsing) counts as
            // zero, whereas equals would see scale 1 and miss it.
            if (sl.compareTo(BigDecimal.ZERO) == 0)
            {
                showMsgDlg("赠送数量不能为零，请您重新输入，谢谢！");
                edAmount.selectAll();
                edAmount.requestFocus();
                return;
            }

            // A null or empty ID means no bill is open under that table and name, so nothing is
            // sent and the message names the bill.
            String billID = getBillIDByName(billMgrDlg.getTblID(), billMgrDlg.getBillName());
            if (billID == null || billID.equals(""))
            {
                showMsgDlg(String.format("【%s】未开台", billMgrDlg.getBillName()));
                return;
            }

            // The request body holds the bill ID, the food pid, the parsed amount, the row's dw
            // value, and the current time in milliseconds as TimeSign.
            JSONObjectEx jo = getJsonObject("ZSCP");
            jo.put("BillID", billID);
            jo.put("FoodID", foodView.pid);
            jo.put("Amount", sl);
            jo.put("Unit", foodView.dw);
            jo.put("TimeSign", System.currentTimeMillis());

            WSResponse wsResponse = sendMsg(jo);
            // A null or unsuccessful response is treated as a network failure. Otherwise only code
            // 1 closes the dialog and calls reflash on the parent, and any other code shows the
            // server's detail text and leaves the dialog open for another try.
            if (wsResponse != null && wsResponse.isSuccess())
            {
                BaseResponse response = wsResponse.getBaseResponse();
                if (response.getCode() != 1)
                {
                    showMsgDlg(response.getDetail());
                }
                else
                {
                    dismiss();
                    billMgrDlg.reflash();
                }
            }
            else
            {
                showMsgDlg("网络连接失败！");
            }
        }
    }
}
