/*
 * Handles the order button of the dish dialog. Once the owner's option-limit and requirement
 * checks pass, it saves the quantity and updates the dish record, then takes one of two paths.
 * With the unified-ordering setting on, it totals this dish's quantity already waiting in the
 * bill, asks the server through the CPGQCX command whether it is sold out, and on success only
 * adds it to the cart. Otherwise it submits the order directly and offers retries on failure. Both
 * paths reach onOrderSuccess, which closes the dialog and refreshes the dish item and the calling
 * handler.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.theme.ClickThrottle;
import com.bralarel.selforder.theme.UiScale;
import com.bralarel.selforder.dialog.TimedDialog;

import java.math.BigDecimal;
import java.util.List;

final class OrderSubmitListener extends com.bralarel.lib.guiUtil.OnClickListenerEx {
    final DishOrderView owner;

    OrderSubmitListener(DishOrderView owner) {
        this.owner = owner;
    }

    /**
     * Asks the owner for the order status of the bill. While the result differs from the success
     * text, the user is asked whether to try again, and each yes recurses. A no deletes the local
     * dish record and returns the failure text.
     */
    private String submitWithRetry(String billid) {
        String status = owner.getOrderStatus(billid);

        if (status != BaseDialog.successText) {
            // A status holding both sold-out markers, in that order, is replaced by a short
            // sold-out message; any other failure text is shown as is.
            int pos1 = status.indexOf("点菜失败：[");
            int pos2 = status.indexOf("]已经沽清");

            String msg = "";

            if (pos1 < 0 || pos2 <= pos1)
                msg = status;
            else
                msg = "菜品已售完！";

            if (owner.confirm(String.format("%s\n是否尝试再下单？", msg)))
                status = submitWithRetry(billid);
            else
                owner.db.delFoods(owner.dishId);
        }

        return status;
    }

    /**
     * The dialog is dismissed before the refreshes. The listener, when present, is also made the
     * main activity's current handler.
     */
    private void onOrderSuccess() {
        owner.dismiss();

        if (owner.dishItem != null)
            owner.dishItem.refresh();

        if (owner.listener != null) {
            owner.listener.getMainActivity().setCurrentHandler(owner.listener);
            owner.listener.refresh();
        }
    }

    private void showAddedToCart() {
        onOrderSuccess();

        // When the cached DianCaiTongYiXiaDan flag is true, the added-to-cart notice is skipped.
        Boolean overrideSubmitToCart =
                MemoryCache.getInstance().getBooleanOrDefault(
                        "DianCaiTongYiXiaDan", Boolean.valueOf(false));

        if (!overrideSubmitToCart) {
            String message = String.format("【%s】\n添加成功！",
                    owner.nameText.getText().toString());

            TimedDialog dialog = new TimedDialog(owner.getContext(), 2.5);

            dialog.useAlertColor();
            dialog.setAutoDismiss(true);
            // This notice stays for 3000 ms, longer than the 500 ms order-success notice.
            dialog.setDuration(3000L);
            dialog.setTextSize(UiScale.uiSize3 + 10);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    @Override
    public final void onClickEx(View view) {
        // The bill id falls back to an empty string when no current bill is stored.
        String billid = owner.getString("CUR_BILL_NAME", "");

        if (owner.checkOptionLimit() && owner.checkRequirements()) {
            // The quantity is saved before the record update so the update sees the current count.
            DishOrderView.saveQuantity(owner, owner.quantity);

            owner.db.upgXiaoFeiCaiPing(owner.getDishId());

            if (owner.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, Boolean.valueOf(false))) {
                // Quantity of this dish already waiting in the bill
                String sql = "";
                sql += "" + "SELECT pre_xfcp.DianCaiShuLiang\n";
                sql += "     , pre_xfcp.DanWei\n";
                sql += "FROM XiaoFeiCaiPing xfcp\n";
                sql += "INNER JOIN XiaoFeiCaiPing pre_xfcp ON pre_xfcp.XiaFeiCaiPingID = xfcp.XiaFeiCaiPingID\n";
                // Other rows for the same menu dish in state DSD are counted; a NULL state counts
                // as DSD. The current row is excluded by its PID.
                sql += String.format("WHERE xfcp.PID = %d AND pre_xfcp.PID <> %d\n", owner.dishId, owner.dishId);
                sql += "AND IFNULL(pre_xfcp.SCZhuangTai, 'DSD') = 'DSD'\n";

                List list = owner.queryList(sql);
                BigDecimal totalQuantity = BigDecimal.ZERO;

                for (Object rowObject : list) {
                    CursorEx row = (CursorEx) rowObject;
                    BigDecimal quantity = row.getBigDecimal(0);
                    // Each pending quantity is converted to base units with its unit's ratio from
                    // the loaded ratios; an unknown or non-positive ratio counts as 1. For
                    // example, 2 of a unit with ratio 6 adds 12.
                    BigDecimal ratio = (BigDecimal) owner.valueMap.get(row.getString(1));

                    if (ratio == null || ratio.doubleValue() <= 0)
                        ratio = BigDecimal.ONE;

                    quantity = quantity.multiply(ratio);
                    totalQuantity = totalQuantity.add(quantity);
                }

                // Convert to the currently selected unit; a unit not loaded counts as ratio 1
                BigDecimal unitRatio = (BigDecimal) owner.valueMap.get(owner.unit);
                if (unitRatio == null) {
                    unitRatio = BigDecimal.ONE;
                }
                // The base total is divided by the current unit's ratio at scale 10 with half-even
                // rounding. For example, 12 with a current ratio of 6 gives 2.
                totalQuantity =
                        totalQuantity.divide(unitRatio,
                                10, BigDecimal.ROUND_HALF_EVEN);

                JSONObjectEx request = owner.createRequest("CPGQCX");

                request.put("BillID", billid);
                request.put("CPID", owner.note);
                request.put("YiDianShuLiang", totalQuantity);
                request.put("CurShuLiang", owner.quantity);
                request.put("DwBiLv", unitRatio);
                request.put("DwName", owner.unit);

                WSResponse res = owner.sendRequest(request);

                // With no reply or a failed reply, the user chooses whether to add to the cart
                // anyway; declining leaves the dialog open.
                if (res == null || !res.isSuccess()) {
                    if (!owner.confirm("网络中断，无法确认菜品是否已经售完！\n是否添加至购物车")) {
                        return;
                    }

                    showAddedToCart();
                    return;
                }

                BaseResponse result = res.getBaseResponse();
                int flag = result.getCode();

                // Code 1 means the check ran. GuQing YES blocks with the server's detail, YES_NO
                // lets the user decide, and anything else adds to the cart.
                if (flag == 1) {
                    String guQing = result.getString("GuQing");

                    if ("YES".equals(guQing)) {
                        owner.showMessage(result.getDetail());
                    } else if ("YES_NO".equals(guQing)) {
                        if (owner.confirm(result.getDetail())) {
                            showAddedToCart();
                        }
                    } else {
                        showAddedToCart();
                    }
                } else {
                    String cmd = "CPGQCX";
                    cmd = String.format("不存在名称为[%s]的命令！", cmd);

                    // A server without the sold-out check command lets the order through
                    if (result.getDetail().equals(cmd)) {
                        showAddedToCart();
                    } else {
                        owner.showMessage(result.getDetail());
                    }
                }
            } else {
                // Only the direct-order path is throttled against rapid repeated clicks.
                if (ClickThrottle.isRapidClick())
                    return;

                String msg = null;
                String status = submitWithRetry(billid);

                // On failure the dialog is closed after the user declined to retry.
                if (status != BaseDialog.successText) {
                    owner.dismiss();
                } else {
                    Boolean unifiedOrdering = owner.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false);

                    // After a direct order succeeds, the local dish record is removed unless
                    // unified ordering is on.
                    if (!unifiedOrdering)
                        owner.db.delFoods(owner.dishId);

                    msg = String.format("【%s】\n点菜成功！",
                            owner.nameText.getText().toString());

                    TimedDialog dialog = new TimedDialog(owner.getContext(), 2.5);

                    dialog.useAlertColor();
                    dialog.setAutoDismiss(true);
                    dialog.setDuration(500L);
                    dialog.setTextSize(UiScale.uiSize3 + 10);
                    dialog.setMessage(msg);
                    dialog.show();

                    onOrderSuccess();
                }
            }
        }
    }
}
