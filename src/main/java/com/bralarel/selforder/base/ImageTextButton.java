/*
 * Builds a clickable button from an icon and a text label laid out by BorderLayout, with the icon
 * in the center and the label on the chosen side. PressFeedbackListener swaps between the normal
 * and pressed icons during a touch. The click listener passed in handles the action.
 */
package com.bralarel.selforder.base;

import android.view.View;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.activity.MainActivity;

public final class ImageTextButton extends LinearLayout {

	final BaseDialog dialog;
	int normalImageRes;
	int pressedImageRes;
	public ImageView image;
	private TextView label;

	public ImageTextButton(BaseDialog dialog, OnClickListener listener,
			String text, int iconRes, int pressRes) {
		// The label goes below the icon by default.
		this(dialog, listener, text, iconRes, pressRes, BorderLayout.POSTION.SOUTH);
	}

	public ImageTextButton(BaseDialog dialog, OnClickListener listener,
			String text, int iconRes, int pressRes, BorderLayout.POSTION labelPosition) {
		super(dialog.getContext());
		this.dialog = dialog;
		setOnClickListener(listener);

		this.normalImageRes = iconRes;
		this.pressedImageRes = pressRes;
		// The byte argument only selects PressFeedbackListener's package-visible constructor.
		setOnTouchListener(new PressFeedbackListener(this, (byte) 0));

		image = new ImageView(dialog.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.image.setImageResource(this.normalImageRes);

		label = new TextViewEx(dialog.getContext());
		label.setText(text);

		// Text is aligned toward the icon: left when the label sits east, right when it sits west,
		// centered otherwise.
		if (labelPosition == BorderLayout.POSTION.EAST) {
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			if (labelPosition == BorderLayout.POSTION.WEST) {
				label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				label.setGravity(Gravity.CENTER);
			}
		}

		label.setTextSize(BaseDialog.getTextSize());
		label.setTextColor(MainActivity.themeColor);

		BorderLayout layout = new BorderLayout();
		layout.add(image, BorderLayout.POSTION.CENTER);
		layout.add(label, labelPosition);

		// Attaches the image and label to this layout.
		layout.doLayout(this);
	}

	public final TextView getLabel() {
		return label;
	}

	public final void setLabelText(String label) {
		this.label.setText(label);
	}
}
