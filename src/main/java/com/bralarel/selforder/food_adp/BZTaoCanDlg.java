/*
 * Shows a wider set-meal dialog whose dish cells sit in a scrollable grid, with the back and
 * confirm buttons along the bottom. When a cached boolean setting is on, the constructor enlarges
 * the dialog. crtContentView stacks the title, the center view and the button row. The first
 * reflashRightTopPanel call fills centerView with one cell per getDetails entry, built by
 * wrapView. Each cell's count text and minus button are recorded in detailSL, so later refreshes
 * only rewrite those views. Each dish picture loads in the background once its FoodImgView gets a
 * non-zero size.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.image.BitmapDecoder;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.BoxLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.selforder.R;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定制的宽版套餐对话框
 * <ul>
 * <li>底部是功能按钮区域</li>
 * <li>显示区域用grid进行布局，允许上下滚动</li>
 * </ul>
 * */
public class BZTaoCanDlg extends TaoCanDlg {
    private LinearLayout centerView ;
    /**
     * Maps each dish cell to its count TextView at index 0 and its minus button at index 1, so
     * refreshes can update cells in place.
     */
    private Map<TaoCanDetail,TextView[]> detailSL = new HashMap<TaoCanDetail, TextView[]>() ;

    /**
     * @see TaoCanDlg#TaoCanDlg(Context)
     * */
    public BZTaoCanDlg(Context context) {
        super(context);

        // The size is only overridden when the cached flag is true; otherwise the size set by the
        // parent constructor stays.
        if(MemoryCache.getInstance()
                .getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            //决定宽度
            width = 1000;
            //决定高度
            height = 754;
        }
    }

    /**
     * Builds a centered, clickable text button in black, with a font 10 below coverCompany and the
     * checkbox_empty background; callers may replace that background.
     */
    private TextView crtBtn(String btnText,View.OnClickListener onClickListener){
        TextView result = new TextViewEx(getContext());
        result.setGravity(Gravity.CENTER);
        result.setTextSize(FontSizeMgr.coverCompany - 10);
        result.setTextColor(Color.BLACK);
        result.setBackgroundResource(R.drawable.checkbox_empty);
        result.setOnClickListener(onClickListener);
        result.setText(btnText);

        return result ;
    }

    /**
     * Loads the picture for foodID off the UI thread, sampled to the given size, then shows it in
     * target.
     */
    private void upgImg(final String foodID ,final ImageView target,final int width,final int height){
        new AsyncTask<String,String,String>(){
            Bitmap bm ;

            // Tries each extension in FoodAdp.imgFmts in order and returns the first existing
            // regular file, e.g. "<root>/foods/A12.png"; it returns null when none exists.
            private String getImgPath(){
                String foodImgDir = String.format("%s/foods", CurrApplication.getRootPath());
                File f;
                String result = null;
                String newPath;

                //图片路径
                for (String imgFmt : FoodAdp.imgFmts) {
                    //组合得到新的图片文件名称
                    newPath = String.format("%s/%s.%s", foodImgDir, foodID, imgFmt);
                    f = new File(newPath);
                    if (f.exists() && f.isFile()) {
                        result = newPath;
                        break;

                    }
                }

                return result;
            }

            @Override
            protected String doInBackground(String... params) {
                // With no file found, bm stays null and onPostExecute shows the default picture.
                String newFileName = getImgPath();
                try{
                    if(null != newFileName){
                        bm = BitmapDecoder.decodeSampledBitmapFromFile(newFileName,width,height);
                        if(null == bm){   };

                    }
                }finally{    }
                return null;
            }

            // Runs on the UI thread, so touching target here is allowed; a null bitmap means a
            // missing file or a failed decode.
            protected void onPostExecute(String result){
                if(null == bm){
                    target.setImageResource(R.drawable.def_food_img);
                }else{
                    target.setImageBitmap(bm);
                }
            }
        }.execute("");
    }

