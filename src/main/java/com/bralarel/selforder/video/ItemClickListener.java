/*
 * Starts the tapped playlist entry from its beginning, using the row position to look up the item
 * in the dialog's list.
 */
package com.bralarel.selforder.video;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

	final VideoDialog owner;

	ItemClickListener(VideoDialog videodialog)
	{
		owner = videodialog;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		VideoItem videoItem = (VideoItem) owner.videoItems.get(i);
		videoItem.getIndex();
		videoItem.getName();
		videoItem.getDetail();
		// Offset 0 means no seek, and position i becomes currentIndex, so playNext continues from
		// this row.
		owner.startPlayback(videoItem.getPath(), i, 0);
	}
}
