/*
 * Numeric entry dialog with a title, a label and an edit field prefilled from the amount, plus an
 * on-screen keypad and confirm and cancel buttons; it blocks the caller of show until it closes.
 * show creates mHandler and runs a nested Looper.loop. Every close goes through dismiss, which
 * posts to mHandler so that the handler throws and the loop ends. Commit parses the field into
 * amount and sets changed to true, but keeps the dialog open on bad input; Cancel sets changed to
 * false. onStart reads amount, so setAmount comes before show.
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

import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

/**
 * 同步对话框
 * 
 *
 */
public class GetAmountDlg extends DlgBase {
    
    /**
     * Closes without touching amount, so getAmount still returns the value given to setAmount
     * while getChanged returns false.
     */
    private class Cancel extends OnClickListenerEx {
        public void onClickEx(View v) {
            changed = false;
            dismiss();
        }
    }
    
    private class Commit extends OnClickListenerEx {
        
        @Override
        public void onClickEx(View v) {
            try{
                // Parses through Double and then BigDecimal.valueOf, so "3" becomes 3.0 and "12.5"
                // becomes 12.5; text such as "" or "1.2.3" throws and is handled below.
                amount = BigDecimal.valueOf(Double.valueOf(edAmount.getText().toString()));
            }catch(Exception e){
                // On bad input the text is selected and focused for retyping and the dialog stays
                // open; changed and amount keep their earlier values.
                edAmount.selectAll();
                edAmount.requestFocus();
                return;
            }
            
            changed = true;
            dismiss();
        }
    }
    
    /**
     * Selects and focuses the whole text of the field it was built with, so the entry can be
     * replaced in one go.
     */
    private class Select extends OnClickListenerEx {
        
        EditTextEx et;
        
        public Select(EditTextEx et) {
            this.et = et;
        }

        public void onClickEx(View v) {
            et.selectAll();
            et.requestFocus();
        }
    }
    
    /**
     * Holds the input and the output: setAmount sets it before show, onStart reads it, and Commit
     * replaces it only when parsing succeeds.
     */
    private BigDecimal amount;
    
    private String amountTips;
    
    /**
     * A Boolean object that stays null until Commit, Cancel or setChanged sets it, so a caller
     * reading getChanged has to allow for null.
     */
    private Boolean changed;
    
    /**
     * Built in crtInputView; Select, Commit and onStart all work on this one field.
     */
    private EditTextEx edAmount;
    
    /**
     * Set in show and cleared by dismiss after its one message is sent, which keeps dismiss from
     * posting twice.
     */
    private Handler mHandler;
    
    private String title;
    
    private TextView tvAmount;
    
    private TextView tvTitle;
    
    public GetAmountDlg(Context context) {
        super(context,702,721);
    }
    
    private View crtBtnView() {
        AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
        
        absoluteLayoutEx.addGlue(20);
        // The keypad comes first and the column with the confirm and cancel buttons second, along
        // one row.
        absoluteLayoutEx.add(crtKeyboardView(),355);
        absoluteLayoutEx.addGlue(360);
        absoluteLayoutEx.add(crtFuncView(),455);
        absoluteLayoutEx.addGlue(470);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        absoluteLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }

    private View crtFuncView() {
        ImageButtonEx imageButtonEx = new ImageButtonEx(this.getContext(), R.drawable.kai_tai_commit_up, R.drawable.kai_tai_commit_down);
        
        // The newline stacks the two characters one above the other on the tall button.
        imageButtonEx.setText("确\n定");
        imageButtonEx.setTextColor(Color.BLACK);
        imageButtonEx.setTextSize(getComFontSize());
        imageButtonEx.setOnClickListener(new Commit());
        
        ImageButtonEx imageButtonEx2 = new ImageButtonEx(this.getContext(), R.drawable.kai_tai_cancel_up, R.drawable.kai_tai_cancel_down);
        
        imageButtonEx2.setText("取\n消");
        imageButtonEx2.setTextColor(Color.BLACK);
        imageButtonEx2.setTextSize(getComFontSize());
        imageButtonEx2.setOnClickListener(new Cancel());
        
        AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
        absoluteLayoutEx.setOrientation(LinearLayout.VERTICAL);
        absoluteLayoutEx.add(imageButtonEx,110);
        absoluteLayoutEx.addGlue(120);
        absoluteLayoutEx.add(imageButtonEx2,245);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        absoluteLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }

