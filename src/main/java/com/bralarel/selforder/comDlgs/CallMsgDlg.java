/*
 * Shows a modal choice of service-call messages read from the WL_CallMsg table, and blocks the
 * caller until one is picked. showDialog loads the names first. If there are none, it returns 1 at
 * once without showing anything. Otherwise it shows the dialog, onStart turns each name into a
 * button, and a nested Looper.loop keeps handling events. That loop ends when a click calls
 * endDialog, whose message makes the handler throw. The caller then gets 1 (call) or 0 (cancel)
 * and reads getCurMsg for the chosen text.
 */
package com.bralarel.selforder.comDlgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.List;
import java.util.Vector;

/**
 * 同步对话框
 * 
 *
 */
public class CallMsgDlg extends DlgBase {
    
    /**
     * Action for one message button: it stores that button's name as the chosen message and ends
     * with result 1, the same result the plain call button gives.
     */
    private class MsgAction extends OnClickListenerEx {
        private String msg="";
        
        public MsgAction(String msg) {
            this.msg = msg;
        }

        @Override
        public void onClickEx(View v) {
            setCurMsg(msg);
            endDialog(1);
        }
        
    }
    
    /**
     * Cancel: ends with 0 and leaves curMsg as it was, so a caller should check the result before
     * reading getCurMsg.
     */
    private class No extends OnClickListenerEx {
        public void onClickEx(View v) {
            endDialog(0);
        }
    }
    
    /**
     * Call without a particular message: clears curMsg, so getCurMsg returns an empty string
     * together with result 1.
     */
    private class Yes extends OnClickListenerEx {
        public void onClickEx(View v) {
            setCurMsg("");
            endDialog(1);
        }
    }
   
    /**
     * Set by crtCenterView while the content is built; refresh lays the message buttons into it,
     * so it has to exist before onStart runs.
     */
    private LinearLayout contentView;
    
    private int dialogResult;
    
    /**
     * Created in showDialog on the showing thread, and only when the list is not empty; endDialog
     * posts to it to end the nested loop.
     */
    private Handler mHandler;
    
    /**
     * Filled by showDialog and turned into buttons by onStart; column 0 of each row is both the
     * button text and the message it selects.
     */
    private List<CursorEx> msgList;
    
    private String curMsg = "";
    
    private String tips;
    
    public CallMsgDlg(Context context) {
        super(context,804,610);
    }

    private View crtBtnView() {
        ImageButtonEx imageButtonEx = new ImageButtonEx(this.getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
        imageButtonEx.setTextColor(Color.BLACK);
        imageButtonEx.setTextSize(FontSizeMgr.comSize);
        imageButtonEx.setText("呼叫服务");
        imageButtonEx.setOnClickListener(new Yes());
        
        ImageButtonEx imageButtonEx2 = new ImageButtonEx(this.getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
        imageButtonEx2.setTextColor(Color.BLACK);
        imageButtonEx2.setTextSize(FontSizeMgr.comSize);
        imageButtonEx2.setText("放弃呼叫");
        imageButtonEx2.setOnClickListener(new No());
        
        AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
        absoluteLayoutEx.addGlue(40);
        absoluteLayoutEx.add(imageButtonEx2, 145);
        absoluteLayoutEx.addGlue(195);
        absoluteLayoutEx.add(imageButtonEx,305);
        absoluteLayoutEx.addGlue(345);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        absoluteLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }

    private View crtCenterView() {
        contentView = new LinearLayout(this.getContext());
        return contentView;
    }

    /**
     * Closes the dialog and wakes the nested loop in showDialog.
     * @param msg 1 = call, 0 = cancelled
     */
    private void endDialog(int msg) {
        this.dismiss();
        
        setDialogResult(msg);

        // Only the nested Looper.loop in showDialog dispatches this message; the throw in
        // handleMessage is what leaves that loop, after the result is already stored.
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }
    
    /**
     * @param result
     */
    private void setDialogResult(int result) {
        this.dialogResult = result;
    }

    /* (non-Javadoc)
     * @see com.bralarel.selforder.dlg.DlgBase#crtContentView()
     */
    @Override
    public View crtContentView() {
        AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
        absoluteLayoutEx.setOrientation(LinearLayout.VERTICAL);
        absoluteLayoutEx.addGlue(5);
        absoluteLayoutEx.add(crtCenterView(),130);
        absoluteLayoutEx.add(crtBtnView(),160);
        absoluteLayoutEx.addGlue(170);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setBackgroundResource(R.drawable.comfirm_dlg_bg);
        absoluteLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }

    public String getCurMsg() {
        return curMsg;
    }

    /**
     * Reads every CallMsgName row. Any failure is logged and an empty list is returned, which
     * showDialog treats like an empty table: result 1, empty message, nothing shown.
     */
    public List<CursorEx> getMsgList() {
        String sqlMsg = "\n";
        sqlMsg+="SELECT CallMsgName\n";
        sqlMsg+="FROM WL_CallMsg\n";
        List<CursorEx> cursorList = new Vector<CursorEx>();
        try {
            cursorList = this.executeSqlRetList(sqlMsg);
        }catch(Exception e){
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
        return cursorList;
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        refresh(msgList);

    }
    
    public void refresh(List<CursorEx> cursorList) {
        // A fresh grid is built on each call and laid into contentView, with one button per row in
        // the order the query returned them; every button uses the same image for both states.
        GridLayoutScroll gridLayoutEx = new GridLayoutScroll(4,2);
        
        for(CursorEx cursorEx:cursorList){
            ImageButtonEx imageButtonEx = new ImageButtonEx(this.getContext(), R.drawable.zuofa_unsel_up, R.drawable.zuofa_unsel_up);
            
            imageButtonEx.setText(cursorEx.getString(0));
            imageButtonEx.setTextColor(Color.BLACK);
            imageButtonEx.setTextSize(FontSizeMgr.comSize);
            imageButtonEx.setOnClickListener(new MsgAction(cursorEx.getString(0)));
            
            gridLayoutEx.add(imageButtonEx);
        }
        
        gridLayoutEx.doLayout(contentView);
    }
    
    /**
     * @param curMsg the curMsg to set
     */
    public void setCurMsg(String curMsg) {
        this.curMsg = curMsg;
    }

    /**
     * @param tips the tips to set
     */
    public void setTips(String tips) {
        this.tips = tips;
    }
    
    public int showDialog() {
        int result;
        
        // Example: a table with three names shows the dialog with three buttons, while an empty
        // table or a failed query returns 1 with curMsg "" immediately.
        this.msgList = getMsgList();
        if(msgList.isEmpty()){
            this.setCurMsg("");
            result = 1;
        }else{
            mHandler = new Handler() {
    
                @Override
                public void handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            };
    
            super.show();
            try {
                // Runs this thread's message queue inside showDialog, so clicks are still handled
                // while the caller waits; control comes back here only through the exception
                // thrown by mHandler.
                Looper.loop();
            }catch(RuntimeException e2){
                
            }
            
            result = dialogResult;
        }
        
        return result;
    }
}
