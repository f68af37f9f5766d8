// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: hands each event to the registered listeners, through the options' ThreadModeToken
// when one is set. The listeners are looked up when the event runs, so a listener removed
// before that gets nothing.
package com.xuhao.didi.socket.client.impl.client.action;

import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionDispatcher {

    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_COMPLETE = "action_read_complete";
    public static final String ACTION_WRITE_COMPLETE = "action_write_complete";
    public static final String ACTION_READ_THREAD_START = "action_read_thread_start";
    public static final String ACTION_READ_THREAD_SHUTDOWN = "action_read_thread_shutdown";

    /** One event for all listeners; what ThreadModeToken.handleCallbackEvent receives. */
    public abstract static class ActionRunnable implements Runnable {
    }

    /** Calls one listener's method for an event. */
    public interface Event {
        void deliver(ISocketActionListener listener);
    }

    private final List<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile OkSocketOptions options;

    public void setOptions(OkSocketOptions options) {
        this.options = options;
    }

    public void register(ISocketActionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ISocketActionListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(final Event event) {
        ActionRunnable runnable = new ActionRunnable() {
            @Override
            public void run() {
                for (ISocketActionListener listener : listeners) {
                    event.deliver(listener);
                }
            }
        };
        OkSocketOptions current = options;
        OkSocketOptions.ThreadModeToken token = current == null ? null : current.getCallbackThreadModeToken();
        if (token != null) {
            token.handleCallbackEvent(runnable);
        } else {
            runnable.run();
        }
    }
}
