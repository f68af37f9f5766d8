/*
 * Sets or clears single flag bits in a frame's mask byte, with one encoder per flag. Each encoder
 * goes through one helper that ORs the bit in or ANDs it out, leaving the other bits as they were.
 */
package com.cyremex.education.util;

/**
 * 数据帧掩码: each flag of a frame is one bit of its mask byte.
 */
public class ImPacket {
    /** 加密 */
    public static final byte MASK_ENCRYPT = 0b00000010;
    /** 压缩 */
    public static final byte MASK_COMPRESS = 0b00000100;
    /** 同步序列号 */
    public static final byte MASK_HAS_SYNSEQ = 0b00001000;
    /** 包体长度占4字节(否则2字节) */
    public static final byte MASK_4BYTE_LENGTH = 0b00010000;

    public static byte encodeEncrypt(byte mask, boolean isEncrypt) {
        return flag(mask, MASK_ENCRYPT, isEncrypt);
    }

    public static byte encodeCompress(byte mask, boolean isCompress) {
        return flag(mask, MASK_COMPRESS, isCompress);
    }

    public static byte encodeHasSynSeq(byte mask, boolean hasSynSeq) {
        return flag(mask, MASK_HAS_SYNSEQ, hasSynSeq);
    }

    public static byte encode4ByteLength(byte mask, boolean is4ByteLength) {
        return flag(mask, MASK_4BYTE_LENGTH, is4ByteLength);
    }

    private static byte flag(byte mask, byte bit, boolean on) {
        // For example, mask 0b00000110 with compress off gives 0b00000110 & ~0b00000100 =
        // 0b00000010. The cast is needed because Java widens bytes to int.
        return (byte) (on ? mask | bit : mask & ~bit);
    }
}
