/*
 * Dish search dialog with a header holding the title and a 完成点菜 button, an input bar with a search
 * button, and a result area below. Typing goes to SearchTextWatcher and the search button to
 * RefreshClickListener. Each time the dialog starts it clears the input and runs DishSearchTask
 * with an empty query. The dish vector and the FoodMenuView given to it are kept in fields.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.FrameLayoutEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.bill2.FoodMenuView;
import com.bralarel.selforder.theme.UiScale;

import java.util.Vector;

public final class FoodSearchPage extends BaseDialog {
	FoodMenuView dialog;
	EditText searchInput;
	LinearLayout resultLayout;
	OnClickListenerEx clickHandler = new BlankClickListener(this);
	private Vector dishes;

	public FoodSearchPage(Context context, Vector dishes) {
		super(context, 659, 763);
		this.dishes = dishes;
	}

	final void startSearch() {
		// Runs the task with an empty string, whatever the input box holds.
		new DishSearchTask(this).execute(new String[]{""});
	}

	@Override
	public final View createContentView() {
		final AbsoluteLayoutEx r = new AbsoluteLayoutEx();
		// Vertical page layout; the positions given to r rise in order (70, 100, 150, 160, 763),
		// and the result area ends at 763, the same figure passed to the constructor.
		r.setOrientation(1);

		TextView view;
		FrameLayoutEx overlay;
		{
			view = new TextViewEx(this.getContext());
			view.setText("菜品搜索");
			this.db.setAttr(view, UiScale.uiSize1, Color.BLACK, Gravity.CENTER);

			overlay = new FrameLayoutEx();
			overlay.add(view);
		}

		// buttons
		{
			// proceed
			ImageButtonEx button = new ImageButtonEx(getContext(),
					R.drawable.bill_mgr_jixi_diancai_up, R.drawable.bill_mgr_jixi_diancai_down);
			button.setText("完成点菜");
			this.db.setAttr(button, UiScale.uiSize4, Color.WHITE, Gravity.CENTER);
			button.setOnClickListener(new DismissClickListener(this, (byte) 0));

			// r2 is laid out twice: first vertically, with glue around the button, into layout;
			// then, after setOrientation(0), horizontally with layout between glue into wrapper,
			// which is stacked over the title.
			GridBagLayout r2 = new GridBagLayout();
			r2.setOrientation(1);
			r2.addGlue(6);

			int w = 58;
			r2.add(button, w);
			r2.addGlue(6);

			LinearLayout layout = new LinearLayout(this.getContext());
			r2.doLayout(layout);

			r2.setOrientation(0);
			r2.addGlue(25);
			int h = 130;
			r2.add(layout, h);
			r2.addGlue(504);

			LinearLayout wrapper = new LinearLayout(this.getContext());
			r2.doLayout(wrapper);
			overlay.add(wrapper);
		}

		// The stack is laid into this RelativeLayout, the view placed in the page row, so the
		// stacked header enters the page through it.
		RelativeLayout search = new RelativeLayout(this.getContext());
		overlay.doLayout(search);
		r.add(search, 70);
		r.addGlue(100);

		// input
		{
			searchInput = new EditText(this.getContext());
			// The null background is replaced a few lines later by food_search_input_bg, so only
			// the later call takes effect.
			searchInput.setBackgroundDrawable(null);
			searchInput.setTextSize(UiScale.uiSize4);
			searchInput.setTextColor(Color.BLACK);
			searchInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			searchInput
					.setBackgroundResource(R.drawable.food_search_input_bg);
			searchInput
					.addTextChangedListener(new SearchTextWatcher(this));

			// button
			ImageButtonEx search_button = new ImageButtonEx(getContext(),
					R.drawable.food_search_btn_up,
					R.drawable.food_search_btn_down);
			search_button.setOnClickListener(new RefreshClickListener(this, (byte) 0));

			// The input bar places the field and the search button side by side along rising
			// positions from 5 to 731.
			AbsoluteLayoutEx w = new AbsoluteLayoutEx();
			w.addGlue(5);
			w.add(searchInput, 521);
			w.addGlue(650);
			w.add(search_button, 720);
			w.addGlue(731);

			LinearLayout bar = new LinearLayout(this.getContext());
			w.doLayout(bar);
			r.add(bar, 150);
			r.addGlue(160);
		}

		this.resultLayout = new LinearLayout(this.getContext());
		r.add(resultLayout, 763);

		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setBackgroundResource(R.drawable.food_search_bg);
		r.doLayout(layout);
		return layout;
	}

	public final void setDialog(FoodMenuView value) {
		this.dialog = value;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Clearing the text also fires SearchTextWatcher, and the search then runs, so each
		// showing begins with an empty box and a fresh result list.
		this.searchInput.setText("");
		this.startSearch();
	}
}
