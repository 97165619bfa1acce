/*
 * Handles the confirm button of the dish-order dialog in one of two modes, chosen by the
 * GlobalParams.DianCaiTongYiXiaDanKey setting. When the setting is on, the click first asks the
 * server through a CPGQCX request whether the dish may still be added. That request carries the
 * amount already recorded, converted to the current unit. If the server approves, the dialog
 * closes and the session and cart are refreshed. When the setting is off, the click places the
 * order at once through submitOrder, which repeats on user-approved retries, and then shows a
 * self-closing success notice. Every step reads and writes state held on the owning
 * ConfirmOrderDialog.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.ClickThrottle;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.List;

final class DishOrderListener extends OnClickListenerEx {

    /**
     * Owning dialog whose quantity, unit, dish ids, local db and message helpers every step uses.
     */
    final ConfirmOrderDialog activity;

    private DishOrderListener(ConfirmOrderDialog act) {
        activity = act;
    }

    DishOrderListener(ConfirmOrderDialog act, byte ignored) {
        this(act);
    }

    // Places the order and offers a retry while it fails; returns the order result
    private String submitOrder(String s) {
        // Each call asks the dialog for a fresh order result, and any value other than
        // BaseDialog.successText is handled as a failure below.
        String jsonString = activity.getOrderStatus(s);
        if (jsonString != BaseDialog.successText) {
            int errIndex = jsonString.indexOf("点菜失败：[");
            int fixIndex = jsonString.indexOf("]已经沽清");
            String errMsg;
            // The short sold-out text replaces the server text only when the opening marker is
            // found and the closing marker comes after it; otherwise the raw result is shown.
            if (errIndex >= 0 && fixIndex > errIndex) {
                errMsg = "菜品已售完！";
            } else {
                errMsg = jsonString;
            }
            String msg = String.format("%s\n是否尝试再下单？", errMsg);
            // Yes recurses with the same bill, one stack level per retry, and returns whatever
            // that attempt ends with; no removes the dish's foods from the local db and returns
            // the failing text.
            if (activity.confirm(msg)) {
                jsonString = submitOrder(s);
            } else {
                activity.db.delFoods(activity.dishId);
            }
        }
        return jsonString;
    }

    /**
     * The session and the cart are each refreshed only when not null. The dialog is dismissed either
     * way.
     */
    private void closeAndRefresh() {
        activity.dismiss();
        if (activity.orderSession != null) {
            activity.orderSession.refresh();
        }
        if (activity.cart != null) {
            // The cart is made the main activity's current handler before it refreshes.
            activity.cart.getMainActivity().setCurrentHandler(activity.cart);
            activity.cart.refresh();
        }
    }

    private void notifyAdded() {
        closeAndRefresh();
        // This cache key is read on its own, apart from the dialog setting checked in onClickEx,
        // and the added notice appears only when it is false or absent.
        boolean autoAdd = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false);
        if (!autoAdd) {
            String msg;
            msg = String.format("【%s】\n添加成功！", activity.nameView.getText().toString());
            activity.showMessage(msg);
        }
    }

    @Override
    public final void onClickEx(View v) {
        String bill = activity.getString("CUR_BILL_NAME", "");
        // Both steps run before the branch, so they happen even if the order is later declined or
        // the click is dropped as rapid.
        activity.saveQuantity(activity.quantity);
        activity.db.upgXiaoFeiCaiPing(activity.getDishId());
        boolean skipOrder = activity.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false);
        if (skipOrder) {
            String sql = "";
            sql += "SELECT pre_xfcp.DianCaiShuLiang\n";
            sql += "     , pre_xfcp.DanWei\n";
            sql += "FROM XiaoFeiCaiPing xfcp\n";
            sql += "INNER JOIN XiaoFeiCaiPing pre_xfcp ON pre_xfcp.XiaFeiCaiPingID = xfcp.XiaFeiCaiPingID\n";
            // Collects quantity and unit of rows that share XiaFeiCaiPingID with the rows whose
            // PID is dishId but carry a different PID, keeping those whose SCZhuangTai is null or
            // 'DSD'.
            sql += String.format("WHERE xfcp.PID = %d AND pre_xfcp.PID <> %d\n", activity.dishId, activity.dishId);
            sql += "AND IFNULL(pre_xfcp.SCZhuangTai, 'DSD') = 'DSD'\n";
            List<CursorEx> list = activity.queryList(sql);
            BigDecimal yiDianShuLiang = BigDecimal.ZERO;
            for (CursorEx record: list) {
                BigDecimal subDianCaiShuLiang = record.getBigDecimal(0);
                String subDanWei = record.getString(1);
                BigDecimal subDanWeiBiLv = (BigDecimal) activity.unitRatios.get(subDanWei);
                // A missing, zero or negative ratio for a row's unit counts as 1. Example: rows
                // (2, ratio 3) and (1, no ratio) sum to 2*3 + 1*1 = 7.
                if (subDanWeiBiLv == null || subDanWeiBiLv.doubleValue() <= 0) {
                    subDanWeiBiLv = BigDecimal.ONE;
                }
                yiDianShuLiang = yiDianShuLiang.add(subDianCaiShuLiang.multiply(subDanWeiBiLv));
            }
            // This converts the total to the current unit at 10 decimals, half-even. Example: 4 /
            // 2 = 2.0000000000. A current unit missing from the ratios counts as 1; a zero ratio
            // throws here.
            BigDecimal ratio = (BigDecimal) activity.unitRatios.get(activity.unitName);
            if (ratio == null) {
                ratio = BigDecimal.ONE;
            }
            yiDianShuLiang = yiDianShuLiang.divide(ratio, 10, BigDecimal.ROUND_HALF_EVEN);
            // Sends the bill, the dish code, the amount already ordered in the current unit, the
            // current quantity, and the unit's ratio and name.
            JSONObjectEx request = activity.createRequest("CPGQCX");
            request.put("BillID", bill);
            request.put("CPID", activity.dishCode);
            request.put("YiDianShuLiang", yiDianShuLiang);
            request.put("CurShuLiang", activity.quantity);
            request.put("DwBiLv", ratio);
            request.put("DwName", activity.unitName);
            WSResponse response = activity.sendRequest(request);
            // On a failed or missing response the user decides. Declining returns with the dialog
            // still open, and accepting closes it as if the dish were added.
            if (response == null || !response.isSuccess()) {
                String msg = "网络中断，无法确认菜品是否已经售完！\n是否添加至购物车";
                boolean added = activity.confirm(msg);
                if (!added) {
                    return;
                }
                notifyAdded();
                return;
            }
            BaseResponse result = response.getBaseResponse();
            // A code other than 1 whose detail exactly matches the unknown-command text for CPGQCX
            // is treated as approval; any other error detail is shown and the dialog stays open.
            if (result.getCode() != 1) {
                String expect = String.format("不存在名称为[%s]的命令！", "CPGQCX");
                if (result.getDetail().equals(expect)) {
                    notifyAdded();
                } else {
                    activity.showMessage(result.getDetail());
                }
            } else {
                // GuQing YES shows the detail and does not add, YES_NO lets the user decide, and
                // any other value, including a missing one, adds.
                String couldOrder = result.getString("GuQing");
                if ("YES".equals(couldOrder)) {
                    activity.showMessage(result.getDetail());
                } else if ("YES_NO".equals(couldOrder)) {
                    boolean added = activity.confirm(result.getDetail());
                    if (added) {
                        notifyAdded();
                    }
                } else {
                    notifyAdded();
                }
            }
        } else {
            // Rapid repeat clicks are dropped only in this direct-order branch.
            boolean isRapidClick = ClickThrottle.isRapidClick();
            if (isRapidClick) {
                return;
            }
            String msg;
            String ret = submitOrder(bill);
            // On failure the dialog closes without refreshing the session or cart.
            if (ret != BaseDialog.successText) {
                activity.dismiss();
            } else {
                msg = String.format("【%s】\n点菜成功！", activity.nameView.getText().toString());
                // The setting is read again here, and the dish's foods are removed from the local
                // db only when it reads false.
                boolean sentOrder = activity.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false);
                if (!sentOrder) {
                    activity.db.delFoods(activity.dishId);
                }
                // The notice closes by itself; it is shown before closeAndRefresh dismisses this
                // dialog and refreshes the lists.
                TimedDialog dialog = new TimedDialog(activity.getContext(), 2.5);
                dialog.useAlertColor();
                dialog.setAutoDismiss(true);
                dialog.setDuration(500L);
                dialog.setTextSize(UiScale.uiSize3 + 10);
                dialog.setMessage(msg);
                dialog.show();
                closeAndRefresh();
            }
        }
    }
}