    /**
     * Builds one dish cell: the picture on one side, and on the other a vertical strip with the
     * selection button, a plus button, the chosen count and a minus button.
     */
    private FrameLayout wrapView(TaoCanDetail taoCanDetail,ImageButtonEx imageButtonEx,View.OnClickListener jiaCaiClick){
        FrameLayout result ;
        AbsoluteLayoutEx halfBox ;
        LinearLayout waiLayout;
        LinearLayout wrapTxt;
        TextView jiaCai;
        TextView txtJiaCai;
        TextView subCai;
        FoodImgView foodImgView;

        //判断对应的加菜是否存在
        UsedCai usedCai ;
        // Looks up the chosen entry by "ID_unit", e.g. "A12_bowl"; a hit is an Object[] holding
        // the used TaoCanDetail and its Integer count.
        Object[] tmp = (Object[]) getDistinctSubCais().get(String.format("%s_%s",taoCanDetail.ID,taoCanDetail.unit));
        Integer sl = 0 ;
        // With no entry, the count shows 0 and the minus button gets a null listener.
        if(null != tmp){
            //存在的话
            TaoCanDetail usedDetail = (TaoCanDetail) tmp[0];
            sl = (Integer) tmp[1];
            usedCai = new UsedCai(usedDetail);
        }else{
            //否则
            usedCai = null ;
        }
        //加菜文本内容
        String.valueOf(sl + taoCanDetail.unit);
        String txtJiaCaiStr = String.valueOf(sl);
        txtJiaCai = new TextViewEx(getContext());
        txtJiaCai.setGravity(Gravity.CENTER);
        txtJiaCai.setTextSize(FontSizeMgr.coverCompany + 15);
        txtJiaCai.setTextColor(Color.BLACK);
        txtJiaCai.setText(txtJiaCaiStr);

        //菜品图像显示
        foodImgView = new FoodImgView(getContext(),taoCanDetail.ID);

        foodImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //加菜按钮
        jiaCai = crtBtn("",jiaCaiClick);
        jiaCai.setBackgroundResource(R.drawable.add);
        //删菜按钮
        subCai = crtBtn("", usedCai);
        subCai.setBackgroundResource(R.drawable.sub);
        //两个div放到一起
        wrapTxt = new LinearLayout(getContext());
        halfBox = new AbsoluteLayoutEx();
        halfBox.setOrientation(1);
        //增加toggle控件
        halfBox.add(imageButtonEx,1);
        halfBox.add(jiaCai,2);
        halfBox.add(txtJiaCai,3);
        halfBox.add(subCai,4);
        halfBox.doLayout(wrapTxt);

        waiLayout = new LinearLayout(getContext());
        AbsoluteLayoutEx wai = new AbsoluteLayoutEx();
        wai.add(foodImgView, 400);
        wai.add(wrapTxt,530);

        wai.doLayout(waiLayout);

        result = new FrameLayout(getContext());
        result.addView(waiLayout);

        //记录数量文本与删菜按钮,供刷新时使用
        detailSL.put(taoCanDetail,new TextView[]{txtJiaCai,subCai});

        return result ;
    }

    @Override
    protected View crtBtnView() {
        //确认与返回
        DlgBase.BtnWithStatus queRen = new DlgBase.BtnWithStatus(new Commit(),
                "确定", R.drawable.bill_mgr_diancai_up, R.drawable.bill_mgr_diancai_down, BorderLayout.POSTION.EAST);
        //设置字体
        queRen.getTv().setTextSize(FontSizeMgr.comSize + 20);

        BtnWithStatus fanHui = new DlgBase.BtnWithStatus(new Back(),
                "返回", R.drawable.tbl_mgr_back_up, R.drawable.tbl_mgr_back_down, BorderLayout.POSTION.EAST);
        //设置字体
        fanHui.getTv().setTextSize(FontSizeMgr.comSize + 20);


        // Back is added before confirm, with a 200 glue between them and 10 glues at both ends.
        BoxLayout fenLei = new BoxLayout() ;
        fenLei.addGlue(10.0F);
        fenLei.add(fanHui,10.0F) ;
        fenLei.addGlue(200.0F);
        fenLei.add(queRen,10.0F);
        fenLei.addGlue(10.0F);

        LinearLayout result = new LinearLayout(getContext());
        fenLei.doLayout(result);

        return result;
    }

    @Override
    protected View crtCenterView() {
        // The parent's center view is built and then discarded; the returned empty LinearLayout
        // becomes centerView, which reflashRightTopPanel fills later.
        super.crtCenterView();
        //初始化中间显示区域
        centerView = new LinearLayout(getContext());

        return centerView;
    }

    @Override
    public View crtContentView() {
        LinearLayout result ;
        AbsoluteLayoutEx inner;


        //这里整合提示区域
        crtTipsView();
        inner = new AbsoluteLayoutEx();
        inner.setOrientation(1);
        inner.add(crtTitleView(), 122);
        inner.add(crtCenterView(), 720);
        inner.addGlue(723);

        inner.add(crtBtnView(), 800);

        LinearLayout innerWrap = new LinearLayout(getContext());
        inner.doLayout(innerWrap);
        // Applied after the title view is built, giving the set-meal name a font 20 above the
        // common size.
        tvTaoCanName.setTextSize(getComFontSize() + 20);

        // A horizontal layout that places innerWrap between two glues of weight 1.
        GridBagLayout tmpGridBagLayout = new GridBagLayout();
        tmpGridBagLayout.setOrientation(0);
        tmpGridBagLayout.addGlue(1);

        tmpGridBagLayout.add(innerWrap, 220);
        tmpGridBagLayout.addGlue(1);

        result = new LinearLayout(getContext());
        tmpGridBagLayout.doLayout(result);
        result.setBackgroundResource(R.drawable.func_dlg_bg2);

        return result;
    }

