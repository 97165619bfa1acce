/*
 * Full-screen dialog that lists the videos recorded in the MN_Video table, plays them on a
 * SurfaceView, and shows an overlay toggled by tapping, holding a back button, seek bar, spinner,
 * play button and playlist. createContentView loads the list, builds the player and views, and
 * wires each listener to this dialog; the listeners read and write its package-private fields
 * directly. Playback goes through startPlayback, which hands the path and offset to a
 * PrepareThread; SeekPreparedListener then starts the player and the progress loop. The surface
 * callbacks call replay and pause, and savedPosition carries the position between them.
 */
package com.bralarel.selforder.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.base.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoDialog extends BaseDialog {

	SurfaceView surfaceView;
	Button playButton;
	MediaPlayer mediaPlayer;
	LinearLayout listLayout;
	private Button backButton;
	SeekBar seekBar;
	ProgressBar progressBar;
	LinearLayout controlLayout;
	private LinearLayout infoLayout;
	private ListView playlistView;
	/**
	 * The clip being played or next to play. loadVideos sets it to the first row's file so that
	 * the first surface creation plays that clip.
	 */
	String currentPath = "";
	/**
	 * Playlist position of currentPath, which playNext uses to pick the following entry.
	 */
	private int currentIndex = 0;
	/**
	 * True while the progress loop should keep rescheduling. CompletionListener clears it, and the
	 * play paths set it before starting a new updater thread.
	 */
	boolean progressRunning = true;
	/**
	 * Whether the overlay is shown; VisibilityToggleListener flips it and SeekPreparedListener
	 * resets it to false.
	 */
	boolean controlsVisible;
	boolean prepared = false;
	/**
	 * Milliseconds saved by each pause, passed as the start offset by replay.
	 */
	int savedPosition;
	ProgressUpdater progressUpdater;
	
	/**
	 * Bound to the thread that constructs the dialog, so posted UI work and progress messages run
	 * on that thread.
	 */
	Handler progressHandler = new ProgressHandler(this);
	MainActivity mainActivity;
	/**
	 * VideoItem entries filled by loadVideos and looked up by list position.
	 */
	List videoItems = new ArrayList();

	/**
	 * The context must be a MainActivity, otherwise the cast throws ClassCastException.
	 */
	public VideoDialog(Context i_context) {
		super(i_context);
		mainActivity = (MainActivity) i_context;
	}

	/**
	 * Builds the player, the views and the listeners. loadVideos runs first because the adapter
	 * created below copies videoItems only once.
	 */
	@Override
	public View createContentView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loadVideos();
		mediaPlayer = new MediaPlayer();
		// With looping on, the player restarts the same clip when it reaches the end.
		mediaPlayer.setLooping(true);
		progressUpdater = new ProgressUpdater(this);
		backButton = new Button(getContext());
		backButton.setBackgroundResource(R.drawable.iphone_back_button_0);
		backButton.setText("返回");
		backButton.setGravity(Gravity.CENTER);
		backButton.setTextColor(Color.WHITE);
		seekBar = new SeekBar(getContext());
		playButton = new Button(getContext());
		playButton.setBackgroundResource(R.drawable.movie_play_bt);
		playButton.setEnabled(false);
		surfaceView = new SurfaceView(getContext());
		surfaceView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		// The surface callbacks drive replay and pause, so playback begins only after the surface
		// exists.
		surfaceView.getHolder().addCallback(new SurfaceCallback(this, (byte) 0));
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		progressBar = new ProgressBar(getContext());
		controlLayout = new LinearLayout(getContext());
		AbsoluteLayoutEx upperControlPane = new AbsoluteLayoutEx();
		upperControlPane.addGlue(4);
		upperControlPane.add(backButton, 59);
		upperControlPane.addGlue(63);
		upperControlPane.add(seekBar, 1020);
		upperControlPane.addGlue(1024);
		upperControlPane.doLayout(controlLayout);
		LinearLayout activityIndicatorPane = new LinearLayout(getContext());
		AbsoluteLayoutEx indicatorRow = new AbsoluteLayoutEx();
		indicatorRow.addGlue(487);
		indicatorRow.add(progressBar, 537);
		indicatorRow.addGlue(1024);
		indicatorRow.doLayout(activityIndicatorPane);
		LinearLayout playButtonPane = new LinearLayout(getContext());
		AbsoluteLayoutEx playButtonRow = new AbsoluteLayoutEx();
		playButtonRow.addGlue(468);
		playButtonRow.add(playButton, 554);
		playButtonRow.addGlue(1024);
		playButtonRow.doLayout(playButtonPane);
		infoLayout = new LinearLayout(getContext());
		AbsoluteLayoutEx rootRow = new AbsoluteLayoutEx();
		rootRow.setOrientation(1);
		rootRow.addGlue(11);
		rootRow.add(controlLayout, 44);
		rootRow.addGlue(336);
		rootRow.add(activityIndicatorPane, 384);
		rootRow.addGlue(670);
		rootRow.add(playButtonPane, 706);
		rootRow.addGlue(722);
		rootRow.doLayout(infoLayout);
		playlistView = new ListView(getContext());
		playlistView.setAdapter(new VideoListAdapter(this, videoItems));
		LinearLayout playlistContainer = new LinearLayout(getContext());
		AbsoluteLayoutEx playlistRow = new AbsoluteLayoutEx();
		playlistRow.setOrientation(0);
		ImageButtonEx backStateButton = new ImageButtonEx(getContext(), R.drawable.fs_fanhui, R.drawable.fs_fanhui_down);
		backStateButton.setOnClickListener(new BackClickListener(this));
		playlistRow.addGlue(624);
		playlistRow.add(playlistView, 1024);
		playlistRow.doLayout(playlistContainer);
		listLayout = new LinearLayout(getContext());
		AbsoluteLayoutEx listWrapperRow = new AbsoluteLayoutEx();
		listWrapperRow.setOrientation(1);
		listWrapperRow.addGlue(44);
		listWrapperRow.add(playlistContainer, 670);
		listWrapperRow.addGlue(722);
		listWrapperRow.doLayout(listLayout);
		// Listeners are attached only after every view they touch has been created.
		playlistView.setOnItemClickListener(new ItemClickListener(this));
		playlistView.setOnCreateContextMenuListener(new ContextMenuListener(this));
		mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
		mediaPlayer.setOnCompletionListener(new CompletionListener(this));
		// This placeholder is replaced by a SeekPreparedListener in each PrepareThread run.
		mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		playButton.setOnClickListener(new PlayToggleListener(this));
		seekBar.setOnSeekBarChangeListener(new SeekListener(this));
		surfaceView.setOnClickListener(new VisibilityToggleListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
		FrameLayout contentContainer = new FrameLayout(getContext());
		contentContainer.addView(surfaceView, -2);
		contentContainer.addView(infoLayout, -2);
		contentContainer.addView(listLayout, -2);
		// With no playlist entries, the default image fills the surface.
		if (videoItems.isEmpty()) {
			surfaceView.setBackgroundResource(R.drawable.mainframe_def_ad);
		}
		return contentContainer;
	}

	/**
	 * Records the path and index. If the file exists, it clears the placeholder background, shows
	 * the stop image and prepares the clip on a PrepareThread, with i_offset as the start position
	 * in milliseconds. A missing file only shows a "file does not exist" message and leaves the
	 * player untouched.
	 */
	public final void startPlayback(String i_path, int i_pos, int i_offset) {
		i_path.equals(currentPath);
		// currentPath must be set before the PrepareThread is built, because its constructor
		// copies this field.
		currentPath = i_path;
		currentIndex = i_pos;
		File videoFile = new File(i_path);
		if (videoFile.exists()) {
			surfaceView.setBackgroundResource(0);
			playButton.setBackgroundResource(R.drawable.movie_stop_bt);
			PrepareThread prepareThread = new PrepareThread(this, i_offset);
			prepareThread.start();
		} else {
			showMessage("视频文件不存在");
		}
	}

	/**
	 * Acts only while the player is playing: it shows the play image, pauses, and stores the
	 * position for replay. A player that has been released and set to null is ignored.
	 */
	public final void pause() {
		if (mediaPlayer == null) return;
		if (mediaPlayer.isPlaying()) {
			playButton.setBackgroundResource(R.drawable.movie_play_bt);
			mediaPlayer.pause();
			savedPosition = mediaPlayer.getCurrentPosition();
		}
	}

	/**
	 * Counterpart of pause. It returns at once if the player is already playing, restarts the
	 * progress loop if it had stopped, then starts the player.
	 */
	public final void resume() {
		if (mediaPlayer.isPlaying()) return;
		if (!progressRunning) {
			progressRunning = true;
			Thread progressThread = new Thread(progressUpdater);
			progressThread.start();
		}
		mediaPlayer.start();
		playButton.setBackgroundResource(R.drawable.movie_stop_bt);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Leaves mediaPlayer null. Of the methods here, only pause checks for null
	 * afterwards.
	 */
	public final void release() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Advances to the next entry and wraps to 0 after the last one. For example, with 3 items,
	 * currentIndex 2 gives 0 and currentIndex 0 gives 1. An empty list returns without doing
	 * anything.
	 */
	public final void playNext() {
		if (videoItems.isEmpty())
			return;
		int nextIndex = currentIndex >= videoItems.size() - 1 ? 0 : currentIndex + 1;
		currentIndex = nextIndex;
		VideoItem nextItem = (VideoItem) videoItems.get(nextIndex);
		startPlayback(nextItem.getPath(), nextIndex, 0);
	}

	/**
	 * Restarts currentPath at savedPosition. This runs on every surface creation, both on first
	 * display and when the surface comes back.
	 */
	public final void replay() {
		startPlayback(currentPath, currentIndex, savedPosition);
	}

	/**
	 * Rebuilds videoItems from MN_Video rows ordered by numeric ID, giving each entry the path
	 * storage-root/Video/Name, a micro thumbnail and a name without its extension. Returns false,
	 * with the list empty, when the Video directory is missing; otherwise returns whether any row
	 * was added. Rows are added whether or not their file exists, and startPlayback checks
	 * existence later.
	 */
	public final boolean loadVideos() {
		videoItems.clear();
		String videoBasePath = StoragePath.getRootPath() + "/Video";
		File videoFile = new File(videoBasePath);
		if (!videoFile.isDirectory())
			return false;
		List records = db.executeSqlRetList("SELECT ID, Name, Detail FROM MN_Video ORDER BY CAST(ID AS INT) ASC \n");
		int index = 0;
		CursorEx record = null;
		for (Iterator i = records.iterator(); i.hasNext();) {
			record = (CursorEx) i.next();
			VideoItem videoItem = new VideoItem();
			// Item indexes start at 1, while list positions start at 0.
			videoItem.setIndex(++index);
			String videoName = record.getString(1);
			String videoDetail = record.getString(2);
			String videoFullPath = videoBasePath + "/" + videoName;
			if (index == 1) {
				currentPath = videoFullPath;
			}
			// ThumbnailUtils returns null when no thumbnail can be made, which leaves the row
			// image empty.
			Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFullPath, MediaStore.Images.Thumbnails.MICRO_KIND);
			videoItem.setThumbnail(videoThumbnail);
			// Only the last dot is cut: "intro.mp4" shows as "intro", "a.b.mp4" as "a.b", and a
			// name with no dot is kept whole.
			int dotIndex = videoName.lastIndexOf(".");
			if (dotIndex != -1) {
				String videoNameWithoutExtension = videoName.substring(0, dotIndex);
				videoItem.setName(videoNameWithoutExtension);
			} else {
				videoItem.setName(videoName);
			}
			videoItem.setDetail(videoDetail);
			videoItem.setPath(videoFullPath);
			videoItems.add(videoItem);
		}
		return !videoItems.isEmpty();
	}
}
