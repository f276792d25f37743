/*
 * Pager adapter that serves pre-built fragments and their tab titles by index from the two lists
 * it is given. Both lists are kept as passed in, must share the same order, and the title list
 * needs at least as many entries as the fragment list.
 */
package com.neusoft.snap.conference.conflist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ConferencePagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    private List<Fragment> fragments;

    public ConferencePagerAdapter(List<Fragment> fragmentList, List<String> titleList, FragmentManager fm) {
        super(fm);
        this.titles = titleList;
        this.fragments = fragmentList;
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
