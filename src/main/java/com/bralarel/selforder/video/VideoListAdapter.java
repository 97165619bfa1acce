/*
 * Builds one row view per VideoItem in the constructor, with a 100x100 thumbnail beside a vertical
 * column holding the name and the detail, and then serves those fixed views by position. Count,
 * items and views all come from the rows array, so changes made to the list after construction are
 * not shown.
 */
package com.bralarel.selforder.video;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.lib.guiUtil.TextViewEx;

import java.util.List;

public final class VideoListAdapter extends BaseAdapter
{

	final VideoDialog owner;
	View rows[];

	public VideoListAdapter(VideoDialog videodialog, List list)
	{
		owner = videodialog;
		rows = new View[list.size()];
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			VideoItem videoItem = (VideoItem) list.get(i);
			View[] row = rows;
			String videoName = videoItem.getName();
			String videoDetail = videoItem.getDetail();
			Bitmap videoThumb = videoItem.getThumbnail();
			TextViewEx namelabel = new TextViewEx(videodialog.getContext());
			namelabel.setText(videoName);
			namelabel.setTextSize(222F);
			namelabel.setTextAppearance(videodialog.getContext(), android.R.style.TextAppearance_Medium);
			TextViewEx detailLabel = new TextViewEx(videodialog.getContext());
			detailLabel.setText(videoDetail);
			ImageView imgview = new ImageView(videodialog.getContext());
			imgview.setImageBitmap(videoThumb);
			LinearLayout labelpan = new LinearLayout(videodialog.getContext());
			labelpan.setOrientation(1);
			// -2 and -1 are the LayoutParams values WRAP_CONTENT and MATCH_PARENT: the name is 242
			// px wide and wraps its height, while the detail matches the width at 47 px tall.
			labelpan.addView(namelabel, 242, -2);
			labelpan.addView(detailLabel, -1, 47);
			LinearLayout layout = new LinearLayout(videodialog.getContext());
			layout.setOrientation(0);
			layout.addView(imgview, 100, 100);
			layout.addView(labelpan, -2, -2);
			row[i] = layout;
		}

	}

	@Override
	public final int getCount()
	{
		return rows.length;
	}

	@Override
	public final Object getItem(int i)
	{
		return rows[i];
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		// The prebuilt row for this position is always handed out; an offered view is not reused.
		if (view != rows[i])
			view = rows[i];
		return view;
	}
}
