// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: one TCP connection: listeners, connect/disconnect and sending.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

public interface IConnectionManager {
    /** Sets the options; call before connect(). */
    IConnectionManager option(OkSocketOptions options);

    void registerReceiver(ISocketActionListener listener);

    void unRegisterReceiver(ISocketActionListener listener);

    /** Connects in the background; the outcome arrives as onSocketConnectionSuccess/Failed. */
    void connect();

    /** Writes what was already queued, then closes. Does nothing when not connected. */
    void disconnect();

    boolean isConnect();

    /** Queues the message for writing; dropped when not connected. */
    void send(ISendable sendable);
}
