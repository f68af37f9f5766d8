// Stand-in for OkSocket (com.tonystark.android:socket, package com.xuhao.didi), which no registry
// serves: the framing of incoming bytes: a fixed-length header, then a body whose length the
// header gives.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
