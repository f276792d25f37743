/*
 * Pages a fixed list of ready-made views in a ViewPager. Each page's key object is the view
 * itself, which is why isViewFromObject compares by identity.
 */
package com.neusoft.snap.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class PageViewAdapter extends PagerAdapter{

	List<View> views;
	
	
	public PageViewAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(views.get(position)); 
	}


	/**
	 * Adds the page view at child index 0 and returns it as the key.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(views.get(position),0);
        return views.get(position);
	}
}
