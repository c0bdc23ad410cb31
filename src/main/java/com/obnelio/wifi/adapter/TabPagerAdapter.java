/*
 * Builds ViewPager pages from an array of fragment classes, creating each fragment by reflection
 * when FragmentPagerAdapter asks for a position.
 */
package com.obnelio.wifi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per fragment class; each page is a new instance of its class, titled by the same index.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Class[] fragmentClasses;

    private String[] titles;

    public TabPagerAdapter(FragmentManager fm, Class[] fragmentClasses) {
        super(fm);
        this.fragmentClasses = fragmentClasses;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Each class needs a public no-argument constructor; any reflection failure becomes an
            // IllegalStateException naming the position.
            return (Fragment) fragmentClasses[position].newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create page " + position, e);
        }
    }

    @Override
    public int getCount() {
        return fragmentClasses.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // setTitles must have been given at least getCount entries first, or this throws.
        return titles[position];
    }
}
