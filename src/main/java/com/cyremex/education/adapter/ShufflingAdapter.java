/*
 * Feeds a ViewPager carousel of remote images from a list of image names supplied through setData.
 * Once data exists, getCount reports a near-endless page count. instantiateItem maps each page
 * position back onto the list with a modulo, builds a stretched ImageView, and loads its picture
 * through Glide from the server's downloadImage path. Callers that need the true number of images
 * use getDataRealSize.
 */
package com.cyremex.education.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import com.cyremex.education.manage.DataKeeper;

public class ShufflingAdapter extends PagerAdapter {
    private static final String TAG = "ShufflingAdapter";
    /**
     * Null until setData runs; getCount then returns 0, so the pager never calls instantiateItem
     * without a list.
     */
    private List<String> mList;


    @Override
    public int getCount() {
        // A huge count lets the pager loop endlessly over the images
        if (mList != null && !mList.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo folds the huge position back into range, e.g. position 7 with 3 images shows
        // the image at index 1.
        int realPosition = position % mList.size();

        Log.d(TAG, "instantiateItem " + position);
        final ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The URL is the server address, then "/downloadImage/", then the image name taken from
        // the list.
        final String formatUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", mList.get(realPosition));

        Glide.with(container.getContext())
                .asBitmap()
                .load(formatUrl)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }
                });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem " + position);
        container.removeView((View) object);
    }

    public void setData(List<String> data) {
        // Copies the names into a fresh list, so later changes to the caller's list do not reach
        // the pager until setData is called again.
        mList = new ArrayList<>();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public int getDataRealSize() {
        return mList == null ? 0 : mList.size();
    }
}
