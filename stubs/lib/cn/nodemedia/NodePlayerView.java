// Stand-in for NodeMediaClient (cn.nodemedia), the live stream player, which no registry serves: the view the
// player renders into. The stand-in renders nothing, so it stays a black frame.
package cn.nodemedia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NodePlayerView extends FrameLayout {

    public NodePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public NodePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public NodePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }
}
