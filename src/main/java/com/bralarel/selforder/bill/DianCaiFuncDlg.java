/*
 * Shows a popup of actions for one ordered dish row in the bill manager, placed just under that
 * row, and applies each action to the XiaoFeiCaiPing table through SQL keyed by the row's pid.
 * onStart reads the row view's on-screen rectangle and builds two rows of buttons, each wired to
 * one inner listener class. Most listeners first refuse to act on a row whose MainCai is set, then
 * update the row and every row whose MainCai equals its pid, and call upgXiaoFeiCaiPing on the
 * affected rows. Finally they refresh either the row view or, after a deletion, the whole parent
 * dialog. setBillMgrDlg and setFoodViewInBillMgr must both be called before the popup is shown,
 * because onStart and every handler read those fields.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dianCai.ModFoodNameDlg;
import com.bralarel.selforder.dianCai.ZuoFaDlg;
import com.bralarel.selforder.dlg.DlgBase;

import java.math.BigDecimal;
import java.util.List;

public class DianCaiFuncDlg extends DlgBase {
    /**
     * The 476 by 130 size passed to DlgBase matches the last positions used in the layouts built
     * in onStart, crtTopView and crtBottomView.
     */
    public DianCaiFuncDlg(Context context) {
        super(context, 476, 130);
    }

    /**
     * Created empty by crtContentView and filled with the button rows in onStart, so it holds
     * nothing until the dialog starts.
     */
    private LinearLayout llContent;
    @Override
    public View crtContentView() {
        llContent = new LinearLayout(getContext());
        return llContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside or pressing back closes the popup without running any action.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The global visible rectangle of the selected row places the popup, so foodViewInBillMgr
        // must already be set and laid out on screen here.
        Rect displayFrame = new Rect();
        foodViewInBillMgr.getGlobalVisibleRect(displayFrame);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.TOP;
        // With TOP gravity, y is measured from the top of the screen; subtracting the converted 20
        // makes the popup overlap the bottom edge of the row slightly.
        p.y = displayFrame.bottom - cvtToSrcHeight(20);
        window.setAttributes(p);

        // Layout of this dialog.
        AbsoluteLayoutEx absLayEx = new AbsoluteLayoutEx();
        // The values passed to addGlue and add climb 22, 70, 73, 121, 130 and end at the dialog
        // height given to the constructor: a top gap, the upper button row, a thin gap, the lower
        // button row and a bottom margin.
        absLayEx.setOrientation(LinearLayout.VERTICAL);
        absLayEx.addGlue(22);
        absLayEx.add(crtTopView(), 70);
        absLayEx.addGlue(73);
        absLayEx.add(crtBottomView(), 121);
        absLayEx.addGlue(130);
        llContent.setBackgroundResource(R.drawable.dian_cai_func_bg_down);
        absLayEx.doLayout(llContent);
    }

    /**
     * Builds the upper button row on the same horizontal positions as crtBottomView (8 to 93, 103
     * to 188 and so on up to 476), so both rows line up in columns.
     */
    private View crtTopView() {
        AbsoluteLayoutEx absLayEx = new AbsoluteLayoutEx();
        absLayEx.setOrientation(LinearLayout.HORIZONTAL);
        absLayEx.addGlue(8);
        absLayEx.add(crtBtn(new Add(), "加一"),        93);
        absLayEx.addGlue(103);
        absLayEx.add(crtBtn(new ZengSong(), "赠送"),    188);
        absLayEx.addGlue(198);
        absLayEx.add(crtBtn(new JiaGe(), "价格"),        283);
        absLayEx.addGlue(293);
        absLayEx.add(crtBtn(new ShuLiang(), "数量"),   378);
        absLayEx.addGlue(388);
        // An empty placeholder fills the fifth slot, so this row keeps the same column grid as the
        // lower row, whose fifth slot holds Del.
        absLayEx.add(new LinearLayout(getContext()),    473);
        absLayEx.addGlue(476);

        LinearLayout llTop = new LinearLayout(getContext());
        absLayEx.doLayout(llTop);
        return llTop;
    }

    private View crtBottomView() {
        AbsoluteLayoutEx absLayEx = new AbsoluteLayoutEx();
        absLayEx.setOrientation(LinearLayout.HORIZONTAL);
        absLayEx.addGlue(8);
        absLayEx.add(crtBtn(new Sub(), "减一"),        93);
        absLayEx.addGlue(103);
        absLayEx.add(crtBtn(new JiaoQi(), "叫起"),     188);
        absLayEx.addGlue(198);
        absLayEx.add(crtBtn(new GaiMing(), "改名"),     283);
        absLayEx.addGlue(293);
        absLayEx.add(crtBtn(new ZuoFa(), "做法"),       378);
        absLayEx.addGlue(388);
        absLayEx.add(crtBtn(new Del(), "删除"),         473);
        absLayEx.addGlue(476);

        LinearLayout llBottom = new LinearLayout(getContext());
        absLayEx.doLayout(llBottom);

        return llBottom;
    }

    /**
     * Each button uses the same up and down drawables and black text in the shared font size; only
     * the label and the listener differ.
     */
    private ImageButtonEx crtBtn(View.OnClickListener listener, String text) {
        ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.dian_cai_func_btn_up, R.drawable.dian_cai_func_btn_down);

        btn.setOnClickListener(listener);
        btn.setText(text);
        btn.setTextColor(Color.BLACK);
        btn.setTextSize(getComFontSize());

        return btn;
    }

    /**
     * Used only to refresh the whole bill list after this row has been deleted.
     */
    private BillMgrDlg billMgrDlg;
    public void setBillMgrDlg(BillMgrDlg billMgrDlg) {
        this.billMgrDlg = billMgrDlg;
    }

    /**
     * The selected row; its pid is the key for every query in this class, and it also supplies the
     * screen position and the refresh after an edit.
     */
    private BillMgrDlg.FoodRowInBillMgrDlg foodViewInBillMgr;
    public void setFoodViewInBillMgr(BillMgrDlg.FoodRowInBillMgrDlg foodViewInBillMgr) {
        this.foodViewInBillMgr = foodViewInBillMgr;
    }

    private Integer getFoodPid() {
        return foodViewInBillMgr.pid;
    }

    private void relfashParentDlg() {
        billMgrDlg.reflash();
    }

    private void refalshFoodView() {
        foodViewInBillMgr.reflash();
    }

    /**
     * A row counts as a sub-item when its MainCai column is non-null. If the query returns no
     * cursor the answer is false, so only a row with a non-null MainCai blocks the guarded
     * actions.
     */
    private Boolean isTaoCanSub() {
        String sql = "";
        sql += "SELECT MainCai\n";
        sql += "FROM XiaoFeiCaiPing\n";
        sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
        SpringEx.CursorEx cursor = executeSqlRetObj(sql);
        // getInt returns an Integer here, so a NULL MainCai reads as null rather than 0.
        if (cursor != null && cursor.getInt(0) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds one unit to the row and scales its sub-item rows by the same proportion.
     */
    private class Add implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isTaoCanSub()) {
                // 如果是套餐子项，则不允许执行调整数量的操作
                showMsgDlg("您不能修改套餐子项的数量，谢谢！");
                return;
            }

            // The current quantity is read first because the update divides by it to get one
            // unit's share.
            String sql = "";
            sql += "SELECT DianCaiShuLiang\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
            SpringEx.CursorEx cursor = executeSqlRetObj(sql);
            BigDecimal shuLiang = cursor.getBigDecimal(0);

            sql = "";
            sql += "UPDATE XiaoFeiCaiPing\n";
            sql += "SET DianCaiShuLiang = DianCaiShuLiang \n";
            // Each affected row gains its own quantity divided by the main quantity. For example,
            // main 2 and sub-item 4: the main row gets 2 + 2/2 = 3 and the sub-item gets 4 + 4/2 =
            // 6, keeping the 1:2 ratio.
            sql += String.format("                      + (DianCaiShuLiang / %s) \n", shuLiang.toString());
            sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
            sql += String.format("      OR MainCai = %d\n", foodViewInBillMgr.pid);
            executeUpdateSql(sql);

            // Each sub-item is recomputed with the false flag before the main row, which is
            // recomputed last with the one-argument form.
            sql = "";
            sql += "SELECT PID\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE MainCai = %d\n", foodViewInBillMgr.pid);
            List<SpringEx.CursorEx> listCursor = executeSqlRetList(sql);
            for(SpringEx.CursorEx tmpCursor : listCursor) {
                upgXiaoFeiCaiPing(tmpCursor.getInt(0), false);
            }
            upgXiaoFeiCaiPing(foodViewInBillMgr.pid);

            // Only this row's view is refreshed; the popup stays open, so the button can be
            // pressed again.
            refalshFoodView();
        }
    }

    /**
     * The reverse of Add: it removes one unit, or deletes the row when the quantity would drop to
     * zero or below.
     */
    private class Sub implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isTaoCanSub()) {
                // 如果是套餐子项，则不允许执行调整数量的操作
                showMsgDlg("您不能修改套餐子项的数量，谢谢！");
                return;
            }

            String sql = "";
            sql += "SELECT DianCaiShuLiang\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
            SpringEx.CursorEx cursor = executeSqlRetObj(sql);
            // compareTo returns 1 only when the quantity is greater than one, so a quantity of 1
            // or less deletes the row, closes the popup and reloads the parent list instead of
            // updating.
            if (cursor != null && cursor.getBigDecimal(0).compareTo(BigDecimal.ONE) != 1) {
                // 如果数量减到了0，那么就直接删除了
                delFoods(foodViewInBillMgr.pid);
                dismiss();

                relfashParentDlg();
                return;
            }

            sql = "";
            sql += "UPDATE XiaoFeiCaiPing\n";
            sql += "SET DianCaiShuLiang = DianCaiShuLiang \n";
            // This subtracts each row's quantity divided by the main quantity. For example, main 3
            // and sub-item 6: the main row becomes 3 - 3/3 = 2 and the sub-item becomes 6 - 6/3 =
            // 4.
            sql += String.format("                      - (DianCaiShuLiang / %s) \n", cursor.getBigDecimal(0).toString());
            sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
            sql += String.format("      OR MainCai = %d\n", foodViewInBillMgr.pid);
            executeUpdateSql(sql);

            sql = "";
            sql += "SELECT PID\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE MainCai = %d\n", foodViewInBillMgr.pid);
            List<SpringEx.CursorEx> listCursor = executeSqlRetList(sql);
            for(SpringEx.CursorEx tmpCursor : listCursor) {
                upgXiaoFeiCaiPing(tmpCursor.getInt(0), false);
            }
            upgXiaoFeiCaiPing(foodViewInBillMgr.pid);

            refalshFoodView();
        }
    }

    /**
     * Opens a price editor for this row and stores the new price, marking it as changed by hand
     * with ShouGongGaiJia = 1.
     */
    private class JiaGe extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            if (isTaoCanSub()) {
                // 如果是套餐子项，则不允许执行调整价格的操作
                showMsgDlg("您不能修改套餐子项的价格，谢谢！");
                return;
            }

            // 调整菜品的价格，如果菜品时价，则无所谓，任何人都可以调整
            String sql = "";
            sql += "SELECT cp.ShiJia\n";
            sql += "FROM CaiPing cp\n";
            sql += "INNER JOIN XiaoFeiCaiPing xfcp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
            sql += String.format("WHERE xfcp.PID = %d\n", foodViewInBillMgr.pid);
            SpringEx.CursorEx shiJiaCursor = executeSqlRetObj(sql);
            // 如果菜品不是时价的话，就需要验证是否允许修改价格
            if (shiJiaCursor == null || !shiJiaCursor.getBoolean(0)) {
                String yunXu = checkQuanXian("xuiGaiCaiPingJiaGe_daGaiXiao");
                // checkQuanXian yields SUCCESS when allowed, and otherwise a message that is shown
                // to the user before giving up.
                if (yunXu != SUCCESS) {
                    showMsgDlg(yunXu);
                    return;
                }
            }

            sql = "";
            sql += "SELECT xfcp.XiaFeiCaiPingName\n";
            sql += "       ,xfcp.JiaGe\n";
            sql += "       ,cp.CanModName\n";
            sql += "FROM XiaoFeiCaiPing xfcp\n";
            sql += "INNER JOIN CaiPing cp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
            sql += String.format("WHERE xfcp.PID = %d\n", foodViewInBillMgr.pid);
            final SpringEx.CursorEx cursor = executeSqlRetObj(sql);
            final String oldName =cursor.getString(0);
            final BigDecimal oldPrice = cursor.getBigDecimal(1);
            // The popup closes before the editor opens, so only the editor is on screen.
            dismiss();
            // setCanModName为true代表修改菜品名称和价格，为false代表只修改菜品价格
            final ModFoodNameDlg dlg = new ModFoodNameDlg(getContext());
            dlg.setFoodName(oldName);
            dlg.setPrice(oldPrice);
            dlg.setTitle("修改价格");
            dlg.setPriceTips("菜品价格：");
            // False keeps the name read-only, so only the price can change; GaiMing passes true to
            // allow both.
            dlg.setCanModName(false);
            dlg.show();
            boolean hasChanged = dlg.getChanged();
            // Nothing is written unless the editor reports a change.
            if (hasChanged) {
                sql = "";
                sql += "UPDATE XiaoFeiCaiPing\n";
                sql += String.format("SET JiaGe = %s\n", dlg.getPrice().toString());
                sql += "    ,ShouGongGaiJia = 1\n";
                sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
                executeUpdateSql(sql);

                upgXiaoFeiCaiPing(foodViewInBillMgr.pid);

                refalshFoodView();
            }
        }
    }

    /**
     * Opens a quantity and unit editor. A result of zero deletes the row; any other result updates
     * the quantity, unit and maybe price, and rescales the sub-item rows.
     */
    private class ShuLiang extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            if (isTaoCanSub()) {
                // 如果是套餐子项，则不允许执行调整数量的操作
                showMsgDlg("您不能修改套餐子项的数量，谢谢！");
                return;
            }

            String sql = "";
            sql += "SELECT XiaFeiCaiPingID\n";
            sql += "       ,XiaFeiCaiPingName\n";
            sql += "       ,DianCaiShuLiang\n";
            sql += "       ,DanWei\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
            final SpringEx.CursorEx cursor = executeSqlRetObj(sql);
            // The old quantity is kept for the ratio applied to the sub-item rows after the main
            // row changes.
            final BigDecimal oldAmount = cursor.getBigDecimal(2);
            dismiss();
            ModAmountDlg dlg = new ModAmountDlg(getContext());
            dlg.setFoodID(cursor.getString(0));
            dlg.setFoodName(cursor.getString(1));
            dlg.setAmount(cursor.getBigDecimal(2));
            dlg.setUnit(cursor.getString(3));
            dlg.show();
            boolean hasChanged = dlg.getChanged();
            if (hasChanged) {
                BigDecimal newAmount = dlg.getAmount();
                // Zero takes the same path as Sub and Del: delete, close and reload the parent
                // list.
                if (newAmount.compareTo(BigDecimal.ZERO) == 0) {
                    // 如果点菜数量没了，那么就删除这条
                    delFoods(foodViewInBillMgr.pid);
                    dismiss();
                    relfashParentDlg();
                } else {
                    String newUnit = dlg.getUnit();
                    sql = "";
                    sql += "UPDATE XiaoFeiCaiPing\n";
                    sql += String.format("SET DianCaiShuLiang = %s\n", newAmount.toString());
                    // Single quotes in the unit are doubled so that the value stays inside the SQL
                    // string literal.
                    sql += String.format("    ,DanWei = '%s'\n", newUnit == null ? null : newUnit.replace("'", "''"));

                    // 这里调整菜品的价格，因为，不同单位可能有不同的价格
                    if (dlg.getUnitJiaGe() != null && !cursor.getString(3).equals(dlg.getUnit())) {
                        sql += String.format("    ,JiaGe = %s\n", dlg.getUnitJiaGe().toString());
                    }
                    sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
                    executeUpdateSql(sql);

                    // 下面按新旧数量的比例修改套餐子项的数量
                    sql = "";
                    // Sub-item quantities are multiplied by new over old. For example, old 2, new
                    // 4 and sub-item 6 gives 6 * (4 / 2) = 12.
                    sql += "UPDATE XiaoFeiCaiPing\n";
                    sql += "SET DianCaiShuLiang = DianCaiShuLiang \n";
                    sql += String.format("                      * (%s / %s) \n", newAmount.toString(), oldAmount.toString());
                    sql += String.format("WHERE MainCai = %d\n", foodViewInBillMgr.pid);
                    executeUpdateSql(sql);

                    // 下面更新相关子项
                    sql = "";
                    sql += "SELECT PID\n";
                    sql += "FROM XiaoFeiCaiPing\n";
                    sql += String.format("WHERE MainCai = %d\n", foodViewInBillMgr.pid);
                    List<SpringEx.CursorEx> listCursor = executeSqlRetList(sql);
                    for(SpringEx.CursorEx tmpCursor : listCursor) {
                        upgXiaoFeiCaiPing(tmpCursor.getInt(0), false);
                    }
                    // As in Add and Sub, the sub-items are recomputed first and the main row last.
                    upgXiaoFeiCaiPing(foodViewInBillMgr.pid);

                    refalshFoodView();
                }
            }
        }
    }

    /**
     * Renames the dish and may also change its price, but only when the dish's CaiPing entry
     * allows renaming.
     */
    private class GaiMing extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            if (isTaoCanSub()) {
                // 如果是套餐子项，则不允许执行修改名称的操作
                showMsgDlg("您不能修改套餐子项的名称，谢谢！");
                return;
            }

            String sql = "";
            sql += "SELECT xfcp.XiaFeiCaiPingName\n";
            sql += "       ,xfcp.JiaGe\n";
            sql += "       ,cp.CanModName\n";
            sql += "FROM XiaoFeiCaiPing xfcp\n";
            sql += "INNER JOIN CaiPing cp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
            sql += String.format("WHERE xfcp.PID = %d\n", foodViewInBillMgr.pid);
            final SpringEx.CursorEx cursor = executeSqlRetObj(sql);
            final String oldName =cursor.getString(0);
            final BigDecimal oldPrice = cursor.getBigDecimal(1);
            // The CanModName flag from CaiPing decides whether renaming is allowed, and this check
            // runs before the popup is dismissed, so a refusal leaves the popup open.
            if (!cursor.getBoolean(2)) {
                showMsgDlg(String.format("您不能修改【%s】的名称，谢谢！", oldName));
                return;
            }

            dismiss();
            // setCanModName为true代表修改菜品名称和价格，为false代表只修改菜品价格
            final ModFoodNameDlg dlg = new ModFoodNameDlg(getContext());
            dlg.setFoodName(oldName);
            dlg.setPrice(oldPrice);
            dlg.setTitle("修改菜品名称");
            dlg.setPriceTips("菜品价格：");
            dlg.setCanModName(true);
            dlg.show();
            boolean hasChanged = dlg.getChanged();
            if (hasChanged) {
                String newFoodName = dlg.getFoodName();
                BigDecimal newPrice = dlg.getPrice();

                sql = "";
                sql += "UPDATE XiaoFeiCaiPing\n";
                // Single quotes in the new name are doubled for the SQL literal. Renamed and
                // ShouGongGaiJia are both set because this editor can change the name and the
                // price together.
                sql += String.format("SET XiaFeiCaiPingName = '%s'\n", newFoodName == null ? null : newFoodName.replace("'", "''"));
                sql += String.format("    ,JiaGe = %s\n", newPrice.toString());
                sql += "    ,Renamed = 1\n";
                sql += "    ,ShouGongGaiJia = 1\n";
                sql += String.format("WHERE PID = %d\n", foodViewInBillMgr.pid);
                executeUpdateSql(sql);

                upgXiaoFeiCaiPing(foodViewInBillMgr.pid);

                refalshFoodView();
            }
        }
    }

    /**
     * Toggles SCZhuangTai between 'JQ' and NULL on the row and its sub-items. This action has no
     * sub-item guard, so it also runs on a row that is itself a sub-item.
     */
    private class JiaoQi extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            // 切换叫起状态
            String sql = "";
            // IFNULL turns a NULL status into an empty string, so the equals check below sees a
            // string and any value other than 'JQ' takes the set branch.
            sql += "SELECT IFNULL(SCZhuangTai,'')\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE PID = %d", foodViewInBillMgr.pid);
            SpringEx.CursorEx cursor = executeSqlRetObj(sql);
            if ("JQ".equals(cursor.getString(0))) {
                sql = "";
                sql += "UPDATE XiaoFeiCaiPing\n";
                sql += "SET SCZhuangTai = NULL\n";
                sql += String.format("WHERE PID = %d", foodViewInBillMgr.pid);
                sql += String.format("      OR MainCai = %d", foodViewInBillMgr.pid);
                executeUpdateSql(sql);
            } else {
                sql = "";
                sql += "UPDATE XiaoFeiCaiPing\n";
                sql += "SET SCZhuangTai = 'JQ'\n";
                sql += String.format("WHERE PID = %d", foodViewInBillMgr.pid);
                sql += String.format("      OR MainCai = %d", foodViewInBillMgr.pid);
                executeUpdateSql(sql);
            }

            // Only the sub-item rows are recomputed here; the main row gets no upgXiaoFeiCaiPing
            // call, unlike the other handlers.
            sql = "";
            sql += "SELECT PID\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE MainCai = %d\n", foodViewInBillMgr.pid);
            List<SpringEx.CursorEx> listCursor = executeSqlRetList(sql);
            for(SpringEx.CursorEx tmpCursor : listCursor) {
                upgXiaoFeiCaiPing(tmpCursor.getInt(0), false);
            }

            refalshFoodView();
        }
    }

    /**
     * Toggles the ZengSong flag on the row and its sub-items. Clearing it needs no permission,
     * while setting it requires the zengCaiAll permission.
     */
    private class ZengSong extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            if (isTaoCanSub()) {
                // 如果是套餐子项，则不允许执行赠送的操作
                showMsgDlg("您不能赠送套餐子项，谢谢！");
                return;
            }

            String sql = "";
            sql += "SELECT IFNULL(ZengSong,0)\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE PID = %d", foodViewInBillMgr.pid);
            SpringEx.CursorEx cursor = executeSqlRetObj(sql);
            // IFNULL maps NULL to 0, so only a stored 1 counts as set; any other value takes the
            // branch that sets it.
            if (cursor.getInt(0) == 1) {
                // 如果已经是赠送了，就取消赠送
                sql = "";
                sql += "UPDATE XiaoFeiCaiPing\n";
                sql += "SET ZengSong = 0\n";
                sql += String.format("WHERE PID = %d", foodViewInBillMgr.pid);
                sql += String.format("      OR MainCai = %d", foodViewInBillMgr.pid);
                executeUpdateSql(sql);

                sql = "";
                sql += "SELECT PID\n";
                sql += "FROM XiaoFeiCaiPing\n";
                sql += String.format("WHERE MainCai = %d\n", foodViewInBillMgr.pid);
                List<SpringEx.CursorEx> listCursor = executeSqlRetList(sql);
                for(SpringEx.CursorEx tmpCursor : listCursor) {
                    upgXiaoFeiCaiPing(tmpCursor.getInt(0), false);
                }
                upgXiaoFeiCaiPing(foodViewInBillMgr.pid);

                refalshFoodView();
            } else {
                // 如果不是赠送，那么就把他标记为赠送
                String hasXuiZengCai = checkQuanXian("zengCaiAll");
                if (hasXuiZengCai != SUCCESS) {
                    showMsgDlg(hasXuiZengCai);
                    return;
                }

                sql = "";
                sql += "UPDATE XiaoFeiCaiPing\n";
                sql += "SET ZengSong = 1\n";
                sql += String.format("WHERE PID = %d", foodViewInBillMgr.pid);
                sql += String.format("      OR MainCai = %d", foodViewInBillMgr.pid);
                executeUpdateSql(sql);

                sql = "";
                sql += "SELECT PID\n";
                sql += "FROM XiaoFeiCaiPing\n";
                sql += String.format("WHERE MainCai = %d\n", foodViewInBillMgr.pid);
                List<SpringEx.CursorEx> listCursor = executeSqlRetList(sql);
                for(SpringEx.CursorEx tmpCursor : listCursor) {
                    upgXiaoFeiCaiPing(tmpCursor.getInt(0), false);
                }
                upgXiaoFeiCaiPing(foodViewInBillMgr.pid);

                refalshFoodView();
            }
        }
    }

    private class BuWei extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
        }
    }

    /**
     * Closes this popup and hands the same row view to ZuoFaDlg, which then handles the rest on
     * its own.
     */
    private class ZuoFa extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            dismiss();

            ZuoFaDlg dlg = new ZuoFaDlg(getContext());
            dlg.setFoodViewInBillMgr(foodViewInBillMgr);
            dlg.show();
        }
    }

    /**
     * Deletes the row; a sub-item row cannot be deleted on its own and is refused with a message.
     */
    private class Del extends OnClickListenerEx {
        @Override
        public void onClickEx(View v) {
            if (isTaoCanSub()) {
                // 如果是套餐子项，则不允许单独删除
                showMsgDlg("您不能单独删除套餐子项，谢谢！");
                return;
            }
            delFoods(getFoodPid());
            dismiss();
            // The parent dialog is reloaded instead of the row view, because the row no longer
            // exists.
            relfashParentDlg();
        }
    }
}
