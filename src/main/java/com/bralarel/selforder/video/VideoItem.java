/*
 * Plain holder for one playlist entry: index, thumbnail, display name, detail text and full file
 * path, filled by loadVideos and read by the list adapter and the item-click handler.
 */
package com.bralarel.selforder.video;

import android.graphics.Bitmap;

public final class VideoItem
{
	/**
	 * Set from a counter that starts at 1, not from the list position.
	 */
	private int index;

	public final int getIndex()
	{
		return index;
	}

	public final void setIndex(int i)
	{
		index = i;
	}

	private Bitmap thumbnail;

	public final void setThumbnail(Bitmap bitmap)
	{
		thumbnail = bitmap;
	}

	public final void setName(String s)
	{
		name = s;
	}

	public final String getName()
	{
		return name;
	}

	public final void setDetail(String s)
	{
		detail = s;
	}

	public final String getDetail()
	{
		return detail;
	}

	public final void setPath(String s)
	{
		path = s;
	}

	public final String getPath()
	{
		return path;
	}

	private String detail;
	private String name;
	private String path;

	public final Bitmap getThumbnail()
	{
		return thumbnail;
	}
}