    /**
     * Puts the label, the edit field and a select button side by side and stores tvAmount and
     * edAmount in fields for onStart and Commit.
     */
    private View crtInputView() {
        AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
        absoluteLayoutEx.setOrientation(LinearLayout.HORIZONTAL);
        
        tvAmount = new TextViewEx(this.getContext());
        edAmount = new EditTextEx(this.getContext());
        
        tvAmount.setTextColor(Color.BLACK);
        tvAmount.setTextSize(getComFontSize());
        tvAmount.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        
        edAmount.setTextColor(Color.BLACK);
        edAmount.setTextSize(getComFontSize());
        
        ImageButtonEx imageButtonEx = new ImageButtonEx(this.getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
        
        imageButtonEx.setOnClickListener(new Select(edAmount));
        imageButtonEx.setTextSize(getComFontSize());
        imageButtonEx.setText("选中");
        
        absoluteLayoutEx.addGlue(20);
        absoluteLayoutEx.add(tvAmount, 175);
        absoluteLayoutEx.add(edAmount,365);
        absoluteLayoutEx.add(imageButtonEx,455);
        absoluteLayoutEx.addGlue(470);
        
        LinearLayout llInput = new LinearLayout(this.getContext());
        absoluteLayoutEx.doLayout(llInput);
        
        absoluteLayoutEx.setOrientation(LinearLayout.VERTICAL);
        absoluteLayoutEx.add(llInput, 60);
        absoluteLayoutEx.addGlue(75);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        absoluteLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }
    
    private View crtKeyboardView() {
        
        List<String> keys = new Vector<String>();
        
        // Keys are added 1 to 9, then 0 and the decimal point, then the back key, which gives
        // twelve buttons in a grid built with the arguments 4 and 3.
        for(int i=1;i<=9;i++){
            keys.add(String.valueOf(i));
        }
        
        keys.add("0");
        keys.add(".");
        
        GridLayoutEx gridLayoutEx = new GridLayoutEx(4,3);
        
        for(String key:keys){
            ImageButtonEx imageButton = new ImageButtonEx(this.getContext(), R.drawable.adm_login_key_up, R.drawable.adm_login_key_down);
            imageButton.setOnClickListener(new KeyBorad(key));
            imageButton.setText(key);
            imageButton.setTextColor(Color.BLACK);
            imageButton.setTextSize(20.0f);
            
            gridLayoutEx.add(imageButton);
        }
        
        ImageButtonEx imageButton = new ImageButtonEx(this.getContext(), R.drawable.adm_login_x_key_up, R.drawable.adm_login_x_key_down);
        imageButton.setOnClickListener(new BackKey());
        
        gridLayoutEx.add(imageButton);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        gridLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }
    
    private View crtTitleView() {
        tvTitle = new TextViewEx(this.getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(FontSizeMgr.coverCompany);
        tvTitle.setTextColor(Color.WHITE);
        return tvTitle;
    }

    /* (non-Javadoc)
     * @see com.bralarel.selforder.dlg.DlgBase#crtContentView()
     */
    @Override
    public View crtContentView() {
        // Stacks the title, the input row and the keypad area vertically on the amount background.
        AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
        absoluteLayoutEx.setOrientation(LinearLayout.VERTICAL);
        absoluteLayoutEx.add(crtTitleView(),45);
        absoluteLayoutEx.addGlue(65);
        absoluteLayoutEx.add(crtInputView(),140);
        absoluteLayoutEx.addGlue(165);
        absoluteLayoutEx.add(crtBtnView(),410);
        absoluteLayoutEx.addGlue(480);
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setBackgroundResource(R.drawable.get_amount_dlg_bg);
        absoluteLayoutEx.doLayout(linearLayout);
        
        return linearLayout;
    }
    
    @Override
    public void dismiss() {
        // Every close path, Commit and Cancel included, ends here, so each one ends the nested
        // loop in show. mHandler is only created in show and cleared once used, so dismissing a
        // dialog that show never opened, or a second time, sends nothing.
        super.dismiss();
        
        // wakes the nested loop in show()
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
        mHandler = null;
    }
    
    /**
     * Returns the value given to setAmount unless Commit has since parsed a new one.
     */
    public BigDecimal getAmount() {
        return amount;
    }
    
    /**
     * @return the changed
     */
    public Boolean getChanged() {
        return changed;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        tvTitle.setText(title);
        tvAmount.setText(amountTips);
        // amount has to be non-null here because its doubleValue is read; the formatted text is
        // then selected and focused so that typing can replace it.
        edAmount.setText(cvtDouble(amount.doubleValue()));
        edAmount.selectAll();
        edAmount.requestFocus();
        
    }
    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAmountTips(String amountTips) {
        this.amountTips = amountTips;
    }

    /**
     * @param changed the changed to set
     */
    public void setChanged(Boolean changed) {
        this.changed = changed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show() {
        // Bound to the calling thread's Looper; dismiss posts to it, and the throw here ends the
        // loop below.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };

        super.show();
        try {
            // Runs this thread's message queue inside show, so keypad and button clicks are still
            // handled; show returns to its caller only after dismiss's message makes the handler
            // throw.
            Looper.loop();
        }catch(RuntimeException e2){
            
        }
    }
}
