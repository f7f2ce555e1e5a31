package com.evdevan.makerspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of an order list screen, one fragment per tab. titles and fragments pair by position, and
 * the TabLayout set up with the pager takes its tab texts from getPageTitle.
 */
public class OrderFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> titles;
    private final ArrayList<Fragment> fragments;

    public OrderFragmentAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
