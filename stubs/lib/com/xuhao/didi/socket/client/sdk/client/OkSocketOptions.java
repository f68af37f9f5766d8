// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: the connection's options: how incoming bytes are framed, the reconnection policy
// and the thread the callbacks run on.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

import java.nio.ByteOrder;

public class OkSocketOptions {

    /** Runs each callback where the app wants it, e.g. posts it to the main thread. */
    public abstract static class ThreadModeToken {
        public abstract void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable);
    }

    private final IReaderProtocol readerProtocol;
    private final NoneReconnect reconnectionManager;
    private final ThreadModeToken callbackThreadModeToken;

    private OkSocketOptions(Builder builder) {
        this.readerProtocol = builder.readerProtocol;
        this.reconnectionManager = builder.reconnectionManager;
        this.callbackThreadModeToken = builder.callbackThreadModeToken;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    /** The byte order handed to IReaderProtocol.getBodyLength. */
    public ByteOrder getReadByteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }

    /** Null when no token was set: callbacks then run on the socket's own threads. */
    public ThreadModeToken getCallbackThreadModeToken() {
        return callbackThreadModeToken;
    }

    public static class Builder {
        private IReaderProtocol readerProtocol;
        private NoneReconnect reconnectionManager;
        private ThreadModeToken callbackThreadModeToken;

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            this.readerProtocol = readerProtocol;
            return this;
        }

        public Builder setReconnectionManager(NoneReconnect reconnectionManager) {
            this.reconnectionManager = reconnectionManager;
            return this;
        }

        public Builder setCallbackThreadModeToken(ThreadModeToken callbackThreadModeToken) {
            this.callbackThreadModeToken = callbackThreadModeToken;
            return this;
        }

        public OkSocketOptions build() {
            if (readerProtocol == null) {
                throw new IllegalArgumentException("setReaderProtocol is required");
            }
            return new OkSocketOptions(this);
        }
    }
}
