/*
 * Shows a list dialog filled with 50 generated entries, each with an index-based title and details
 * and one shared drawable. crtContentView calls init(), which fills mlistInfo through
 * setVideoInfo() before building the adapter, and returns the ListView as the whole content.
 * Tapping an entry shows its id in a toast and calls playVideo(), which looks for test.mp4 at the
 * external storage root and shows a toast when the file is missing.
 */
package com.bralarel.selforder.movie;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MovieListDlg extends DlgBase {
	
	private ListView listView;//显示list表 
	/**
	 * Filled by setVideoInfo(); the adapter turns it into views once.
	 */
	private List<VideoInfo> mlistInfo= new ArrayList<VideoInfo>();
	
	public MovieListDlg(Context context) {
		super(context);
		
		
	}

	
	/**
	 * setVideoInfo() must run first, because ListViewAdapter builds its rows in its constructor.
	 */
	private void init(){
		setVideoInfo();
		listView = new ListView(getContext());
		listView.setAdapter(new ListViewAdapter(mlistInfo));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> arg0, View arg1, int position, 
				  long id) {
			// position indexes mlistInfo directly, so the toast shows 1000 plus the row index, for
			// example 1007 for the eighth row.
			VideoInfo info = mlistInfo.get(position);
			int no = info.getId();
			 String value = info.getVideoTitle();
			 value = info.getVideoDetails();
			  // 当用户点击项目时，通过Toast显示信息ID
			  Toast.makeText(getContext(), "信息ID:"+no,
					  Toast.LENGTH_SHORT).show();
			  // playVideo() takes no entry; it always checks the same fixed file.
			  playVideo();
		  }
		 });
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu arg0, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
			}
		});
	}
	
	@Override
	public View crtContentView() {
		
		String videoPath = Environment.getExternalStorageDirectory()+"/vendor/Media/Sintel.mp4";
		
		init();
		
		return listView;
		
	  }

	/**
	 * Handles menu item ids 0 to 2 with one toast each and returns true. Any other id returns
	 * false, leaving the event to other handlers.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean result=true;
		switch(item.getItemId()){
		case 0: {
			Toast.makeText(getContext(), "你点击了条目一",Toast.LENGTH_SHORT).show();
			result=true;
			break;
		}
		case 1: {
			Toast.makeText(getContext(), "你点击了条目二",Toast.LENGTH_SHORT).show();
		    result=true;
			break;
		}
		case 2:{
			Toast.makeText(getContext(), "你点击了条目三",Toast.LENGTH_SHORT).show();
			result = true;
			break;
		}
		default:{
			result = false;
			break;
			}
		}
		return result;
		}
	
	/**
	 * Builds the path from the external storage root, File.separator and test.mp4, then shows a
	 * long toast if that file does not exist.
	 */
	public void playVideo() {

		String url= Environment.getExternalStorageDirectory().getPath()+File.separator+"test.mp4";

		 File videoFile = new File(url);

		if(videoFile.exists()) {

		 
		}else{
		Toast.makeText(getContext(), "文件不存在",Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Builds every row up front like MovieDlg's adapter, but rows show a drawable resource at 71
	 * by 71 pixels on a white background.
	 */
	public class ListViewAdapter extends BaseAdapter {
		View[] itemViews;

		public ListViewAdapter(List<VideoInfo> mlistInfo) {
		  itemViews = new View[mlistInfo.size()];
		  for (int i = 0; i < mlistInfo.size(); i++) {
			  VideoInfo movie = mlistInfo.get(i);
			  itemViews[i] = makeItemView(movie.getVideoTitle(),
					  movie.getVideoDetails(), movie.getAvatar());
		  	}
		}

		// 自定义一个方法，生成Item
		
		private View makeItemView(String strTitle, String strText, int res) {

		  TextView title = new TextViewEx(getContext());
		  title.setText(strTitle);
		 
		  title.setTextSize(222);
		  title.setTextAppearance(getContext(),android.R.style.TextAppearance_Medium);
		  
		  TextView text = new TextViewEx(getContext());
		  text.setText(strText);
		  

		  ImageView image = new ImageView(getContext());
		  image.setImageResource(res);

		  
		  
		  LinearLayout listPanel = new LinearLayout(getContext());
		  listPanel.setOrientation(LinearLayout.VERTICAL);
		  
		  listPanel.addView(title, 242, ViewGroup.LayoutParams.WRAP_CONTENT);
		  listPanel.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, 47);
		  
		  
		  LinearLayout itemView = new LinearLayout(getContext());
		  itemView.setBackgroundColor(Color.WHITE);
		  itemView.setOrientation(LinearLayout.HORIZONTAL);

		  itemView.addView(image, 71,71);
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
			// Returns the prebuilt row for the index and ignores recycled views.
			if (convertView != itemViews[position]) {
			  convertView = itemViews[position];
			}

			return convertView;
		}
	}
	
	/**
	 * Replaces the list with 50 entries with ids 1000 to 1049. Entry i gets the title and details
	 * prefixes followed by i, so entry 7 has id 1007.
	 */
	public void setVideoInfo() {
		mlistInfo.clear();
		for (int i = 0; i < 50; i++) {
			VideoInfo info = new VideoInfo();
			info.setId(1000 + i);
			info.setVideoTitle("视频" + i);
			info.setVideoDetails("详细信息" + i);
			info.setAvatar(R.drawable.def_food_img);
			mlistInfo.add(info);
		}
	}
	
	
}
