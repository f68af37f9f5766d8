// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: one message to send; parse() gives the bytes written to the socket.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    byte[] parse();
}
