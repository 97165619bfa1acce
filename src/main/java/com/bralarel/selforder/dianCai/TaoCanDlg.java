/*
 * A dialog for composing one bundle from a main item's linked sub items and writing it into the
 * open bill. getTaoCan builds a cached catalogue of bundles from the MN_CaiAndSubCai link table.
 * onStart loads the bundle named by taoCanPid and pre-selects its fixed items, and the click
 * handlers then edit the shared subCais selection. Each edit repaints three areas: the left tabs,
 * the option grid at top right, and the selected list at bottom right. Commit checks each replace
 * group's minimum, inserts the bundle row and then one child row per selected entry. setTaoCanPid
 * and setDianCaiDlg must be called before the dialog is shown and confirmed.
 */
package com.bralarel.selforder.dianCai;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.BoxLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.food_adp.FoodAdp;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TaoCanDlg extends DlgBase {

    /**
     * Serves both as the current tab of the dialog (showModel) and as the kind of each
     * TaoCanDetail: fixed, chosen from a replace group, or freely added.
     */
    private enum ShowModel {
        GU_DING, KE_TI_HUAN, KE_ZENG_JIA,
    }

    /**
     * Catalogue entry for one top-level main item, built by getAllTanCan: defaults hold fixed
     * items, replaces hold choice groups, adds hold optional extras. jiaGe is the base price shown
     * in the title and added to the extras total.
     */
    public static class TaoCan {
        public String ID;
        public String name;
        public BigDecimal jiaGe;
        public Integer moRenShuLiang;
        public List<TaoCanDetail> defaults = new Vector<TaoCanDetail>();
        public List<KeTiHuanCai> replaces = new Vector<KeTiHuanCai>();
        public List<TaoCanDetail> adds = new Vector<TaoCanDetail>();
    }

    /**
     * One selectable or selected item. idx stays -1 except for replace-group options, where it is
     * the group's position in TaoCan.replaces. subID is set to an empty string by getAllTanCan.
     */
    public static class TaoCanDetail {
        public String taoCanID;
        public String subID;
        public String ID;
        public String name;
        public Integer sl;
        public Integer maxsl;
        public BigDecimal jg;
        public String unit;
        public ShowModel model;
        public int idx = -1;

        /**
         * Field-by-field copy, so counting changes in subCais never alter the catalogue entry it
         * came from; strings and the BigDecimal are shared, which is harmless because both are
         * immutable.
         */
        public TaoCanDetail copy() {
            TaoCanDetail ret = new TaoCanDetail();
            ret.taoCanID = this.taoCanID;
            ret.subID = this.subID;
            ret.ID = this.ID;
            ret.name = this.name;
            ret.sl = this.sl;
            ret.maxsl = this.maxsl;
            ret.jg = this.jg;
            ret.unit = this.unit;
            ret.model = this.model;
            ret.idx = this.idx;
            return ret;
        }

        /**
         * Equality looks only at model, ID and subID, not sl, so a copy with a changed count still
         * matches its catalogue entry. The subCais lookups in UsableCai and UsedCai and
         * List.remove depend on this.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof TaoCanDetail) {
                TaoCanDetail _objDtl = (TaoCanDetail) object;
                if (_objDtl.model == this.model && _objDtl.ID == this.ID && _objDtl.subID == this.subID) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Choice group: at least sl and at most maxsl of the options in cais must be picked, with sl
     * checked by Commit.dataIsCorrect and maxsl by UsableCai.processKetihuan.
     */
    public static class KeTiHuanCai {
        public String name;
        public int sl;
        public int maxsl;
        public List<TaoCanDetail> cais = new Vector<TaoCanDetail>();
    }

    /**
     * CaiPingName of the bundle, loaded in onStart and shown as the first line of the title.
     */
    private String taoCaoName;
    /**
     * PID of the bundle's CaiPing row; onStart's query needs it, so setTaoCanPid must come before
     * the dialog starts.
     */
    private Integer taoCanPid;
    private LinearLayout leftView;
    private LinearLayout rightTopView;
    private LinearLayout rightBottomView;
    /**
     * Current tab; reflashRightTopPanel picks which option list to show from it.
     */
    private ShowModel showModel;
    /**
     * Index into curTaoCan.replaces; only meaningful while showModel is KE_TI_HUAN, and reflash
     * resets it to 0.
     */
    private int replaceIdx;
    /**
     * CaiPingID of the bundle; used as the cache key in getTaoCan and as the lookup ID for the
     * bundle's own inserted row.
     */
    private String taoCanId;
    private TextView tvTaoCanName;
    private FoodAdp foodAdp;
    private TaoCan curTaoCan;
    /**
     * Working selection: copies of catalogue details, mutated by the click handlers and written
     * out by Commit in list order.
     */
    private List<TaoCanDetail> subCais = new Vector<TaoCanDetail>();
    private NumberFormat cnf = NumberFormat.getCurrencyInstance();
    /**
     * Lazily filled by getTaoCan on first use and kept for this dialog instance.
     */
    private Map<String, TaoCan> idToTaoCanInfo;

    public TaoCanDlg(Context context) {
        super(context);
    }

    /**
     * Switches to the fixed-items tab; rebuilding the left panel also repaints both right panels.
     */
    private class GuDingCai extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            showModel = ShowModel.GU_DING;
            reflashLeftPanel();
        }
    }

    private class KeZengCai extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            showModel = ShowModel.KE_ZENG_JIA;
            reflashLeftPanel();
        }
    }

    /**
     * Tab for one replace group; idx is stored into replaceIdx so the top-right grid shows that
     * group's options.
     */
    private class TiHuanCai extends OnClickListenerEx {
        KeTiHuanCai keTiHuanCai;
        int idx;

        public TiHuanCai(KeTiHuanCai keTiHuanCai, int idx) {
            this.keTiHuanCai = keTiHuanCai;
            this.idx = idx;
        }

        @Override
        public void onClickEx(View v) {
            showModel = ShowModel.KE_TI_HUAN;
            replaceIdx = idx;
            reflashLeftPanel();
        }
    }

    /**
     * Click on an option in the top-right grid; the item's model decides whether it is ignored,
     * chosen into a group, or added as an extra.
     */
    private class UsableCai extends OnClickListenerEx {
        TaoCanDetail detail;

        public UsableCai(TaoCanDetail detail) {
            this.detail = detail;
        }

        /**
         * Extras are counted rather than duplicated: the first matching entry gets sl incremented,
         * otherwise a copy starting at 0 is appended and then incremented. Example: first click
         * gives sl 1, a second click on the same item gives sl 2.
         */
        private void processKetianjia() {
            TaoCanDetail target = null;
            for (TaoCanDetail subCai : subCais) {
                if (subCai.equals(detail)) {
                    target = subCai;
                    break;
                }
            }
            if (null == target) {
                target = detail.copy();
                target.sl = 0;
                subCais.add(target);
            }
            target.sl++;
        }

        /**
         * Counts the selected entries of the same group (same model and idx) while walking
         * subCais. Once the count reaches the group's maxsl it shows a message and returns without
         * adding. Example: maxsl 2 with two entries of that group already selected stops on the
         * second match. Otherwise a copy is appended, so clicking the same option twice yields two
         * entries.
         */
        private void processKetihuan() {
            KeTiHuanCai keTiHuanCai = curTaoCan.replaces.get(this.detail.idx);
            List<TaoCanDetail> c = new Vector<TaoCanDetail>();
            for (int i = 0; i < subCais.size(); i++) {
                TaoCanDetail subCai = subCais.get(i);
                if (subCai.model == this.detail.model && subCai.idx == this.detail.idx) {
                    c.add(subCai);
                }
                if (c.size() == keTiHuanCai.maxsl) {
                    String _msg = String.format("【%s】最多可选【%s】个菜品\n如需更换请去掉已选菜品！谢谢",
                            keTiHuanCai.name, String.valueOf(keTiHuanCai.maxsl));
                    showMsgDlg(_msg, 1500L);
                    return;
                }
            }
            subCais.add(detail.copy());
        }

        @Override
        public void onClickEx(View v) {
            // Fixed items cannot be added or changed from the grid.
            if (detail.model == ShowModel.GU_DING) {
                return;
            }
            if (detail.model == ShowModel.KE_TI_HUAN) {
                // The availability check is asked about one unit of this option.
                Map<String, BigDecimal> _opableCais = new HashMap<>();
                _opableCais.put(detail.ID, BigDecimal.ONE);
                if (!checkGuQing(_opableCais)) {
                    return;
                }
                processKetihuan();
            }
            else {
                processKetianjia();
            }
            // Only the right panels change; the tabs on the left stay as they are.
            reflashRightTopPanel();
            reflashRightBottomPanel();
        }
    }

    /**
     * Click on an entry in the selected list at bottom right; detail is the subCais entry itself,
     * not a catalogue item.
     */
    private class UsedCai extends OnClickListenerEx {
        TaoCanDetail detail;

        public UsedCai(TaoCanDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClickEx(View v) {
            // Fixed items stay selected; they cannot be removed.
            if (detail.model == ShowModel.GU_DING) {
                return;
            }
            if (detail.model == ShowModel.KE_TI_HUAN) {
                // Removes the first entry equals() matches, so one of two picks of the same option
                // goes per click.
                subCais.remove(detail);
            }
            else {
                // Extras step down one unit per click and leave the list at zero. Example: sl 2
                // becomes 1 and stays; sl 1 becomes 0 and is removed.
                TaoCanDetail target = null;
                for (TaoCanDetail subCai : subCais) {
                    if (subCai.equals(detail)) {
                        target = subCai;
                        break;
                    }
                }
                if (null == target) {
                    return;
                }
                target.sl--;
                if (target.sl == 0) {
                    subCais.remove(target);
                }
            }
            reflashRightTopPanel();
            reflashRightBottomPanel();
        }
    }

    private class Commit extends OnClickListenerEx {
        /**
         * Set in onClickEx before any addFood call, because addFood writes it into each inserted
         * row.
         */
        Integer billPid;

        /**
         * For each replace group i, counts subCais entries whose idx equals i; fixed and added
         * entries carry idx -1 and never count. If a group has fewer than its sl, it shows a
         * message and returns false. The required figure is a range when min and max differ.
         * Example: sl 1, maxsl 3, none chosen gives the text "1 到 3" and a count of 0.
         */
        private Boolean dataIsCorrect() {
            Map<String, BigDecimal> opableCais = new HashMap<>();
            for (int i = 0; i < curTaoCan.replaces.size(); i++) {
                KeTiHuanCai _keTiHuanCai = curTaoCan.replaces.get(i);
                int _sl = 0;
                for (TaoCanDetail _taoCan : subCais) {
                    _sl = _taoCan.idx == i ? _sl + 1 : _sl;
                    BigDecimal _count = BigDecimal.valueOf(_taoCan.sl);
                    opableCais.put(_taoCan.ID, opableCais.containsKey(_taoCan.ID)
                            ? opableCais.get(_taoCan.ID).add(_count) : _count);
                }
                if (_sl < _keTiHuanCai.sl) {
                    String _slStr = String.valueOf(_keTiHuanCai.sl);
                    _slStr = _keTiHuanCai.maxsl != _keTiHuanCai.sl
                            ? String.format("%d 到 %d", _keTiHuanCai.sl, _keTiHuanCai.maxsl) : _slStr;
                    String _msg = String.format("【%s】可选【%s】个菜品，您当前只选了【%s】项，请继续！",
                            _keTiHuanCai.name, _slStr, String.valueOf(_sl));
                    showMsgDlg(_msg, 1500L);
                    return false;
                }
            }
            return true;
        }

        /**
         * Inserts one XiaoFeiCaiPing row copied from the CaiPing row whose CaiPingID is ID, using
         * the next PID after the table's current maximum. With mainCai null the row is the bundle
         * itself: catalogue price and default unit, no parent, quantity 1. Otherwise it is a
         * child: the detail's price with ShouGongGaiJia set to 1, the detail's unit, MainCai set
         * to the parent PID and quantity from sl. Returns the new PID so children can point to it.
         */
        private Integer addFood(String ID, Integer mainCai, TaoCanDetail taoCanDetail) {
            Integer maxPid = getMaxPid("XiaoFeiCaiPing") + 1;

            String _sql = "";
            _sql += "INSERT INTO XiaoFeiCaiPing(PID\n";
            _sql += "       ,XiaoFeiD\n";
            _sql += "       ,XiaFeiCaiPingID\n";
            _sql += "       ,XiaFeiCaiPingName\n";
            _sql += "       ,Renamed\n";
            _sql += "       ,JiaGe\n";
            _sql += "       ,ShouGongGaiJia\n";
            _sql += "       ,DanWei\n";
            _sql += "       ,DianCaiShiJian\n";
            _sql += "       ,MainCai\n";
            _sql += "       ,DianCaiShuLiang)\n";
            _sql += String.format("SELECT %d\n", maxPid);
            _sql += String.format("       ,%d\n", this.billPid);
            _sql += "       ,CaiPingID\n";
            _sql += "       ,CaiPingName\n";
            _sql += "       ,0\n";
            if (mainCai != null) {
                _sql += String.format("       ,%s\n", taoCanDetail.jg.toString());
                _sql += "       ,1\n";
                _sql += String.format("       ,'%s'\n", taoCanDetail.unit);
                _sql += "       ,CURRENT_TIMESTAMP\n";
                _sql += String.format("       ,%d\n", mainCai);
                _sql += String.format("       ,%d\n", taoCanDetail.sl);
            } else {
                _sql += "       ,JiaGe\n";
                _sql += "       ,0\n";
                _sql += "       ,MoRenDanWei\n";
                _sql += "       ,CURRENT_TIMESTAMP\n";
                _sql += "       ,NULL\n";
                _sql += "       ,1\n";
            }
            _sql += "FROM CaiPing\n";
            _sql += String.format("WHERE CaiPingID  = '%s'\n", ID);
            executeUpdateSql(_sql);

            // Runs after the insert so the follow-up update finds the new row.
            upgXiaoFeiCaiPing(maxPid, Boolean.valueOf(false));
            return maxPid;
        }

        /**
         * The bundle row is inserted first because every child row needs its PID as MainCai.
         * Children follow in subCais order, and the bill itself is updated once after all inserts.
         * Nothing is written if validation fails.
         */
        @Override
        public void onClickEx(View v) {
            if (!dataIsCorrect()) {
                return;
            }
            // foodAdp must have been supplied through setDianCaiDlg.
            this.billPid = foodAdp.getBillPid();
            Integer _taoCanPid = addFood(taoCanId, null, null);
            for (int i = 0; i < subCais.size(); i++) {
                TaoCanDetail _taoCanDetail = subCais.get(i);
                addFood(_taoCanDetail.ID, _taoCanPid, _taoCanDetail);
            }
            upgXiaoFeiDan(this.billPid);
            TaoCanDlg.this.dismiss();
        }
    }

    /**
     * Closes without writing anything; the selection in subCais is not saved.
     */
    private class Back extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            TaoCanDlg.this.dismiss();
        }
    }

    /**
     * Consulted by UsableCai before a replace option is chosen, with item ID mapped to quantity; a
     * false result cancels the click. It returns true for any input.
     */
    private Boolean checkGuQing(Map<String, BigDecimal> opableCais) {
        return true;
    }

    @Override
    public View crtContentView() {
        AbsoluteLayoutEx _layoutEx = new AbsoluteLayoutEx();
        _layoutEx.setOrientation(1);
        _layoutEx.add(crtTitleView(), 70);
        _layoutEx.add(crtCenterView(), 720);
        _layoutEx.addGlue(723);
        _layoutEx.add(crtBtnView(), 800);
        LinearLayout _ll = new LinearLayout(getContext());
        _layoutEx.doLayout(_ll);
        _ll.setBackgroundResource(R.drawable.func_dlg_bg);
        return _ll;
    }

    /**
     * Creates tvTaoCanName, which reflashRightBottomPanel later fills with the name and price
     * lines; it must exist before the first refresh.
     */
    private View crtTitleView() {
        tvTaoCanName = new TextViewEx(getContext());
        tvTaoCanName = new TextViewEx(getContext());
        tvTaoCanName.setGravity(Gravity.CENTER);
        tvTaoCanName.setTextSize(getComFontSize());
        tvTaoCanName.setTextColor(Color.WHITE);
        return tvTaoCanName;
    }

    /**
     * Left tab column beside the right area, with a glue gap between them.
     */
    private View crtCenterView() {
        AbsoluteLayoutEx _layoutEx = new AbsoluteLayoutEx();
        _layoutEx.add(crtLeftView(), 100);
        _layoutEx.addGlue(105);
        _layoutEx.add(crtRightView(), 405);
        LinearLayout _ll = new LinearLayout(getContext());
        _layoutEx.doLayout(_ll);
        return _ll;
    }

    /**
     * Empty container kept in leftView; reflashLeftPanel lays the tabs into it on each refresh.
     */
    private View crtLeftView() {
        leftView = new LinearLayout(getContext());
        return leftView;
    }

    /**
     * Splits the right side into two grid rows: the options (rightTopView) with a separator line
     * at its bottom edge, and the selection (rightBottomView). Both containers are kept as fields
     * and refilled on every refresh.
     */
    private View crtRightView() {
        rightTopView = new LinearLayout(getContext());
        rightBottomView = new LinearLayout(getContext());

        LinearLayout linear = new LinearLayout(getContext());
        linear.setBackgroundResource(R.drawable.bill_mgr_line);

        LinearLayout layout1 = new LinearLayout(getContext());

        BorderLayout borderlayout = new BorderLayout();
        borderlayout.add(rightTopView, BorderLayout.POSTION.CENTER);
        borderlayout.add(linear, BorderLayout.POSTION.SOUTH);
        borderlayout.doLayout(layout1);

        GridLayoutEx gridlayout = new GridLayoutEx(2, 1);
        gridlayout.add(layout1);
        gridlayout.add(rightBottomView);

        LinearLayout layout = new LinearLayout(getContext());
        gridlayout.doLayout(layout);

        return layout;
    }

    /**
     * Confirm and back buttons at both ends with a spacer between them, weighted 1 : 3 : 1.
     */
    private View crtBtnView() {
        BtnWithStatus commit = new BtnWithStatus(new Commit(),
                "确定", R.drawable.bill_mgr_diancai_up,
                R.drawable.bill_mgr_diancai_down);
        BtnWithStatus back = new BtnWithStatus(new Back(),
                "返回", R.drawable.tbl_mgr_back_up,
                R.drawable.tbl_mgr_back_down);

        BoxLayout box = new BoxLayout();
        box.add(commit, 1.f);
        box.addGlue(3.f);
        box.add(back, 1.f);
        LinearLayout layout = new LinearLayout(getContext());
        box.doLayout(layout);

        return layout;
    }

    /**
     * Tab order is extras first, then one tab per replace group in catalogue order, then fixed
     * items; a tab appears only if its list is non-empty. The current tab gets the selected image,
     * and a replace tab counts as current only if its index equals replaceIdx. Both right panels
     * are repainted at the end, so any tab switch refreshes the whole dialog.
     */
    private void reflashLeftPanel() {
        GridLayoutScroll _scroll = new GridLayoutScroll(8, 1);
        if (!curTaoCan.adds.isEmpty()) {
            ImageButtonEx btn = new ImageButtonEx(getContext(),
                    R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
            btn.setOnClickListener(new KeZengCai());
            btn.setText("可增菜品");
            btn.setTextColor(Color.BLACK);
            btn.setTextSize(getComFontSize());
            if (showModel == ShowModel.KE_ZENG_JIA) {
                btn.setImg(R.drawable.dian_cai_ft_selected, R.drawable.dian_cai_ft_selected);
            } else {
                btn.setImg(R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
            }
            _scroll.add(btn);
        }
        if (!curTaoCan.replaces.isEmpty()) {
            for (int i = 0; i < curTaoCan.replaces.size(); i++) {
                KeTiHuanCai cai = curTaoCan.replaces.get(i);
                ImageButtonEx btn = new ImageButtonEx(getContext(),
                        R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
                btn.setOnClickListener(new TiHuanCai(cai, i));
                btn.setText(cai.name);
                btn.setTextColor(Color.BLACK);
                btn.setTextSize(getComFontSize());
                if ((showModel == ShowModel.KE_TI_HUAN) && (replaceIdx == i)) {
                    btn.setImg(R.drawable.dian_cai_ft_selected, R.drawable.dian_cai_ft_selected);
                } else {
                    btn.setImg(R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
                }
                _scroll.add(btn);
            }
        }
        if (!curTaoCan.defaults.isEmpty()) {
            ImageButtonEx btn = new ImageButtonEx(getContext(),
                    R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
            btn.setOnClickListener(new GuDingCai());
            btn.setText("固定菜品");
            btn.setTextColor(Color.BLACK);
            btn.setTextSize(getComFontSize());
            if (showModel == ShowModel.GU_DING) {
                btn.setImg(R.drawable.dian_cai_ft_selected, R.drawable.dian_cai_ft_selected);
            } else {
                btn.setImg(R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
            }
            _scroll.add(btn);
        }
        _scroll.doLayout(leftView);

        reflashRightTopPanel();
        reflashRightBottomPanel();
    }

    /**
     * Same matching rule as TaoCanDetail.equals, used to decide whether a grid option shows the
     * checked image.
     */
    private boolean isSelected(TaoCanDetail taoCanDetail) {
        for (TaoCanDetail sub : subCais) {
            if (sub.model == taoCanDetail.model
                    && sub.ID == taoCanDetail.ID && sub.subID == taoCanDetail.subID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the options of the current tab, each wired to UsableCai and marked if already in
     * subCais. The label is name, then quantity with unit, then price. Extras show their catalogue
     * sl, which getAllTanCan set to 1, not the chosen count.
     */
    private void reflashRightTopPanel() {
        GridLayoutScroll _scroll = new GridLayoutScroll(4, 1);
        if (showModel == ShowModel.GU_DING) {
            for (final TaoCanDetail taoCanDetail : curTaoCan.defaults) {
                ImageButtonEx btn = new ImageButtonEx(getContext(),
                        R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
                btn.setOnClickListener(new UsableCai(taoCanDetail));
                btn.setTextColor(Color.BLACK);
                btn.setTextSize(getComFontSize());
                if (isSelected(taoCanDetail)) {
                    btn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
                } else {
                    btn.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
                }
                String _slAndDw = String.format("%s(%s)", taoCanDetail.sl.toString(), taoCanDetail.unit);
                String _itemText = String.format("%s\n%s %s", taoCanDetail.name, _slAndDw, cnf.format(taoCanDetail.jg));
                btn.setText(_itemText);
                _scroll.add(btn);
            }
        } else if (showModel == ShowModel.KE_TI_HUAN) {
            // replaceIdx must be a valid index into replaces whenever this tab is active.
            KeTiHuanCai keTiHuanCai = curTaoCan.replaces.get(replaceIdx);
            for (TaoCanDetail taoCanDetail : keTiHuanCai.cais) {
                ImageButtonEx btn = new ImageButtonEx(getContext(),
                        R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
                btn.setOnClickListener(new UsableCai(taoCanDetail));
                btn.setTextColor(Color.BLACK);
                btn.setTextSize(getComFontSize());
                if (isSelected(taoCanDetail)) {
                    btn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
                } else {
                    btn.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
                }
                String _slAndDw = String.format("%s(%s)", taoCanDetail.sl.toString(), taoCanDetail.unit);
                String _itemText = String.format("%s\n%s %s", taoCanDetail.name, _slAndDw, cnf.format(taoCanDetail.jg));
                btn.setText(_itemText);
                _scroll.add(btn);
            }
        } else {
            for (TaoCanDetail taoCanDetail : curTaoCan.adds) {
                ImageButtonEx btn = new ImageButtonEx(getContext(),
                        R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
                btn.setOnClickListener(new UsableCai(taoCanDetail));
                btn.setTextColor(Color.BLACK);
                btn.setTextSize(getComFontSize());
                if (isSelected(taoCanDetail)) {
                    btn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
                } else {
                    btn.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
                }
                String _slAndDw = String.format("%s(%s)", taoCanDetail.sl.toString(), taoCanDetail.unit);
                String _itemText = String.format("%s\n%s %s", taoCanDetail.name, _slAndDw, cnf.format(taoCanDetail.jg));
                btn.setText(_itemText);
                _scroll.add(btn);
            }
        }
        _scroll.doLayout(rightTopView);
    }

    /**
     * Lists subCais, each wired to UsedCai for removal, and sums the price on top of the base.
     * Fixed items add nothing, extras add jg times sl, and replace options add jg once. Example:
     * an extra at 3.00 with sl 2 plus an option at 1.50 gives 7.50.
     */
    private void reflashRightBottomPanel() {
        GridLayoutScroll _scroll = new GridLayoutScroll(4, 1);
        BigDecimal _total = BigDecimal.ZERO;
        for (TaoCanDetail taoCanDetail : subCais) {
            ImageButtonEx btn = new ImageButtonEx(getContext(),
                    R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
            btn.setOnClickListener(new UsedCai(taoCanDetail));
            btn.setTextColor(Color.BLACK);
            btn.setTextSize(getComFontSize());
            btn.setImg(R.drawable.tbl_mgr_tbl_uncheck, R.drawable.tbl_mgr_tbl_uncheck);

            String _slAndDw = String.format("%s(%s)", taoCanDetail.sl.toString(), taoCanDetail.unit);
            String _itemText = String.format("%s\n%s %s", taoCanDetail.name, _slAndDw, cnf.format(taoCanDetail.jg));
            btn.setText(_itemText);
            _scroll.add(btn);
            if (taoCanDetail.model != ShowModel.GU_DING) {
                BigDecimal _amount = taoCanDetail.model == ShowModel.KE_ZENG_JIA
                        ? taoCanDetail.jg.multiply(BigDecimal.valueOf(taoCanDetail.sl)) : taoCanDetail.jg;
                _total = _total.add(_amount);
            }
        }
        _scroll.doLayout(rightBottomView);

        // Both figures are rounded to two places with half-even rounding before formatting.
        // Example: base 20 and extras 7.50 give "20.00 + 7.50 = 27.50" in the default currency
        // format. With extras at zero, only the base price is shown.
        BigDecimal _jiaGe = curTaoCan.jiaGe.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        BigDecimal _total2 = _total.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        String _strJiaGe = NumberFormat.getCurrencyInstance().format(_jiaGe);
        String _strFullJiaGe = _total2.compareTo(BigDecimal.ZERO) > 0
                ? String.format("%s + %s = %s", _strJiaGe, NumberFormat.getCurrencyInstance().format(_total2),
                NumberFormat.getCurrencyInstance().format(_jiaGe.add(_total2))) : _strJiaGe;
        // The title holds the bundle name on one line and the price line below it.
        tvTaoCanName.setText(String.format("%s\n%s", taoCaoName, _strFullJiaGe));
    }

    @Override
    protected void onStart() {
        super.onStart();

        new AsyncTask<String, String, String>() {
            SpringEx.CursorEx v;
            @Override
            protected String doInBackground(String... strings) {
                String _sql = "";
                _sql += "SELECT CaiPingID\n";
                _sql += "       ,CaiPingName\n";
                _sql += "FROM CaiPing\n";
                _sql += String.format("WHERE PID = %d\n", taoCanPid);
                v = executeSqlRetObj(_sql);
                return null;
            }

            @Override
            protected void onPostExecute(String o) {
                // Reads the first two columns of the row returned for taoCanPid, which must be set
                // beforehand.
                taoCanId = v.getString(0);
                taoCaoName = v.getString(1);
                curTaoCan = getTaoCan(taoCanId);

                // Fixed items start selected; copies are added so later changes leave the
                // catalogue untouched.
                for (TaoCanDetail cai : curTaoCan.defaults) {
                    subCais.add(cai.copy());
                }
                reflash();
            }
        }.execute("");
    }

    /**
     * The opening tab is extras if any, otherwise the first replace group, otherwise the fixed
     * items.
     */
    private void reflash() {
        showModel = ShowModel.GU_DING;
        if (!curTaoCan.adds.isEmpty()) {
            showModel = ShowModel.KE_ZENG_JIA;
        } else if (!curTaoCan.replaces.isEmpty()) {
            showModel = ShowModel.KE_TI_HUAN;
        }
        replaceIdx = 0;
        reflashLeftPanel();
    }

    /**
     * Reads every main-to-sub link in one query, ordered by main ID and then link PID, so
     * insertion order into the LinkedHashMaps follows that order. A missing MaxAmount falls back
     * to Amount. Returns, in this order, the rows grouped by main ID, the set of IDs that occur as
     * a sub item, and the "mainID_subID" to {Amount, max} map; getAllTanCan casts by these
     * positions.
     */
    private Object[] getTanCanInfo() {
        String sql = "";
        sql += "SELECT mc.CaiPingID mcID\n";
        sql += "       ,mc.CaiPingName mcName\n";

        sql += "       ,mc.JiaGe\n";
        sql += "       ,sc.CaiPingID scID\n";
        sql += "       ,sc.CaiPingName scName\n";
        sql += "       ,cai_sub.Amount scSl\n";
        sql += "       ,IFNULL(cai_sub.MaxAmount,cai_sub.Amount) maxscSl\n";

        sql += "       ,cai_sub.Unit scdw\n";
        sql += "       ,cai_sub.Price scjg\n";
        sql += "FROM MN_CaiAndSubCai cai_sub\n";
        sql += "INNER JOIN CaiPing mc ON cai_sub.MainCai = mc.PID\n";
        sql += "INNER JOIN CaiPing sc ON cai_sub.Subcai = sc.PID\n";
        sql += "ORDER BY mc.CaiPingID ASC\n";
        sql += "         ,cai_sub.PID ASC\n";

        List<SpringEx.CursorEx> cursorExes = executeSqlRetList(sql);
        // String mcID, String mcName, BigDecimal mc.JiaGe, String scID,
        // String scName, Integer sl, Integer maxsl, String scdw, BigDecimal scjg
        List<Object[]> rows = new Vector<Object[]>();
        for (SpringEx.CursorEx cursorEx : cursorExes) {
            // Column positions match the comment above; getAllTanCan reads rows by the same
            // indexes.
            Object[] row = new Object[9];
            rows.add(row);
            row[0] = cursorEx.getString(0);
            row[1] = cursorEx.getString(1);
            row[2] = cursorEx.getBigDecimal(2);
            row[3] = cursorEx.getString(3);
            row[4] = cursorEx.getString(4);
            row[5] = cursorEx.getInt(5);
            row[6] = cursorEx.getInt(6);
            row[7] = cursorEx.getString(7);
            row[8] = cursorEx.getBigDecimal(8);
        }

        // 以Main菜品分组，一级菜品为Key，二级菜单列表为Value
        Map<String, List<Object[]>> _mainCaiDt = new LinkedHashMap<>();
        // "mainID_subID" -> { sl, maxsl }
        Map<String, Integer[]> _scMaxmin = new LinkedHashMap<>();
        // IDs that appear as a sub dish of some main dish
        Set<String> _substituteCai = new HashSet<>();
        for (Object[] objArr : rows) {
            String mainCaiID = (String) objArr[0];
            String subCaiID = (String) objArr[3];
            List<Object[]> _subCais = _mainCaiDt.get(mainCaiID);
            if (null == _subCais) {
                _subCais = new Vector<>();
                _mainCaiDt.put(mainCaiID, _subCais);
            }
            _subCais.add(objArr);
            _substituteCai.add(subCaiID);
            _scMaxmin.put(String.format("%s_%s", mainCaiID, subCaiID),
                    new Integer[] { (Integer) objArr[5], (Integer) objArr[6] });
        }
        return new Object[] { _mainCaiDt, _substituteCai, _scMaxmin };
    }

    /**
     * Only main IDs that never occur as a sub item become bundles. Each link row is sorted three
     * ways. A sub item that has its own sub items becomes a replace group, a row with Amount 0
     * becomes an extra, and any other row becomes a fixed item. Example: main A with rows B
     * (amount 2), C (amount 0) and G, where G links X and Y, gives B fixed, C an extra with sl 1,
     * and group 0 offering X and Y.
     */
    private List<TaoCan> getAllTanCan() {
        Object[] objs = getTanCanInfo();
        Map<String, List<Object[]>> _mainCaiDt = (Map<String, List<Object[]>>) objs[0];
        Set<String> _substituteCai = (Set<String>) objs[1];
        Map<String, Integer[]> _scMaxmin = (Map<String, Integer[]>) objs[2];
        List<TaoCan> taoCans = new Vector<TaoCan>();
        for (String mainCaiID : _mainCaiDt.keySet()) {
            // Items used as sub items elsewhere are listed only inside their parent, never as
            // bundles of their own.
            if (_substituteCai.contains(mainCaiID)) {
                continue;
            }
            List<Object[]> _tmpSubCais = _mainCaiDt.get(mainCaiID);
            if (null == _tmpSubCais || _tmpSubCais.isEmpty()) {
                continue;
            }
            TaoCan taoCan = null;
            for (Object[] objArr : _tmpSubCais) {
                String mainCaiNm = (String) objArr[1];
                BigDecimal _mcJiager = (BigDecimal) objArr[2];
                String subCaiID = (String) objArr[3];
                String sCaiNm = (String) objArr[4];
                Integer sl = (Integer) objArr[5];
                Integer maxsl = (Integer) objArr[6];
                String dw = (String) objArr[7];
                BigDecimal jg = (BigDecimal) objArr[8];

                // Name and base price come from the first row; each row of a group carries the
                // same main-item columns.
                if (null == taoCan) {
                    taoCan = new TaoCan();
                    taoCan.ID = mainCaiID;
                    taoCan.name = mainCaiNm;
                    taoCan.moRenShuLiang = 0;
                    taoCan.jiaGe = _mcJiager;
                }
                TaoCanDetail taoCanDetail = new TaoCanDetail();
                taoCanDetail.taoCanID = mainCaiID;
                taoCanDetail.subID = "";
                taoCanDetail.ID = subCaiID;
                taoCanDetail.name = sCaiNm;
                taoCanDetail.sl = sl;
                taoCanDetail.maxsl = maxsl;
                taoCanDetail.jg = jg;
                taoCanDetail.unit = dw;
                // The group's min and max come from the A-to-G link row, while its options and
                // name come from G's own link rows. Options are expanded one level only, so an
                // option that has its own sub items is still offered as a single item.
                if (_mainCaiDt.containsKey(subCaiID)) {
                    KeTiHuanCai keTiHuanCai = new KeTiHuanCai();
                    Integer[] _sc = _scMaxmin.get(String.format("%s_%s", mainCaiID, subCaiID));
                    keTiHuanCai.sl = _sc[0];
                    keTiHuanCai.maxsl = _sc[1];
                    taoCan.replaces.add(keTiHuanCai);
                    List<Object[]> __tmpSubCais = _mainCaiDt.get(subCaiID);
                    for (int __i = 0; __i < __tmpSubCais.size(); __i++) {
                        Object[] __objArr = __tmpSubCais.get(__i);
                        String __mainCaiNm = (String) __objArr[1];
                        BigDecimal __mcJiager = (BigDecimal) __objArr[2];
                        String __subCaiID = (String) __objArr[3];
                        String __sCaiNm = (String) __objArr[4];
                        Integer __sl = (Integer) __objArr[5];
                        Integer __maxsl = (Integer) __objArr[6];
                        String __dw = (String) __objArr[7];
                        BigDecimal __jg = (BigDecimal) __objArr[8];
                        keTiHuanCai.name = __mainCaiNm;

                        TaoCanDetail __taoCanDetail = new TaoCanDetail();
                        __taoCanDetail.taoCanID = mainCaiID;
                        __taoCanDetail.subID = "";
                        __taoCanDetail.ID = __subCaiID;
                        __taoCanDetail.name = __sCaiNm;
                        __taoCanDetail.sl = __sl;
                        __taoCanDetail.maxsl = __maxsl;
                        __taoCanDetail.jg = __jg;
                        __taoCanDetail.unit = __dw;
                        __taoCanDetail.model = ShowModel.KE_TI_HUAN;
                        // The group's position, just appended, so dataIsCorrect and
                        // processKetihuan can tie options back to it.
                        __taoCanDetail.idx = taoCan.replaces.size() - 1;

                        keTiHuanCai.cais.add(__taoCanDetail);
                    }
                    // The detail built for the group row itself is dropped; only its options are
                    // kept.
                    continue;
                }

                if (sl == 0) {
                    // Extras start at a displayed quantity of 1, and the selected count is kept
                    // separately in subCais.
                    taoCanDetail.sl = 1;
                    taoCan.adds.add(taoCanDetail);
                    taoCanDetail.model = ShowModel.KE_ZENG_JIA;
                    continue;
                }
                taoCan.defaults.add(taoCanDetail);
                taoCanDetail.model = ShowModel.GU_DING;
            }
            taoCans.add(taoCan);
        }
        return taoCans;
    }

    /**
     * Builds the whole catalogue on the first call, keyed by each bundle's ID, and later calls
     * only look up the map. An ID that is not a top-level bundle yields null.
     */
    private TaoCan getTaoCan(String taoCanId) {
        if (null == idToTaoCanInfo) {
            idToTaoCanInfo = new HashMap<>();
            List<TaoCan> taoCans = getAllTanCan();
            for (TaoCan taoCan : taoCans) {
                idToTaoCanInfo.put(taoCan.ID, taoCan);
            }
        }
        TaoCan taoCan = idToTaoCanInfo.get(taoCanId);
        return taoCan;
    }

    /**
     * Supplies the adapter from which Commit reads the bill PID; must be set before confirming.
     */
    public void setDianCaiDlg(FoodAdp foodAdp) {
        this.foodAdp = foodAdp;
    }

    /**
     * Must be set before the dialog starts, since onStart queries by this PID.
     */
    public void setTaoCanPid(Integer taoCanPid) {
        this.taoCanPid = taoCanPid;
    }
}
