// Stand-in for NodeMediaClient (cn.nodemedia), the live stream player, which no registry serves: the player.
// It keeps the URL and settings and the playing state, and decodes nothing; its view shows the URL it plays.
package cn.nodemedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Events go to the delegate on the main thread, posted, so a delegate set right after start()
 * still gets them: EVENT_START when started (msg: the URL), EVENT_STOP when stopped. It never
 * reports a lost stream, since it receives none.
 */
public class NodePlayer {

    public static final int EVENT_START = 1000;
    public static final int EVENT_STOP = 1004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String inputUrl;
    private String rtspTransport;
    private int connectWaitTimeout;
    private boolean videoEnable;
    private NodePlayerView playerView;
    private NodePlayerDelegate delegate;
    private boolean playing;
    private boolean released;

    public NodePlayer(Context context) {
    }

    /** "tcp" or "udp". */
    public void setRtspTransport(String transport) {
        this.rtspTransport = transport;
    }

    public void setPlayerView(NodePlayerView view) {
        this.playerView = view;
    }

    public void setInputUrl(String url) {
        this.inputUrl = url;
    }

    /** Milliseconds to wait for the connection. */
    public void setConnectWaitTimeout(int timeout) {
        this.connectWaitTimeout = timeout;
    }

    public void setVideoEnable(boolean enable) {
        this.videoEnable = enable;
    }

    public void setNodePlayerDelegate(NodePlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void start() {
        if (released || playing) {
            return;
        }
        playing = true;
        if (playerView != null) {
            playerView.showStream(inputUrl);
        }
        report(EVENT_START, inputUrl);
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        if (playerView != null) {
            playerView.showStream(null);
        }
        report(EVENT_STOP, inputUrl);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops if playing; the player cannot be started again. */
    public void release() {
        stop();
        released = true;
        playerView = null;
    }

    private void report(final int event, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NodePlayerDelegate current = delegate;
                if (current != null) {
                    current.onEventCallback(NodePlayer.this, event, msg);
                }
            }
        });
    }
}
