/*
 * Shows a modal table picker: one row of seating-area buttons read from the local database, and a
 * grid of tables for the selected area. Each table is matched against open bills from a
 * web-service request, so a table with bills gets one button per bill and a table without bills
 * gets one empty-table button. Callers set the allowed statuses, title and hidden names before
 * show(), which blocks until dismiss(); getHasChange, getResTblId and getResTblName then report
 * the pick. Status buttons change curStatus and area buttons change curTblAreaPid. Both kinds of
 * rebuild query in an AsyncTask background step and build views in onPostExecute on the UI thread.
 */
package com.bralarel.selforder.bill;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TblSelDlg extends DlgBase {
  /**
   * Grid filters: All shows tables with and without bills, Busy shows only bill buttons, and Empty
   * shows only tables that have no bills.
   */
  public enum TblStatus {
    All, Empty, Busy
  }

  private class Back extends OnClickListenerEx {

    @Override
    public void onClickEx(View v) {
      // false tells the caller nothing was picked; resTblId and resTblName keep whatever they held
      // before.
      hasChange = false;
      dismiss();
    }

  }

  private class Busy extends OnClickListenerEx {

    @Override
    public void onClickEx(View v) {
      // Only the filter changes; rebulidTblView reloads tables for the current area and refetches
      // bills.
      curStatus = TblStatus.Busy;
      rebulidTblView();
    }

  }

  private class All extends OnClickListenerEx {

    @Override
    public void onClickEx(View v) {
      curStatus = TblStatus.All;
      rebulidTblView();
    }

  }

  private class Empty extends OnClickListenerEx {

    @Override
    public void onClickEx(View v) {
      curStatus = TblStatus.Empty;
      rebulidTblView();
    }

  }

  /**
   * One instance per grid button, holding the choice that button reports when clicked.
   */
  private class Tbl extends OnClickListenerEx {
    String billName;
    String tblID;
    String tblName;

    public Tbl(String billName, String tblID, String tblName) {
      this.billName = billName;
      this.tblID = tblID;
      this.tblName = tblName;
    }

    @Override
    public void onClickEx(View v) {
      resTblId = tblID;
      // On a bill button the bill name becomes the result name, so two bills on table 5 both
      // report id 5 but with different names.
      if (billName != null) {
        resTblName = billName;
      } else {
        resTblName = tblName;
      }
      // Set before dismiss() so the caller sees it as soon as show() returns.
      hasChange = true;
      dismiss();
    }
  }

  private class TblArea extends OnClickListenerEx {
    Integer pid;

    public TblArea(Integer pid) {
      this.pid = pid;
    }

    @Override
    public void onClickEx(View v) {
      // Recolours the area buttons and then rebuilds the grid for this area.
      curTblAreaPid = pid;
      reflashTblAreaView();
    }
  }

  private DlgBase.BtnWithStatus btnAll;
  private DlgBase.BtnWithStatus btnBusy;
  private DlgBase.BtnWithStatus btnEmpty;
  private String resTblId;
  private String resTblName;
  private List<TblStatus> allStatus;
  private TblStatus curStatus = TblStatus.All;
  private String title;
  private TextView tvTitle;
  /**
   * Parallel to tblAreaPids: index i of both lists describes the same area button, so they are
   * cleared and filled together.
   */
  private List<ImageButtonEx> tblAreaBtns = new Vector<ImageButtonEx>();
  private List<Integer> tblAreaPids = new Vector<Integer>();
  /**
   * null means no area chosen yet; reflashTblAreaView then picks the first area in the list.
   */
  private Integer curTblAreaPid = null;
  /**
   * Created in show(), so show() must run before dismiss() is called.
   */
  private Handler mHandler;
  private LinearLayout tblAreaView;

  /**
   * Stays null until a table button, the back button or setHasChange assigns it.
   */
  private Boolean hasChange;

  private LinearLayout tblView;

  /**
   * Matched against bill names for busy tables and against table names for empty ones; it must be
   * set before any grid rebuild, since contains() is called on it.
   */
  private Set<String> notShowTblName;

  /**
   * 创建菜单。
   */
  private View crtFuncView() {
    BtnWithStatus btnBack = new BtnWithStatus(new Back(), "返回", R.drawable.tbl_mgr_back_up,
        R.drawable.tbl_mgr_back_down);
    btnBusy = new BtnWithStatus(new Busy(), "在用", R.drawable.tbl_mgr_busy_up,
        R.drawable.tbl_mgr_busy_down);
    btnAll = new BtnWithStatus(new All(), "所有状态", R.drawable.tbl_mgr_all_up,
        R.drawable.tbl_mgr_all_down);
    btnEmpty = new BtnWithStatus(new Empty(), "空台", R.drawable.tbl_mgr_empty_up,
        R.drawable.tbl_mgr_empty_down);
    GridLayoutEx glayout = new GridLayoutEx(1, 5);
    // An empty LinearLayout takes the first slot, ahead of the four buttons.
    glayout.add(new LinearLayout(getContext()));
    glayout.add(btnBusy);
    glayout.add(btnAll);
    glayout.add(btnEmpty);
    glayout.add(btnBack);
    LinearLayout root = new LinearLayout(getContext());
    glayout.doLayout(root);
    return root;
  }

  /**
   * 创建台区显示区域。
   */
  private View crtTblAreaView() {
    tblAreaView = new LinearLayout(getContext());
    return tblAreaView;
  }

  /**
   * 创建座台显示区域。
   */
  private View crtTblView() {
    tblView = new LinearLayout(getContext());
    return tblView;
  }

  /**
   * 创建标题。
   */
  private View crtTitleView() {
    tvTitle = new TextViewEx(getContext());
    // Placeholder only; onStart replaces it with the configured title.
    tvTitle.setText("登    录");
    tvTitle.setGravity(Gravity.CENTER);
    tvTitle.setTextSize(FontSizeMgr.coverCompany);
    tvTitle.setTextColor(Color.WHITE);
    return tvTitle;
  }

  /**
   * 刷新台区表显示。
   */
  private void reflashTblAreaView() {
    for (int i = 0; i < tblAreaPids.size(); i++) {
      ImageButtonEx btn = tblAreaBtns.get(i);
      Integer areaPid = tblAreaPids.get(i);
      // After rebulidTblArea clears the selection, the first area in query order (ShowOrder
      // descending) becomes current.
      if (curTblAreaPid == null)
        curTblAreaPid = areaPid;
      // The selected area uses one image for both states, while the others get an up/down pair.
      if (curTblAreaPid == areaPid) {
        btn.setImg(R.drawable.tbl_mgr_selected_area, R.drawable.tbl_mgr_selected_area);
      } else {
        btn.setImg(R.drawable.tbl_mgr_unselected_area_up, R.drawable.tbl_mgr_unselected_area_down);
      }
    }
    // Each area change, including the first automatic pick, also reloads the table grid.
    rebulidTblView();
  }

  @Override
  public View crtContentView() {
    AbsoluteLayoutEx alayout = new AbsoluteLayoutEx();
    alayout.setOrientation(1);
    alayout.add(crtTblAreaView(), 2);
    alayout.add(crtTblView(), 18);
    LinearLayout content = new LinearLayout(getContext());
    // content is laid out first so the area strip and table grid can be added to the outer layout
    // as one child.
    alayout.doLayout(content);

    alayout.add(crtTitleView(), 55);
    alayout.add(content, 720);
    alayout.addGlue(723);
    alayout.add(crtFuncView(), 800);
    LinearLayout root = new LinearLayout(getContext());
    alayout.doLayout(root);
    root.setBackgroundResource(R.drawable.tbl_sel_bg);

    return root;
  }

  @Override
  public void dismiss() {
    // The message carries no data; its arrival alone makes the handler throw.
    super.dismiss();
    // Ends the nested event loop started in show().
    Message mge = mHandler.obtainMessage();
    mHandler.sendMessage(mge);

  }

  public List<TblStatus> getAllStatus() {
    return allStatus;
  }

  public Boolean getHasChange() {
    return hasChange;
  }

  public Set<String> getNotShowTblName() {
    return notShowTblName;
  }

  public String getResTblId() {
    return resTblId;
  }

  public String getResTblName() {
    return resTblName;
  }

  public String getTitle() {
    return title;
  }

  @Override
  protected void onStart() {
    super.onStart();

    // onStart runs on each showing, so the title, filter, button enablement and area list are
    // rebuilt from the setters; allStatus must be non-null and non-empty because its first entry
    // becomes the starting filter.
    tvTitle.setText(title);

    // init tableStatus
    curStatus = allStatus.get(0);

    // Init tableStatus
    btnAll.setEnabled(allStatus.contains(TblStatus.All));
    // A status missing from allStatus leaves its button disabled, so the user cannot switch to it.
    btnEmpty.setEnabled(allStatus.contains(TblStatus.Empty));
    btnBusy.setEnabled(allStatus.contains(TblStatus.Busy));

    // Clears the area selection; when the areas load, the grid is rebuilt for the first one.
    rebulidTblArea();
  }

  /**
   * 重建台区显示。
   */
  public void rebulidTblArea() {
    new AsyncTask<String, String, String>() {
      List<CursorEx> tblAreas;

      @Override
      protected String doInBackground(String... params) {
        try {
          String sql = "";
          sql += "SELECT PID\n";
          sql += "       ,ZuoTaiQuYuName     \n";
          sql += "FROM ZuoTaiQuYu\n";
          sql += "ORDER BY ShowOrder DESC\n";
          sql += "         ,ZuoTaiQuYuID ASC\n";
          tblAreas = executeSqlRetList(sql);
        } catch (Exception e) {
          LogUtils.e(StackTraceToString.getExceptionTrace(e));
          // A failed query leaves an empty list, so onPostExecute builds no area buttons rather
          // than crashing.
          tblAreas = new Vector<CursorEx>();
        }

        return null;
      }

      @Override
      protected void onPostExecute(String result) {
        // Both lists are cleared together so their indexes stay aligned after refilling.
        tblAreaBtns.clear();
        tblAreaPids.clear();
        GridLayoutScroll gls = new GridLayoutScroll(1, 3);
        gls.setOrientation(0);
        for (CursorEx c : tblAreas) {
          Integer pid = c.getInt(0);
          String name = c.getString(1);
          // Every button starts with the selected image; reflashTblAreaView sets the final look
          // right after.
          ImageButtonEx ibtn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_selected_area,
              R.drawable.tbl_mgr_selected_area);
          ibtn.setText(name);
          ibtn.setTextSize(getComFontSize());
          ibtn.setTextColor(Color.BLACK);
          ibtn.setOnClickListener(new TblArea(pid));
          gls.add(ibtn);
          tblAreaBtns.add(ibtn);
          tblAreaPids.add(pid);
        }
        gls.doLayout(tblAreaView);
        reflashTblAreaView();
      }

      @Override
      protected void onPreExecute() {
        // Runs on the UI thread before the query, so the new area list always starts with no
        // selection.
        curTblAreaPid = null;
      }
    }.execute("");
  }

  /**
   * 根据状态重建整个tblView。
   */
  public void rebulidTblView() {

    new AsyncTask<String, String, String>() {
      List<CursorEx> tbls = null;
      // Bills grouped by TblID in response order: bills for tables "5", "5" and "7" give "5" with
      // two entries and "7" with one.
      Map<String, List<JSONObject>> allBills = new HashMap<String, List<JSONObject>>();

      private void getBills() {
        try {
          JSONObjectEx req = getJsonObject("CXWJZD");
          req.put("TblID", "");
          WSResponse response = sendMsg(req);
          // Only a successful response with code 1 fills allBills; otherwise it stays empty and
          // every table is treated as having no bills.
          if (response != null && response.isSuccess()) {
            BaseResponse baseRep = response.getBaseResponse();
            if (baseRep.getCode() == 1) {
              JSONArray arr = baseRep.getJSONArray("Bills");
              for (int i = 0; i < arr.length(); i++) {
                JSONObject tmp = arr.getJSONObject(i);
                String tblID = tmp.getString("TblID");
                List<JSONObject> list = allBills.get(tblID);
                if (list == null) {
                  list = new Vector<JSONObject>();
                  allBills.put(tblID, list);
                }
                list.add(tmp);
              }
            }
          }
        } catch (Exception e) {
          LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
      }

      private void getTbls() {
        try {
          String sql = "";
          sql += "SELECT ZuoTaiID\n";
          sql += "       ,ZuoTaiName\n";
          sql += "FROM ZuoTai\n";
          // Only tables in the current area are loaded; the cast sorts IDs numerically, so "10"
          // follows "9".
          sql += String.format("WHERE TaiQu = %d\n", curTblAreaPid);
          sql += "ORDER BY CAST(ZuoTaiID AS INT) ASC\n";
          tbls = executeSqlRetList(sql);
        } catch (Exception e) {
          LogUtils.e(StackTraceToString.getExceptionTrace(e));
          tbls = new Vector<SpringEx.CursorEx>();
        }
      }

      private void reflashAll() {
        GridLayoutScroll gl = new GridLayoutScroll(7, 4);
        for (CursorEx tbl : tbls) {
          String tblID = tbl.getString(0);
          String tblName = tbl.getString(1);
          List<JSONObject> bills = allBills.get(tblID);
          if (bills != null && !bills.isEmpty()) {
            for (JSONObject bill : bills) {
              try {
                String billName = bill.getString("BillName");
                // Hidden bills are skipped one by one, so a table whose bills are all hidden shows
                // nothing instead of an empty-table button.
                if (notShowTblName.contains(billName))
                  continue;
                int tblStatus = bill.getInt("Status");
                ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_uncheck,
                    R.drawable.tbl_mgr_tbl_uncheck);
                // Status 1 gets the checked image; any other value keeps the unchecked one.
                if (tblStatus == 1)
                  btn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
                btn.setText(billName);
                btn.setTextSize(getComFontSize());
                btn.setOnClickListener(new Tbl(billName, tblID, tblName));
                gl.add(btn);
              } catch (Exception e) {
                // A malformed bill entry is logged and skipped, and the remaining bills still get
                // buttons.
                LogUtils.e(StackTraceToString.getExceptionTrace(e));
              }
            }
          } else if (!notShowTblName.contains(tblName)) {
            ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_empty,
                R.drawable.tbl_mgr_tbl_empty);
            btn.setText(tblName);
            btn.setTextSize(getComFontSize());
            btn.setOnClickListener(new Tbl(tblName, tblID, tblName));
            gl.add(btn);
          }
        }
        gl.doLayout(tblView);
      }

      // Same as the bill branch of reflashAll; tables without bills add no button.
      private void reflashBusy() {
        GridLayoutScroll gl = new GridLayoutScroll(7, 4);
        for (CursorEx tbl : tbls) {
          String tblID = tbl.getString(0);
          String tblName = tbl.getString(1);
          List<JSONObject> bills = allBills.get(tblID);
          if (bills != null && !bills.isEmpty()) {
            for (JSONObject bill : bills) {
              try {
                String billName = bill.getString("BillName");
                if (notShowTblName.contains(billName))
                  continue;

                int tblStatus = bill.getInt("Status");
                ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_uncheck,
                    R.drawable.tbl_mgr_tbl_uncheck);
                if (tblStatus == 1)
                  btn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
                btn.setText(billName);
                btn.setTextSize(getComFontSize());
                btn.setOnClickListener(new Tbl(billName, tblID, tblName));
                gl.add(btn);
              } catch (Exception e) {
                LogUtils.e(StackTraceToString.getExceptionTrace(e));
              }
            }
          }
        }
        gl.doLayout(tblView);
      }

      private void reflashEmpty() {
        GridLayoutScroll gl = new GridLayoutScroll(7, 4);
        for (CursorEx tbl : tbls) {
          String tblID = tbl.getString(0);
          String tblName = tbl.getString(1);
          List<JSONObject> bills = allBills.get(tblID);
          // A table counts as empty when it has no entry in allBills or an empty list.
          if ((bills == null || bills.isEmpty()) && !notShowTblName.contains(tblName)) {
            ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_empty,
                R.drawable.tbl_mgr_tbl_empty);
            btn.setText(tblName);
            btn.setTextSize(getComFontSize());
            btn.setOnClickListener(new Tbl(tblName, tblID, tblName));
            gl.add(btn);
          }
        }
        gl.doLayout(tblView);
      }

      @Override
      protected String doInBackground(String... params) {
        // Both steps run off the UI thread; tbls and allBills are read only in onPostExecute,
        // after both have finished.
        getTbls();
        getBills();
        return null;
      }

      @Override
      protected void onPostExecute(String result) {
        // curStatus is read when results arrive, so the filter in effect at that moment decides
        // which grid is built.
        switch (curStatus) {
        case All:
          reflashAll();
          break;
        case Busy:
          reflashBusy();
          break;
        case Empty:
          reflashEmpty();
          break;
        }
      }

      @Override
      protected void onPreExecute() {
        // Button highlights change at once, before the data for the new filter has loaded.
        btnBusy.upgStatus(curStatus == TblStatus.Busy);
        btnAll.upgStatus(curStatus == TblStatus.All);
        btnEmpty.upgStatus(curStatus == TblStatus.Empty);
      }
    }.execute("");
  }

  public void setAllStatus(List<TblStatus> allStatus) {
    this.allStatus = allStatus;
  }

  public void setHasChange(Boolean hasChange) {
    this.hasChange = hasChange;
  }

  public void setNotShowTblName(Set<String> notShowTblName) {
    this.notShowTblName = notShowTblName;
  }

  public void setResTblId(String resTblId) {
    this.resTblId = resTblId;
  }

  public void setResTblName(String resTblName) {
    this.resTblName = resTblName;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public TblSelDlg(Context context) {
    super(context, 480, 800);
  }

  @Override
  public void show() {
    // Crt handler.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message mge) {
        // The exception is the only way out of the Looper.loop() call below.
        throw new RuntimeException();
      }
    };
    // Invoke superclass method.
    super.show();

    // Loop the events.
    try {
      // Looper.loop() keeps dispatching UI events while blocking show(), so the caller's next
      // statement runs only after dismiss(), once the handler's exception is caught here.
      Looper.loop();
    } catch (RuntimeException e2) {
    }

  }
}
