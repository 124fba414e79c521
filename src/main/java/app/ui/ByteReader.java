/*
 * Decodes little-endian integers from byte arrays, in the same layout ByteWriter writes, and
 * formats numbers with leading zeros for display.
 */
package app.ui;

class ByteReader {

    public static int readInt(byte[] data, int offset) {
        // Each byte is masked to 0..255 before shifting so that sign extension does not spill into
        // the higher bytes. Bytes 1, 2, 0, 0 give 513.
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16)
                | ((data[offset + 3] & 0xff) << 24);
    }

    public static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    public static int readByte(byte[] data, int offset) {
        return (data[offset] & 0xff);
    }
 
    public static String padNumber(int nValue, int nPadLen) {
        String padded = "";

        // Adds one zero for every power of ten from 1 to 10^(nPadLen-1) that exceeds |nValue|,
        // then appends the digits. For example, 7 with length 3 gives "007", and -42 with length 3
        // gives "-042".
        String ret = Integer.toString(Math.abs(nValue));

        if (nPadLen <= 1) {
            if (nValue < 0) {
                ret = "-" + ret;
            }
            return ret;
        }

        // Every power, including 1, exceeds 0, so zeros alone fill the width. For example, 0 with
        // length 3 gives "000".
        if (nValue == 0) {
            ret = "";
        }

        int nPow = 1;
        int nCount = 0;

        for (int i = 0; i < nPadLen; ++i) {
            if (nPow > Math.abs(nValue)) {
                nCount += 1;
            }
            nPow *= 10;
        }

        for (int j = 0; j < nCount; ++j) {
            padded += "0";
        }

        padded += ret;

        if (nValue < 0) {
            padded = "-" + padded;
        }

        return padded;
    }
}
