/*
 * Opens the video dialog when loadVideos finds videos and otherwise shows a notice asking staff to
 * upload them. Before showing the dialog it calls setNeedReflash(false); CarouselThread counts
 * ticks only while getNeedReflash returns true.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.video.VideoDialog;

public final class VideoClickListener extends OnClickListenerEx
{

    final MainActivity activity;
    
    public VideoClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }
    @Override
    public final void onClickEx(View view) {
        VideoDialog dialog = new VideoDialog(activity);
        if(!dialog.loadVideos()){
            activity.showMessageDlg("无视频文件，请服务员上传视频信息！谢谢");
        }else{
            activity.setNeedReflash(false);
            dialog.show();
        }
    }
}
