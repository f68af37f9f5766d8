// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: the TCP connection behind IConnectionManager.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * connect() opens a socket on its own thread. Once connected a reader thread reads frames (a
 * header of getHeaderLength() bytes, then getBodyLength(header, order) body bytes) and a writer
 * thread writes queued messages in order. The connection ends on disconnect() (after the queued
 * messages are written), on a read or write error, or when the peer closes; then the listeners get
 * onSocketIOThreadShutdown and onSocketDisconnection. connect() may be called again afterwards.
 */
public class ConnectionManagerImpl implements IConnectionManager {

    /**
     * The connect timeout is fixed at three seconds in this stub, whereas OkSocket reads it from
     * the options' connect timeout setting.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    /** A larger announced body is taken as a broken stream. */
    private static final int MAX_BODY_BYTES = 5 * 1024 * 1024;

    private final ConnectionInfo info;
    private final ActionDispatcher dispatcher = new ActionDispatcher();
    private OkSocketOptions options;
    private Session session;

    public ConnectionManagerImpl(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public IConnectionManager option(OkSocketOptions options) {
        this.options = options;
        dispatcher.setOptions(options);
        return this;
    }

    @Override
    public void registerReceiver(ISocketActionListener listener) {
        dispatcher.register(listener);
    }

    @Override
    public void unRegisterReceiver(ISocketActionListener listener) {
        dispatcher.unregister(listener);
    }

    @Override
    public synchronized void connect() {
        if (session != null && !session.finished) {
            return;
        }
        if (options == null) {
            throw new IllegalStateException("option(OkSocketOptions) must be called before connect()");
        }
        session = new Session(options);
        session.start();
    }

    @Override
    public synchronized void disconnect() {
        if (session != null) {
            session.requestClose();
        }
    }

    @Override
    public synchronized boolean isConnect() {
        return session != null && session.connected;
    }

    @Override
    public synchronized void send(ISendable sendable) {
        if (sendable != null && session != null && session.connected) {
            session.queue.offer(new Outgoing(sendable));
        }
    }

    @Override
    public String toString() {
        return "ConnectionManager[" + info + "]";
    }

    /** A queued message; the one with no sendable tells the writer to close. */
    private static final class Outgoing {
        final ISendable sendable;

        Outgoing(ISendable sendable) {
            this.sendable = sendable;
        }
    }

    /** One connection attempt and, if it succeeds, its reader and writer. */
    private final class Session {
        final BlockingQueue<Outgoing> queue = new LinkedBlockingQueue<>();
        final OkSocketOptions opts;
        final Socket socket = new Socket();
        volatile boolean connected;
        volatile boolean finished;
        private boolean closeRequested;
        private Thread writer;

        Session(OkSocketOptions opts) {
            this.opts = opts;
        }

        void start() {
            Thread connector = new Thread(this::runConnect, "OkSocket-connect-" + info);
            connector.setDaemon(true);
            connector.start();
        }

        private void runConnect() {
            try {
                socket.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
            } catch (final IOException e) {
                finished = true;
                closeQuietly();
                dispatcher.dispatch(l -> l.onSocketConnectionFailed(info, ActionDispatcher.ACTION_CONNECTION_FAILED, e));
                return;
            }
            synchronized (this) {
                if (closeRequested) {
                    // disconnect() came while connecting: end without reporting a connection.
                    finished = true;
                    closeQuietly();
                    return;
                }
                connected = true;
            }
            dispatcher.dispatch(l -> l.onSocketConnectionSuccess(info, ActionDispatcher.ACTION_CONNECTION_SUCCESS));
            dispatcher.dispatch(l -> l.onSocketIOThreadStart(ActionDispatcher.ACTION_READ_THREAD_START));
            writer = new Thread(this::runWriter, "OkSocket-writer-" + info);
            writer.setDaemon(true);
            writer.start();
            Thread reader = new Thread(this::runReader, "OkSocket-reader-" + info);
            reader.setDaemon(true);
            reader.start();
        }

        synchronized void requestClose() {
            if (closeRequested || finished) {
                return;
            }
            closeRequested = true;
            if (connected) {
                queue.offer(new Outgoing(null));
            }
        }

        private void runReader() {
            IReaderProtocol protocol = opts.getReaderProtocol();
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] header = new byte[protocol.getHeaderLength()];
                    in.readFully(header);
                    int bodyLength = protocol.getBodyLength(header, opts.getReadByteOrder());
                    if (bodyLength < 0 || bodyLength > MAX_BODY_BYTES) {
                        throw new IOException("invalid body length " + bodyLength);
                    }
                    byte[] body = new byte[bodyLength];
                    in.readFully(body);
                    final OriginalData data = new OriginalData(header, body);
                    dispatcher.dispatch(l -> l.onSocketReadResponse(info, ActionDispatcher.ACTION_READ_COMPLETE, data));
                }
            } catch (IOException e) {
                // readFully ends with EOFException when the peer closes.
                finish(e);
            }
        }

        private void runWriter() {
            try {
                OutputStream out = socket.getOutputStream();
                while (true) {
                    Outgoing next = queue.take();
                    if (next.sendable == null) {
                        finish(null);
                        return;
                    }
                    final ISendable sendable = next.sendable;
                    out.write(sendable.parse());
                    out.flush();
                    if (sendable instanceof IPulseSendable) {
                        dispatcher.dispatch(l -> l.onPulseSend(info, (IPulseSendable) sendable));
                    } else {
                        dispatcher.dispatch(l -> l.onSocketWriteResponse(info, ActionDispatcher.ACTION_WRITE_COMPLETE, sendable));
                    }
                }
            } catch (InterruptedException e) {
                // finish() already ran on the reader's side.
            } catch (IOException e) {
                finish(e);
            }
        }

        /** Ends the connection once; cause is null for a requested disconnect. */
        private void finish(final Exception cause) {
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
                connected = false;
            }
            closeQuietly();
            if (writer != null && writer != Thread.currentThread()) {
                writer.interrupt();
            }
            dispatcher.dispatch(l -> l.onSocketIOThreadShutdown(ActionDispatcher.ACTION_READ_THREAD_SHUTDOWN, cause));
            dispatcher.dispatch(l -> l.onSocketDisconnection(info, ActionDispatcher.ACTION_DISCONNECTION, cause));
        }

        private void closeQuietly() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
    }
}
