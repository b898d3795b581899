/*
 * Pages through a fixed list of image views in a ViewPager, attaching a page's view when the page
 * is created and detaching it when the page is destroyed, so each page's key object is the view
 * itself.
 */
package com.hf.pay.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private List<ImageView> images;

	public BannerPagerAdapter(List<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return this.images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Comparing identity works because instantiateItem returns the view as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(this.images.get(position));
		return this.images.get(position);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(this.images.get(position));
	}

}
