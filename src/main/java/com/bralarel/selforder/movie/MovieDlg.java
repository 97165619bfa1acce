/*
 * Shows a full-screen video dialog. It reads video names and details from the MN_Video table,
 * plays the matching files from the Video folder under the storage root on a SurfaceView, and
 * overlays a seek bar, a play/pause button and a thumbnail list. crtContentView loads the list
 * first, then builds the views and listeners. Playback starts when the surface is created, which
 * calls playVideo() with the saved url, list index and resume position. A PlayMovie thread loads
 * the file; the prepared callback Ok hides the controls, starts playback and starts the
 * upDateSeekBar loop, which refreshes the seek bar through mHandler about once a second while
 * isPlaying stays true. When a video completes, playNextVideo() moves through the list and wraps
 * back to the first entry.
 */
package com.bralarel.selforder.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.dlg.DlgBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MovieDlg extends DlgBase {

	public static final int RESULT_CODE = 1;

	private Button backButton;
	
	private LinearLayout operPane;
	private SurfaceView pView;//你定义好播放的控件  
	private Button playStopBtn;
	private ProgressBar progBar ;
	private LinearLayout topPane;
	private MediaPlayer mediaPlayer;//就是刚刚定义好了的MediaPlyer  
	private SeekBar seekbar;//拖动条  
	
	/**
	 * True while the top bar, play button and list are visible. A tap on the surface flips it, and
	 * Ok.onPrepared resets it to false when it hides them.
	 */
	private boolean display;  
	private upDateSeekBar update;//处理的线程  
	/**
	 * Path of the current video. initVideoInfo() sets it to the first listed file, and
	 * playVideo(String,int,int) replaces it before a PlayMovie thread copies it.
	 */
	private String url="";//播放的路径  
	/**
	 * Index into mlistInfo of the current video; playNextVideo() uses it to pick the next one.
	 */
	private int position=0;
	/**
	 * Milliseconds. It is filled on pause and passed as the resume point when playVideo() reloads
	 * after the surface is recreated.
	 */
	private int postSize;//記錄播放的位置  
	/**
	 * Keeps the upDateSeekBar loop reposting itself; the play paths start a new loop thread only
	 * when it is false.
	 */
	private boolean isPlaying=true;//线程的控件  
	boolean realCompletion=false;
	
	private LinearLayout movieList;
	private ListView listView;
	/**
	 * Filled by initVideoInfo(). ListViewAdapter turns it into views once, so later changes do not
	 * appear in the list.
	 */
	private List<VideoInfo> mlistInfo= new ArrayList<VideoInfo>();
	
	private MainActivity mainActivity;
	
	/**
	 * The context must be a MainActivity, because the cast throws otherwise and BackAction needs
	 * it to flag a refresh.
	 */
	public MovieDlg(Context context) {
		
		super(context);
		mainActivity = (MainActivity) context;
		
		
	}
	
	/**
	 * Creates the player and every view that setListener() and crtContentView() use, so it must
	 * run before both.
	 */
	private void init(){
		
		mediaPlayer=new MediaPlayer();//实例化MediaPlayer对象  
		mediaPlayer.setLooping(true);//设置一直循环播放  
		
		update=new upDateSeekBar();//进度条的线程  
		
		backButton= new Button(getContext());
		backButton.setBackgroundResource(R.drawable.iphone_back_button_0);
		backButton.setText("返回");
		backButton.setGravity(Gravity.CENTER);
		backButton.setTextColor(Color.WHITE);
		
		
		seekbar = new SeekBar(getContext());
		
		playStopBtn= new Button(getContext());
		playStopBtn.setBackgroundResource(R.drawable.movie_play_bt);
		// Stays disabled until Ok.onPrepared enables it, so the button cannot start a player that
		// has no prepared source.
		playStopBtn.setEnabled(false);

		pView = new SurfaceView(getContext());
		pView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		pView.getHolder().setKeepScreenOn(true);
		// This callback drives playback: creating the surface starts the current video, and
		// destroying it pauses and saves the position.
		pView.getHolder().addCallback(new surFaceView());
		pView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		progBar = new ProgressBar(getContext());
		
			topPane = new LinearLayout(getContext());
			// Each addGlue/add call in this row takes a larger value than the one before, ending
			// at 1024.
			AbsoluteLayoutEx ae = new AbsoluteLayoutEx();
			ae.addGlue(4);
			ae.add(backButton,59);
			ae.addGlue(63);
			ae.add(seekbar,1020);
			ae.addGlue(1024);
			ae.doLayout(topPane);
		
		//播放控制
			LinearLayout progressBarPanel = new LinearLayout(getContext());
			ae = new AbsoluteLayoutEx();
			ae.addGlue(487);
			ae.add(progBar, 537);
			ae.addGlue(1024);
			ae.doLayout(progressBarPanel);
			
		
			LinearLayout playHaltPanel = new LinearLayout(getContext());
			ae = new AbsoluteLayoutEx();
			ae.addGlue(468);
			ae.add(playStopBtn, 554);
			ae.addGlue(1024);
			ae.doLayout(playHaltPanel);
		
			
			operPane = new LinearLayout(getContext());
			ae = new AbsoluteLayoutEx();
			
			// Stacks the top bar, the spinner row and the play button row, with values ending at
			// 722.
			ae.setOrientation(LinearLayout.VERTICAL);
			
			ae.addGlue(11);
			ae.add(topPane,44);
			
			ae.addGlue(336);
			ae.add(progressBarPanel, 384);
			
			ae.addGlue(670);
			ae.add(playHaltPanel, 706);
			
			ae.addGlue(722);
			
			ae.doLayout(operPane);
		
	}
	/**
	 * Must run after initVideoInfo(), because the adapter builds its row views from mlistInfo in
	 * its constructor.
	 */
	private void initMovieList() {
			
		listView = new ListView(getContext());
		listView.setAdapter(new ListViewAdapter(mlistInfo));
		
		LinearLayout preReturnListVideo = new LinearLayout(getContext());
		AbsoluteLayoutEx ae = new AbsoluteLayoutEx();
		ae.setOrientation(LinearLayout.HORIZONTAL);
	    ImageButtonEx returnBack = new ImageButtonEx(getContext(), R.drawable.fs_fanhui, R.drawable.fs_fanhui_down);
		returnBack.setOnClickListener(new BackAction());
		
		ae.addGlue(624);
		ae.add(listView, 1024);
		
		ae.doLayout(preReturnListVideo);
		
		
		movieList = new LinearLayout(getContext());
		ae = new AbsoluteLayoutEx();
		
		ae.setOrientation(LinearLayout.VERTICAL);
		
		ae.addGlue(44);
		ae.add(preReturnListVideo,670);
		
		ae.addGlue(722);
		ae.doLayout(movieList);
			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			  public void onItemClick(AdapterView<?> arg0, View arg1, int position, 
					  long id) {
				 VideoInfo info = mlistInfo.get(position);
				 int no = info.getId();
				 String value = info.getVideoTitle();
				 value = info.getVideoDetails();
				 
				String videoPath = info.getVideoPath();
				 // Plays the tapped file from 0 ms and makes its index the current position, so
				 // playNextVideo() continues from that entry.
				 playVideo(videoPath,position,0);
			  }
			 });
			  
	listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu arg0, View arg1,
				ContextMenu.ContextMenuInfo arg2) {
			}

		
		});

		
	}

	/**
	 * Requires init() and initMovieList() to have run, because it attaches to the player, buttons,
	 * seek bar and surface, and it toggles movieList.
	 */
	private void setListener() {
		
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				
			}

		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {//播放完毕  
				// The refresh loop stops reposting once isPlaying is false; Ok.onPrepared for the
				// next video starts a new loop thread.
				isPlaying=false;    
				playNextVideo();
			}

		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				
			}

		});
		playStopBtn.setOnClickListener(new OnClickListenerEx() {

			@Override
			public void onClickEx(View v) {
				// Toggles between pause and play. The button shows movie_play_bt while paused and
				// movie_stop_bt while playing.
				if (mediaPlayer.isPlaying())
				{//当在播放的时候  
					playStopBtn.setBackgroundResource(R.drawable.movie_play_bt);
					mediaPlayer.pause();//暂停  
					postSize=mediaPlayer.getCurrentPosition();//获取位置  
				}
				else{  
					// Starts a refresh loop only when the flag says that none is running.
					if (!isPlaying){
						//线程开启  
						isPlaying=true;  
						new Thread(update).start();  
					}
					
					
					mediaPlayer.start();
					playStopBtn.setBackgroundResource(R.drawable.movie_stop_bt);
				}
				
				
			}
			
		}
		
		);
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
			}

			@Override
			//停止拖动  
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekbar.getProgress();//获取值
				int max = mediaPlayer.getDuration();//获取长度
				int max2 = seekbar.getMax();//获取长度
				// Maps the bar position to milliseconds, multiplying before dividing so integer
				// division keeps precision. For example, progress 25 of max 100 on a 200000 ms
				// video seeks to 25*200000/100 = 50000 ms.
				progress = progress*max/max2;
				mediaPlayer.seekTo(progress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		pView.setOnClickListener(new OnClickListenerEx() {

			@Override
			public void onClickEx(View v) {
				// If display is true the controls are showing, so a tap hides them. Otherwise the
				// tap shows them again and stretches the surface to fill its parent.
				if(display){//全屏  
					playStopBtn.setVisibility(View.GONE);
					topPane.setVisibility(View.GONE);
					movieList.setVisibility(View.GONE);
					display=false;  
				}
				else{//非全屏  
					topPane.setVisibility(View.VISIBLE);
					playStopBtn.setVisibility(View.VISIBLE);  
					pView.setVisibility(View.VISIBLE);  
					movieList.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams params = pView.getLayoutParams();  
					params.height=ViewGroup.LayoutParams.MATCH_PARENT;  
					params.width=ViewGroup.LayoutParams.MATCH_PARENT;//设置SurfaceView也是全屏  
					pView.setLayoutParams(params);  
					display=true;  
				} 		
			}
			
		}
		
		);
		
		backButton.setOnClickListener(new BackAction());

	}
	
	
	
	/**
	 * Order matters here. The list must be loaded before initMovieList() builds its adapter, and
	 * init() must create the player and views before setListener() attaches to them. In the
	 * FrameLayout later children draw on top, so the controls and the list overlay the video.
	 */
	@Override
	public View crtContentView() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮  
		
		initVideoInfo();
		init();
		initMovieList();
		setListener();
		
		FrameLayout layout = new FrameLayout(getContext());
		layout.addView(pView, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(operPane, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(movieList, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// With no entries, the surface keeps the default image as its background.
		if(mlistInfo.isEmpty()){
			pView.setBackgroundResource(R.drawable.mainframe_def_ad);
		}
		
		return layout;
	}
	
	
	/**
	 * Rebuilds mlistInfo from the MN_Video rows in numeric ID order. It returns true only when at
	 * least one entry was added; a missing Video folder returns false and leaves the list empty.
	 */
	public boolean initVideoInfo(){
		boolean ret = false;
		mlistInfo.clear();
		int nID = 0;
		
		 
		String folderPath = StoragePath.getRootPath()+"/Video";
		File videoFolderPath = new File(folderPath);
		if (!videoFolderPath.isDirectory()) {
			return ret;
		}
		
		StringBuilder bld = new StringBuilder();
		bld.append("SELECT ID, Name, Detail FROM MN_Video ORDER BY CAST(ID AS INT) ASC \n");
		List<SpringEx.CursorEx> tList = spring.executeSqlRetList(bld.toString());
		for(SpringEx.CursorEx cursor : tList){
			VideoInfo info = new VideoInfo();
			// Ids follow the 1-based row order, not the table's ID column, which is used only for
			// sorting.
			nID ++;
			info.setId(nID);
			
			
			// Columns follow the SELECT order: index 1 is Name and index 2 is Detail.
			String fileName = cursor.getString(1);
			String fileDetail = cursor.getString(2);
			String filePath = folderPath +"/"+fileName;
			// The first row becomes the default video that the surface plays when it is created.
			if(nID == 1){
				url = filePath;
			}
			
			Bitmap bmpVideoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Video.Thumbnails.MICRO_KIND);
			info.setVideoThumbnail(bmpVideoThumbnail);
			
			// Strips only the last extension: "intro.mp4" gives "intro", "a.b.mp4" gives "a.b",
			// and a name with no dot is kept whole.
			int h = fileName.lastIndexOf(".");
			String videoTitle = fileName;
			if (h != -1) {
				videoTitle = fileName.substring(0, h);
			} 
			
			info.setVideoTitle(videoTitle);
			info.setVideoDetails(fileDetail);
			info.setVideoPath(filePath);
			
			mlistInfo.add(info);
		}
		if(!mlistInfo.isEmpty()){
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public void show(){
		super.show();
	}
	/**
	 * Saves the position in postSize so the next playVideo() call, such as the one from
	 * surfaceCreated, resumes there. It does nothing when the player is released or already
	 * paused.
	 */
	public void pause(){
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{//当在播放的时候  
			playStopBtn.setBackgroundResource(R.drawable.movie_play_bt);
			mediaPlayer.pause();//暂停  
			postSize=mediaPlayer.getCurrentPosition();//获取位置  
		}
	}
	
	/**
	 * Expects a live mediaPlayer, so it must be called before releasePlayer().
	 */
	public void play(){
		if(!mediaPlayer.isPlaying()){
			if (!isPlaying){
				//线程开启  
				isPlaying=true;  
				new Thread(update).start();  
			}
			
			
			mediaPlayer.start();
			playStopBtn.setBackgroundResource(R.drawable.movie_stop_bt);
		}
			
	}
	
	/**
	 * Advances position with wraparound. With three entries, 0 goes to 1, 1 to 2 and 2 back to 0,
	 * and any index past the end also resets to 0. The next video starts from 0 ms.
	 */
	public void playNextVideo(){
		if(!mlistInfo.isEmpty()){
			if (position >= mlistInfo.size()-1) {
				position = 0;
			} else {
				position ++;
			}
			
			VideoInfo info = mlistInfo.get(position);
			String videoPath = info.getVideoPath();
			playVideo(videoPath,position,0);
		}
	}
	/**
	 * Each run posts one refresh message and, while isPlaying is true, schedules itself again on
	 * mHandler after 1000 ms. After the first run on a new thread, the loop continues on the
	 * handler's looper.
	 */
	class upDateSeekBar implements Runnable{

		@Override
		public void run() {
			mHandler.sendMessage(Message.obtain());//发送一个消息到handler中去  
			if(isPlaying)//在播放  
			{  
				//延迟1000毫秒将本身扔进消息队列中去  
				mHandler.postDelayed(update, 1000);  
			}  
		}
		
	}

	/**
	 * Created with the looper of the thread that constructs the dialog, so the seek bar updates
	 * run on that thread.
	 */
	Handler mHandler=new Handler()  
	{  
		//根据播放位置更新进度条
		@Override  
		public void handleMessage(Message msg)  
		{  
			// A released player ends the loop by clearing isPlaying.
			if(mediaPlayer==null)  
			{  
				isPlaying=false;  
				return;  
			}  
			if(mediaPlayer.isPlaying()){//正在播放  
				isPlaying=true;  
				// Scales the position to the bar: 30000 ms of a 120000 ms video with max 100 gives
				// 100*30000/120000 = 25.
				int position=mediaPlayer.getCurrentPosition();  
				int duration=mediaPlayer.getDuration();  
				int max=seekbar.getMax();  
				//设置进度  
				seekbar.setProgress(max*position/duration);  
			}  
		}  
	};  
	
	
	/**
	 * Reloads the current url at the current list index and resumes at postSize; surfaceCreated
	 * calls this when the surface comes back.
	 */
	public void playVideo(){
		playVideo(url,position,postSize);
		
	}
	
	/**
	 * Prepared callback for one load. It carries that load's resume point in ms, and PlayMovie
	 * sets a new instance on each load.
	 */
	class Ok implements MediaPlayer.OnPreparedListener{
		int postSize=0;
		//带参构造器
		public Ok(int postSize){
			this.postSize=postSize;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			// 进度条消失
			progBar.setVisibility(View.GONE);
			
			// 隐藏播放控制
			playStopBtn.setVisibility(View.GONE);
			
			movieList.setVisibility(View.GONE);
			
			topPane.setVisibility(View.GONE);
			
			playStopBtn.setEnabled(true);
			
			// Matches the hidden controls, so the next tap on the surface shows them.
			display=false;
			
			if(mediaPlayer!=null){
				mediaPlayer.start();
				// A resume point of 0 plays from the start without seeking.
				if(postSize>0){
					Log.i("hck", "seekTo ");
					mediaPlayer.seekTo(postSize);
				}
				// Each prepared video starts its own refresh loop thread.
				new Thread(update).start();  
			}
		}
		
	}
	
	//这是一个内部类，这个是专门处理的类  
	class PlayMovie extends Thread 
	{ 
		int post=0;//记录滚动位置  
		/**
		 * Copies url when the thread is constructed, so playVideo(String,int,int) must assign
		 * this.url before creating the thread.
		 */
		String path = url;
		public PlayMovie(int post){  
			this.post=post;
		}  
		/**
		 * Loads url onto the surface on a worker thread, because prepare() blocks until the file
		 * is ready. The listener is set before prepare() so the prepared event reaches it.
		 * Failures are logged, hide the spinner and show a message.
		 */
		public void run(){  
			Message message =Message.obtain();//消息  
			// Locking on the dialog stops overlapping loads from resetting and preparing the
			// shared player at the same time.
			synchronized (MovieDlg.this) {
			try  
			{  
				mediaPlayer.reset();//重置  
				mediaPlayer.setDataSource(path);//设置文件路径  
				mediaPlayer.setDisplay(pView.getHolder());//把影像显示在控件上  
				mediaPlayer.setOnPreparedListener(new Ok(post));//在准备好后，开始播放  
				mediaPlayer.prepare();  
			}  
			catch (Exception e)  
			{  
				message.what =2;//标志状态  
				Log.e("hck", e.toString());  
				// Hands the view changes to mHandler's thread instead of touching the views from
				// this worker thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progBar.setVisibility(View.GONE);
						showMsgDlg("视频文件无法播放");
					}
				});
			}  
			}
			super.run();
		}  

	}
	
	
	/**
	 * Records the path and index, then starts a PlayMovie thread that loads the file and resumes
	 * at postSize ms. A missing file only shows a message and leaves the player untouched.
	 */
	public void playVideo(String url,int inPosition,int postSize){
		if(!url.equals(this.url)){
		}
		this.url= url;
		position = inPosition;
		 

		File videoFile = new File(url);
		 
		if(videoFile.exists()){
			
			// Removes the default background image that surfaceCreated set, before the video is
			// shown.
			pView.setBackgroundResource(0);
			playStopBtn.setBackgroundResource(R.drawable.movie_stop_bt);

			PlayMovie pm = new PlayMovie(postSize);
			pm.start();
		}
		else
		{
			showMsgDlg("视频文件不存在");
		}
	}
	
	/**
	 * Stops and frees the player, then nulls the field. After that, the refresh handler and
	 * pause() treat the null as stopped, while play() and playVideo() expect a live player.
	 */
	public void releasePlayer(){
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
	private class surFaceView implements SurfaceHolder.Callback{

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			pause();
			
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The default image shows while the file loads; playVideo() clears it once the file is
			// found.
			pView.setBackgroundResource(R.drawable.mainframe_def_ad);
			playVideo();
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}
		
	}
	
	// 退出
	protected class BackAction extends OnClickListenerEx{

		@Override
		public void onClickEx(View v) {
			// Closes the dialog and flags the MainActivity to refresh. Both the top back button
			// and the list's return button use this action.
			dismiss();
			mainActivity.setNeedReflash(true);
		}
		
	}
	
	/**
	 * Builds every row view up front from the list it receives; the count and the rows stay fixed
	 * after that.
	 */
	public class ListViewAdapter extends BaseAdapter {
		View[] itemViews;

		public ListViewAdapter(List<VideoInfo> mlistInfo) {
		  itemViews = new View[mlistInfo.size()];
		  for (int i = 0; i < mlistInfo.size(); i++) {
			  VideoInfo movie = mlistInfo.get(i);
			  itemViews[i] = makeItemView(movie.getVideoTitle(),
					  movie.getVideoDetails(), movie.getVideoThumbnail());
		  	}
		}

		// 自定义一个方法，生成Item
		
		private View makeItemView(String strTitle, String strText, Bitmap res) {

		  TextView title = new TextViewEx(getContext());
		  title.setText(strTitle);
		 
		  title.setTextSize(222);
		  title.setTextAppearance(getContext(),android.R.style.TextAppearance_Medium);
		  
		  TextView text = new TextViewEx(getContext());
		  text.setText(strText);
		  

		  ImageView image = new ImageView(getContext());
		  image.setImageBitmap(res);

		  
		  
		  LinearLayout listPanel = new LinearLayout(getContext());
		  listPanel.setOrientation(LinearLayout.VERTICAL);
		  
		  listPanel.addView(title, 242, ViewGroup.LayoutParams.WRAP_CONTENT);
		  listPanel.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, 47);
		  
		  
		  LinearLayout itemView = new LinearLayout(getContext());
		  itemView.setOrientation(LinearLayout.HORIZONTAL);

		  // The thumbnail is laid out at 100 by 100 pixels, to the left of the title and details.
		  itemView.addView(image, 100,100);
		  itemView.addView(listPanel, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		  return itemView;	
		}
	
		public int getCount() {
			return itemViews.length;
		}

		public View getItem(int position) {
			return itemViews[position];
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		//使ListView显示一个View对象
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always returns the prebuilt row for the index and ignores recycled views, because
			// every row already exists.
			if (convertView != itemViews[position]) {
			  convertView = itemViews[position];
			}

			return convertView;
		}
	}
}
