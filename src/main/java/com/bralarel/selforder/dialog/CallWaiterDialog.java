/*
 * Loads call-message names from the local WL_CallMsg table and turns each into a button in a
 * scrolling grid, above a submit and a cancel button. An empty list means the dialog is never
 * shown: showAndWait() returns at once with an empty selection. Otherwise showAndWait() creates a
 * CallWaiterHandler and waits in a nested message loop. Each listener stores selectedItem and
 * result, dismisses, and posts to that handler, whose throw ends the loop so the stored result
 * comes back.
 */
package com.bralarel.selforder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.UiScale;
import com.bralarel.selforder.R;

import java.util.List;
import java.util.Vector;

/**
 * Lists the WL_CallMsg entries as buttons. showAndWait() blocks and returns 1 after a pick
 * or a submit, and 0 after cancel. getSelectedItem() gives the picked text.
 */
public final class CallWaiterDialog extends BaseDialog {

    /**
     * Created for each shown call; the listeners post to it to end the wait.
     */
    Handler handler;
    /**
     * Container that the call-message grid is laid into on each start.
     */
    private LinearLayout buttonRow;
    private String selectedItem = "";
    /**
     * Rows from the latest loadCallMessages() call, one button per row.
     */
    private List items;
    /**
     * Written by a listener before it posts, and read by showAndWait() after the loop ends.
     */
    int result;

    public CallWaiterDialog(Context context) {
        super(context, 804, 610);
    }

    private List loadCallMessages() {
        String sql = "";
        sql += "\n";
        sql += "SELECT CallMsgName\n";
        sql += "FROM WL_CallMsg\n";
        List list;
        try {
            list = queryList(sql);
        } catch (Exception e) {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
            list = new Vector();
        }
        return list;
    }

    @Override
    public View createContentView() {
        AbsoluteLayoutEx rowLayout = new AbsoluteLayoutEx();

        rowLayout.setOrientation(1);
        rowLayout.addGlue(5);

        buttonRow = new LinearLayout(getContext());
        rowLayout.add(buttonRow, 130);

        ImageButtonEx button1 = new ImageButtonEx(getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
        button1.setTextColor(Color.BLACK);
        button1.setTextSize(UiScale.uiSize4);
        button1.setText("呼叫服务");
        button1.setOnClickListener(new CallSubmitListener(this, (byte) 0));

        ImageButtonEx button2 = new ImageButtonEx(getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
        button2.setTextColor(Color.BLACK);
        button2.setTextSize(UiScale.uiSize4);
        button2.setText("放弃呼叫");
        button2.setOnClickListener(new CallCancelListener(this, (byte) 0));

        AbsoluteLayoutEx rowLayout2 = new AbsoluteLayoutEx();
        rowLayout2.addGlue(40);
        rowLayout2.add(button2, 145);
        rowLayout2.addGlue(195);
        rowLayout2.add(button1, 305);
        rowLayout2.addGlue(345);

        LinearLayout linearLayout = new LinearLayout(getContext());
        rowLayout2.doLayout(linearLayout);

        rowLayout.add(linearLayout, 160);
        rowLayout.addGlue(170);

        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setBackgroundResource(R.drawable.comfirm_dlg_bg);

        rowLayout.doLayout(linearLayout2);

        return linearLayout2;
    }

    public final void setSelectedItem(String str) {
        selectedItem = str;
    }

    public final int showAndWait() {
        List list = loadCallMessages();
        items = list;
        // An empty list skips the dialog and reports 1 with an empty selection.
        if (items.isEmpty()) {
            selectedItem = "";
            return 1;
        } else {
            handler = new CallWaiterHandler(this);
            super.show();
            // Blocks in a nested message loop until a button makes the handler throw
            try {
                Looper.loop();
            } catch (RuntimeException e) {
            }
            // Holds the value the pressed button stored: 1 for a pick or submit, 0 for cancel.
            return result;
        }
    }

    public final String getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // The buttons are rebuilt from items on every start, so the list loaded by the latest
        // showAndWait() is the one shown.
        List list = items;
        GridLayoutScroll grid = new GridLayoutScroll(4, 2);
        // The cast relies on each entry being a CursorEx as returned by queryList.
        for (CursorEx dbRecord : (List<CursorEx>) list) {
            ImageButtonEx stateButton = new ImageButtonEx(getContext(), R.drawable.zuofa_unsel_up, R.drawable.zuofa_unsel_up);
            stateButton.setText(dbRecord.getString(0));
            stateButton.setTextColor(Color.BLACK);
            stateButton.setTextSize(UiScale.uiSize4);
            // Column 0 is CallMsgName, used both as the label and as the value passed on when the
            // button is picked.
            stateButton.setOnClickListener(new CallItemListener(this, dbRecord.getString(0)));
            grid.add(stateButton);
        }
        grid.doLayout(buttonRow);
    }

}
