/*
 * A ViewPager adapter that builds one center-cropped ImageView per URL, starts a Picasso load into
 * it, and removes that view when the pager discards the page.
 */
package com.qualator.megna;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of the agent's media images, each loaded from its URL with Picasso.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    private final Context context;
    /**
     * Held by reference; after it changes, notifyDataSetChanged keeps getCount and the pages in
     * step.
     */
    private final List<String> urls;

    public SlidingImage_Adapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(urls.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity comparison matches a page to
        // its view.
        return view == object;
    }
}
