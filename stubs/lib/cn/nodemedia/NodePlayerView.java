// Stand-in for NodeMediaClient (cn.nodemedia), the live stream player, which no registry serves: the view the
// player renders into. The stand-in decodes no pictures: it stays a black frame that shows the URL it plays.
package cn.nodemedia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NodePlayerView extends FrameLayout {

    private TextView stream;

    public NodePlayerView(Context context) {
        super(context);
        init(context);
    }

    public NodePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NodePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        stream = new TextView(context);
        stream.setTextColor(Color.WHITE);
        addView(stream);
    }

    /** What plays, in place of its pictures: the stream's URL, or nothing (null). */
    void showStream(String url) {
        stream.setText(url == null ? "" : url);
    }
}
