/*
 * Background loop that ticks about once a second for as long as the activity reports it is
 * running. Ticks are counted only while getNeedReflash is true. Every tenth counted tick starts a
 * data sync and a VersionCheckTask. The ad pager advances each time the slide counter reaches
 * getTimerForAdImg, and that counter then starts again from zero.
 */
package com.bralarel.selforder.activity;

import com.bralarel.lib.spring.SpringEx;

final class CarouselThread
        extends Thread
{
    final MainActivity activity;
    int slideCount = 0;
    int refreshCount = 0;

    CarouselThread(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final void run()
    {
        while (activity.getIsRunning())
        {
            SpringEx.sleepEx(1000L);
            if (activity.getNeedReflash())
            {
                refreshCount++;
                if (refreshCount == 10)
                {
                    refreshCount = 0;
                    activity.startDataSync();
                    (new VersionCheckTask(activity)).execute(new String[]{""});
                }
                if (++slideCount == activity.getTimerForAdImg())
                {
                    slideCount = 0;
                    (new AdvanceCarouselTask(this)).execute(new String[]{""});
                }
            }
        }
    }
}
