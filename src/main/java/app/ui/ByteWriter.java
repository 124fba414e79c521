/*
 * Writes integers into byte arrays, the inverse of ByteReader's reads. Bits beyond the width being
 * written are dropped.
 */
package app.ui;

/*
 * 将整数按低字节在前的顺序写入byte数组。
 */

class ByteWriter {

    /**
     * Needs four bytes starting at offset. Writing 513 stores 1, 2, 0, 0.
     */
    public static void writeInt(byte[] data, int offset, int value) {
        data[offset + 0] = (byte)((value >> 0) & 0xff);
        data[offset + 1] = (byte)((value >> 8) & 0xff);
        data[offset + 2] = (byte)((value >> 16) & 0xff);
        data[offset + 3] = (byte)((value >> 24) & 0xff);
    }

    public static void writeShort(byte[] data, int offset, int value) {
        data[offset + 0] = (byte)((value >> 0) & 0xff);
        data[offset + 1] = (byte)((value >> 8) & 0xff);
    }

    public static void writeByte(byte[] data, int offset, int value) {
        data[offset] = (byte)((value >> 0) & 0xff);
    }
}
