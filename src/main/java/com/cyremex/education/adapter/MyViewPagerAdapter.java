/*
 * Pages through a list of image URLs in a ViewPager. Each page is a zoomable PhotoView that Glide
 * fills. A List constructor copies the URLs into the same array the String[] constructor stores.
 * Each page view is created on demand and removed from the container when the pager drops it.
 * ImageLoader logs the load outcome and still leaves Glide to display the image or its failure
 * state.
 */
package com.cyremex.education.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.photoview.PhotoView;
import com.cyremex.education.util.Log;

import java.util.List;

/**
 * 使用PhotoView加载多点触摸支持放大重置的ImageView
 * 适用于需要缩放，放大，重置缩放的imageview
 */
public class MyViewPagerAdapter extends PagerAdapter {


    private Context context;

    /**
     * Page count and page order follow this array.
     */
    private String[] imgList;

    public MyViewPagerAdapter(Context context, String[] imgList) {
        this.imgList = imgList;
        this.context = context;
    }

    public MyViewPagerAdapter(Context context, List<String> imgList) {
        // The list is copied element by element, so later changes to the caller's list do not
        // affect the pager.
        this.imgList = new String[imgList.size()];
        for (int i = 0; i < imgList.size(); i++) {
            this.imgList[i] = imgList.get(i);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return imgList.length;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new PhotoView is built for each page instantiation; pages are not recycled.
        PhotoView photoView = new PhotoView(context);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.display(context, photoView, imgList[position]);
        // The view must be added to the container before it is returned, since isViewFromObject
        // matches pages by identity with this object.
        container.addView(photoView);
        return photoView;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    public static class ImageLoader {

        public static void display(Context context, ImageView imageView, String url) {
            // Loads the URL as a Drawable into the given view with a listener that only logs.
            Glide.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d("Wain", "加载失败 errorMsg:" + (e != null ? e.getMessage() : "null"));
                            // Returning false leaves the failure handling to Glide's normal path.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            //  记录drawable的具体类型
                            Log.d("Wain", "成功  Drawable Name:" + drawable.getClass().getCanonicalName());
                            // Returning false lets Glide set the drawable on the target as usual.
                            return false;
                        }
                    }).into(imageView);
        }


    }
}
