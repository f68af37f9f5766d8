package com.cyremex.education.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes all the room its parent gives it instead of keeping the video's
 * aspect ratio.
 */
public class VideViewfullScreen extends VideoView {

    public VideViewfullScreen(Context context) {
        super(context);
    }

    public VideViewfullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideViewfullScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
