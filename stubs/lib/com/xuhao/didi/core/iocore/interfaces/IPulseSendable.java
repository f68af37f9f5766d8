// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: a heartbeat message; after writing one the listeners get onPulseSend instead of
// onSocketWriteResponse.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
