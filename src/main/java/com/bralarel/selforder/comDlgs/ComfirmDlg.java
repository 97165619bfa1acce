/*
 * Yes/no confirmation dialog that blocks its caller until a button is pressed. The question text
 * comes from setTips, and onStart copies it into the title view built by crtTitleView each time
 * the dialog starts. showDialog shows the dialog and runs a nested Looper.loop. A button click
 * stores 1 or 0 and posts a message whose handler throws a per-call marker exception. showDialog
 * returns the stored value once that marker ends the loop.
 */
package com.bralarel.selforder.comDlgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

/**
 * 同步对话框
 * 
 *
 */
public class ComfirmDlg extends DlgBase {
    
    private class No extends OnClickListenerEx {
        public void onClickEx(View v) {
            endDialog(0);
        }
    }
    
    /**
     * Yes ends with 1 and No ends with 0; both go through endDialog, so the result is stored
     * before the loop is told to stop.
     */
    private class Yes extends OnClickListenerEx {
        public void onClickEx(View v) {
            endDialog(1);
        }
    }
    
    /**
     * Holds 0 until a button sets it; showDialog reads it only after the nested loop has ended.
     */
    private int dialogResult;
    
    /**
     * Created anew by each showDialog call on the calling thread, so endDialog's message is
     * dispatched by the loop that call is running.
     */
    private Handler mHandler;
    
    private TextView tvTitle;
    
    private String tips;
    
    public ComfirmDlg(Context context) {
        super(context,455,240);
    }

    private View crtBtnView() {
        ImageButtonEx imageButtonEx = new ImageButtonEx(this.getContext(), R.drawable.adm_login_commit_up, R.drawable.adm_login_commit_down);
        imageButtonEx.setTextColor(Color.BLACK);
        imageButtonEx.setTextSize(FontSizeMgr.comSize);
        imageButtonEx.setText("是");
        imageButtonEx.setOnClickListener(new Yes());
        
        ImageButtonEx imageButtonEx2 = new ImageButtonEx(this.getContext(), R.drawable.adm_login_cancel_up, R.drawable.adm_login_cancel_down);
        imageButtonEx2.setTextColor(Color.BLACK);
        imageButtonEx2.setTextSize(FontSizeMgr.comSize);
        imageButtonEx2.setText("否");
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

    /**
     * Kept in tvTitle so that onStart can put the tips text in after the view has been built.
     */
    private View crtTitleView() {
        tvTitle = new TextViewEx(this.getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(FontSizeMgr.comSize);
        tvTitle.setTextColor(Color.BLACK);
        return tvTitle;
    }

    /**
     * Closes the dialog and wakes the nested loop in showDialog.
     * @param result 1 = yes, 0 = no
     */
    private void endDialog(int result) {
        this.dismiss();
        
        setDialogResult(result);

        // Sent after the result is stored; the loop in showDialog dispatches it, and the throw
        // from handleMessage ends that loop.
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
        absoluteLayoutEx.add(crtTitleView(), 110);
        absoluteLayoutEx.add(crtBtnView(), 160);
        absoluteLayoutEx.addGlue(185);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setBackgroundResource(R.drawable.comfirm_dlg_bg);
        absoluteLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Runs on every start, so the text passed to setTips before showDialog is what the dialog
        // displays; if setTips was never called, tips is null.
        tvTitle.setText(tips);
    }

    /**
     * @param tips the tips to set
     */
    public void setTips(String tips) {
        this.tips = tips;
    }

    public int showDialog() {
        // One instance per call, compared by identity in the catch below, so only this dialog's
        // own stop signal is absorbed.
        final RuntimeException endLoop = new RuntimeException();
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                throw endLoop;
            }
        };

        super.show();
        try {
            // Returns only when handleMessage throws. The catch turns that into the normal
            // exit; any other exception is passed on.
            Looper.loop();
        }catch(RuntimeException e2){
            if (e2 != endLoop) {
                throw e2;
            }
        }
        
        // Example: pressing the 是 button stores 1 and the loop then ends, so 1 is returned;
        // pressing 否 returns 0.
        return dialogResult;
    }
}
