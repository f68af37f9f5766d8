// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: the reconnection policy that never reconnects. The stand-in connection never
// reconnects on its own, so this only marks the choice.
package com.xuhao.didi.socket.client.sdk.client.connection;

public class NoneReconnect {
}