    @Override
    protected View crtTipsView() {
        View result;
        // The parent still runs, but an empty layout is returned, so no tips are shown.
        super.crtTipsView();
        //临时的按钮
        result = new LinearLayout(getContext());
        return result;
    }

    @Override
    protected List<TaoCanDetail> getDetails() {
        List<TaoCanDetail> result = new ArrayList<TaoCanDetail>() ;

        //无论哪种显示模式,都列出默认、加菜与当前换菜组的菜品
        switch(showModel){
            case GU_DING:
            case KE_ZENG_JIA:
            case KE_TI_HUAN:
            default:
                result.addAll(curTaoCan.defaults);
                result.addAll(curTaoCan.adds);
                // The replacement index is only read when groups exist, so an empty replaces list
                // adds nothing.
                if(!curTaoCan.replaces.isEmpty()){
                    result.addAll(curTaoCan.replaces.get(replaceIdx).cais);
                }
                break ;
        }

        return result ;
    }

    @Override
    protected void reflashRightTopPanel() {
        int[] rc ;
        GridLayoutScroll inner;

        ImageButtonEx tmpBtn ;
        // Once any cell exists, only the counts and minus-button listeners are refreshed; the grid
        // itself is not rebuilt.
        if(!detailSL.isEmpty()){
            //存在对应的里面不为空,直接重刷对应的加菜与数据就行
            for(TaoCanDetail taoCanDetail : detailSL.keySet()){
                UsedCai usedCai ;
                Object[] tmp = (Object[]) getDistinctSubCais().get(String.format("%s_%s",taoCanDetail.ID,taoCanDetail.unit));
                Integer sl = 0 ;
                if(null != tmp){
                    //存在的话
                    TaoCanDetail usedDetail = (TaoCanDetail) tmp[0];
                    sl = (Integer) tmp[1];
                    usedCai = new UsedCai(usedDetail);
                }else{
                    //否则
                    usedCai = null ;
                }

                //加菜文本内容
                String.valueOf(sl + taoCanDetail.unit);
                String txtJiaCaiStr = String.valueOf(sl);
                TextView[] views = detailSL.get(taoCanDetail);
                views[0].setText(txtJiaCaiStr);
                views[1].setOnClickListener(usedCai);
            }
        }else{
            // First build: the grid size comes from getRowCol as {rows, columns}, and scrollbars
            // stay visible.
            rc = getRowCol();
            inner = new GridLayoutScroll(rc[0], rc[1]);
            inner.setNeedScrollbars(true);
            inner.setFadeScrollbars(false);
            for (TaoCanDetail taoCanDetail : getDetails()) {
                //放对应的菜品信息
                tmpBtn = new ImageButtonEx(getContext(), R.drawable.dian_cai_ft_unselect,
                        R.drawable.dian_cai_ft_unselect);
                // The same UsableCai listens to both the selection button and the cell's plus
                // button.
                UsableCai usableCai = new UsableCai(taoCanDetail) ;
                tmpBtn.setOnClickListener(usableCai);
                tmpBtn.setTextColor(Color.BLACK);
                String unit = String.format("%s(%s)", taoCanDetail.sl.toString(),taoCanDetail.unit);
                tmpBtn.setTextSize(getComFontSize());
                // E.g. name "Rice", sl 1, unit "bowl" gives "Rice" on the first line and "1(bowl)"
                // plus the price formatted by cnf on the second.
                tmpBtn.setText(String.format("%s\n%s %s", taoCanDetail.name, unit, cnf.format(taoCanDetail.jg)));
                //如果可以选
                if (isSelected(taoCanDetail)) {
                    //做对应的处理
                    tmpBtn.setImg(R.drawable.with, R.drawable.with);
                } else {
                    //做对应的处理
                    tmpBtn.setImg(R.drawable.with, R.drawable.with);
                }
                //增加对应的排布结果
                inner.add(wrapView(taoCanDetail,tmpBtn,usableCai));
            }

            inner.doLayout(centerView);
        }
    }

    /**
     * An ImageView that starts loading its dish picture whenever its size changes.
     */
    private class FoodImgView extends ImageView{
        private String foodID ;
        public FoodImgView(Context context,String foodID) {
            super(context);

            this.foodID = foodID ;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // Reloads only on a real size change with a non-zero width, so the bitmap is sampled
            // to the actual view size.
            if(w != oldw || h != oldh){
                if(w != 0){
                    upgImg(foodID,this,w,h);
                }
            }
        }
    }
}
