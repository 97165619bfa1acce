/*
 * Looks up a dish by the code typed into the owner MenuCodeDialog: an empty code is rejected, then
 * the ZZDCDianWanXiaoShi setting decides between closing the dialog and clearing and refocusing
 * the input. CaiPing is searched for a row whose CaiPingID or FuZhuID equals the code; a match may
 * close the dialog per ZiZhuDianCanQueDingFanHui and its id goes to the owner's listener to open
 * the order dialog, while no match shows a message and selects the input.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * 按输入的菜品编号查找菜品并选中。
 */
final class DishCodeClickListener extends OnClickListenerEx {
    final MenuCodeDialog owner;

    private DishCodeClickListener(MenuCodeDialog owner) {
        this.owner = owner;
    }

    DishCodeClickListener(MenuCodeDialog owner, byte unused) {
        this(owner);
    }

    /**
     * 点击按钮时触发的事件。
     *
     * @param v 发生点击事件的组件
     */
    @Override
    public final void onClickEx(View v) {
        String text = owner.codeInput.getText().toString().trim();
        if (text.equals("")) {
            owner.showMessage("请您输入菜品编号，谢谢！");
            return;
        }
        if (GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault("ZZDCDianWanXiaoShi", Boolean.FALSE)) {
            owner.dismiss();
        } else {
            owner.codeInput.setText("");
            owner.codeInput.requestFocus();
        }
        // 转义单引号，避免输入破坏 SQL 语句
        String code = text.replace("'", "''");
        String query = "";
        query += "SELECT CaiPingID\n";
        query += "FROM CaiPing\n";
        query += String.format("WHERE (CaiPingID = '%s'\n", code);
        query += String.format("      OR FuZhuID = '%s')\n", code);
        // IFNULL treats a NULL YinCan or YinCanInPad as 0, so only dishes with neither flag set
        // are found.
        query += "     AND IFNULL(YinCan,0) = 0 AND IFNULL(YinCanInPad,0) = 0\n";
        CursorEx row = owner.queryRow(query);
        if (row == null) {
            owner.showMessage("请您输入正确的菜品编码，谢谢！");
            owner.codeInput.selectAll();
            owner.codeInput.requestFocus();
            return;
        }

        boolean selfCanBackAfterOrder = owner.getBooleanSetting("ZiZhuDianCanQueDingFanHui", Boolean.FALSE);
        if (selfCanBackAfterOrder) {
            owner.dismiss();
        }
        final String dishId = row.getString(0);
        owner.listener.showOrderDialog(dishId, owner.listener);
    }
}
