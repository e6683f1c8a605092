/*
 * Backs a ViewPager with one ImageView per drawable id. instantiateItem builds the view for a
 * position and adds it to the container, destroyItem removes that same object, and
 * isViewFromObject matches the two because the key returned for each page is the view itself.
 */
package com.dravilix.phonenamelockscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one page a drawable id: the template pictures that MainActivity hands in.
 */
public class PagerAdapterView extends PagerAdapter {

	private Context context;

	private int[] images;

	public PagerAdapterView(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		// The page count is the array length, so an empty array gives no pages.
		return images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(images[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
