/*
 * Moves the advertisement pager one page forward and wraps from the last page back to the first.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

final class AdvanceCarouselTask
        extends AsyncTask
{
    final CarouselThread carouselThread;
    int page = 0;

    AdvanceCarouselTask(CarouselThread carouselThread)
    {
        this.carouselThread = carouselThread;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        page = carouselThread.activity.adPager.getCurrentItem();
        page++;
        // With 3 pages, current item 2 becomes 3, which is not below the count, so page wraps to
        // 0.
        if (page >= carouselThread.activity.adPager.getAdapter().getCount())
        {
            page = 0;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        carouselThread.activity.adPager.setCurrentItem(page);
    }
}
