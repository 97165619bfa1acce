/*
 * Holds one list entry: an id, a title, details, a file path, and either a thumbnail bitmap or a
 * drawable resource id for its image. It has plain getters and setters with no checks.
 */
package com.bralarel.selforder.movie;

import android.graphics.Bitmap;

public class VideoInfo {
	private int id;// 影片ID
	private Bitmap videoThumbnail;// 缩略图
	private String videoTitle;// 影片名称
	private String videoDetails;// 影片详情
	/**
	 * Drawable resource id that MovieListDlg rows use instead of a thumbnail.
	 */
	private int avatar;
	/**
	 * Full file path that MovieDlg passes to playVideo().
	 */
	private String videoPath;
	
	public int getAvatar() {
		return avatar;
	}
	public int getId() {
		return id;
	}
	public String getVideoDetails() {
		return videoDetails;
	}
	public String getVideoPath() {
		return videoPath;
	}
	public Bitmap getVideoThumbnail() {
		return videoThumbnail;
	}
	public String getVideoTitle() {
		return videoTitle;
	}
	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setVideoDetails(String videoDetails) {
		this.videoDetails = videoDetails;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public void setVideoThumbnail(Bitmap videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
	
	
}
