/*
 * Orders advertisement paths ascending by the number AdPagerAdapter.getAdPosition reads from each
 * file name, e.g. ad_2 before ad_10.
 */
package com.bralarel.selforder.activity;

import java.util.Comparator;

final class AdPathComparator
        implements Comparator
{
    final AdPagerAdapter adapter;

    AdPathComparator(AdPagerAdapter adPagerAdapter)
    {
        adapter = adPagerAdapter;
    }

    @Override
    public final int compare(Object lhs, Object rhs)
    {
        int lPos = AdPagerAdapter.getAdPosition((String)lhs);
        int rPos = AdPagerAdapter.getAdPosition((String)rhs);
        return lPos - rPos;
    }
}
