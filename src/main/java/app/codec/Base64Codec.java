/*
 * Converts bytes to Base64 text and back through two lookup tables built once in the static
 * initializer. encode packs each 3 input bytes into 4 alphabet characters, pads a 1- or 2-byte
 * remainder with '=', and sizes its output up front so a separator fits after every 76 characters
 * and after a shorter last line. decode drops every byte that is neither in the alphabet nor '=',
 * so separators are ignored, then turns each complete 4-character group back into up to 3 bytes.
 */
package app.codec;

/**
 * Base64 编解码，编码结果每 76 个字符插入一次换行。
 */
public final class Base64Codec {

    /**
     * encode adds one copy of this after each started 76-character line, and adds no lines at all
     * when it is empty.
     */
    static final byte[] lineSeparator = "\r\n".getBytes();
    /**
     * Indexed by unsigned byte value; -1 marks bytes outside the alphabet, which decode discards.
     */
    private static byte[] decodeTable = new byte[0x100];
    private static byte[] encodeTable = new byte[64];

    static {
        for (int i = 0; i < 0x100; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (byte) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (byte) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static byte[] encode(byte[] data) {
        final int bitsTotal = data.length * 8;
        // Remainder is 0, 8 or 16 bits, meaning 0, 1 or 2 bytes left after the whole 3-byte
        // groups; it selects the padding branch below.
        final int padLength = bitsTotal % 24;
        final int bufferLen = (padLength != 0) ? ((bitsTotal / 24) + 1) * 4 : (bitsTotal / 24) * 4;
        // Example: 57 bytes give 76 characters, 1 line and a 78-byte array; 3 bytes give 4
        // characters plus a trailing separator, 6 bytes.
        final int lineTotal = (lineSeparator.length == 0) ? 0 : (int) Math.ceil(bufferLen / 76.0f);
        final byte[] buffer = new byte[bufferLen + lineSeparator.length * lineTotal];
        final int groupCount = data.length / 3;
        int lineIndex = 0;
        int nextBreak = 76;
        int pos = 0, i = 0;
        for (; i < groupCount; i++) {
            byte b0 = data[i * 3];
            byte b1 = data[i * 3 + 1];
            byte b2 = data[i * 3 + 2];
            byte l0 = (byte) (b1 & 0x0f);
            byte l1 = (byte) (b0 & 0x03);
            // Shifting a negative byte sign-extends, and the XOR clears the copied sign bits: for
            // 0xFF, -1 >> 2 stays -1 and ^ 0xc0 leaves 63 in the low byte.
            byte i0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
            byte i1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0);
            byte i2 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 6) : (byte) ((b2 >> 6) ^ 0xfc);
            buffer[pos] = encodeTable[i0];
            buffer[pos + 1] = encodeTable[i1 | (l1 << 4)];
            buffer[pos + 2] = encodeTable[i2 | (l0 << 2)];
            buffer[pos + 3] = encodeTable[b2 & 0x3f];
            pos += 4;
            if (pos == nextBreak) {
                System.arraycopy(lineSeparator, 0, buffer, pos, lineSeparator.length);
                // The next break sits 76 characters past the separator just written: after the
                // first at 76 it becomes 2 * 76 + 2 = 154.
                nextBreak = (++lineIndex + 1) * 76 + lineSeparator.length * lineIndex;
                pos += lineSeparator.length;
            }
        }
        if (padLength == 8) {
            byte b0 = data[i * 3];
            byte l1 = (byte) (b0 & 0x03);
            byte i0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
            buffer[pos] = encodeTable[i0];
            buffer[pos + 1] = encodeTable[l1 << 4];
            buffer[pos + 2] = 0x3d;
            buffer[pos + 3] = 0x3d;
        } else if (padLength == 16) {
            byte b0 = data[i * 3];
            byte b1 = data[i * 3 + 1];
            byte l0 = (byte) (b1 & 0x0f);
            byte l1 = (byte) (b0 & 0x03);
            byte i0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
            byte i1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0);
            buffer[pos] = encodeTable[i0];
            buffer[pos + 1] = encodeTable[i1 | (l1 << 4)];
            buffer[pos + 2] = encodeTable[l0 << 2];
            buffer[pos + 3] = 0x3d;
        }
        // True when the final line ended short or padding followed a break; then the last
        // separator goes in the array's final bytes.
        if (lineIndex < lineTotal) {
            System.arraycopy(lineSeparator, 0,
                        buffer, buffer.length - lineSeparator.length, lineSeparator.length);
        }
        return buffer;
    }

    public static byte[] decode(byte[] encoded) {
        byte[] buffer0 = new byte[encoded.length];
        int lengthFix = 0;
        for (int i = 0; i < encoded.length; i++) {
            if (encoded[i] != 0x3d && decodeTable[encoded[i] & 0xff] == -1) {
                continue;
            }
            buffer0[lengthFix] = encoded[i];
            lengthFix += 1;
        }
        byte[] buffer1 = new byte[lengthFix];
        System.arraycopy(buffer0, 0, buffer1, 0, lengthFix);
        if (buffer1.length == 0) {
            return new byte[0];
        }
        // A trailing partial group of fewer than 4 characters is ignored.
        final int groupCount = buffer1.length / 4;
        // 从末尾跳过填充字符 '='，全部为填充时返回空数组
        boolean hasData = false;
        for (int i = groupCount * 4; i > 0; i--) {
            if (buffer1[i - 1] != 0x3d) {
                // Output length is the characters up to the last non-'=' minus one per group:
                // 'QUI=' gives 3 - 1 = 2, and eight unpadded characters give 8 - 2 = 6.
                lengthFix = i - groupCount;
                hasData = true;
                break;
            }
        }
        if (!hasData) {
            return new byte[0];
        }
        byte[] buffer2 = new byte[lengthFix];
        for (int i = 0, j = 0; i < groupCount; i++) {
            int pos = i * 4;
            byte b2 = buffer1[pos + 2];
            byte b3 = buffer1[pos + 3];
            // Indexing with a signed byte works here because filtering left only ASCII alphabet
            // characters and '='.
            byte i0 = decodeTable[buffer1[pos]];
            byte i1 = decodeTable[buffer1[pos + 1]];
            // '=' in the third position yields one byte; '=' only in the fourth yields two.
            if (b2 == 0x3d || b3 == 0x3d) {
                if (b2 == 0x3d) {
                    buffer2[j] = (byte) ((i1 >> 4) | (i0 << 2));
                } else if (b3 == 0x3d) {
                    byte i2 = decodeTable[b2];
                    buffer2[j] = (byte) ((i0 << 2) | (i1 >> 4));
                    buffer2[j + 1] = (byte) (((i1 & 0xf) << 4) | ((i2 >> 2) & 0xf));
                }
            } else {
                byte i2 = decodeTable[b2];
                byte i3 = decodeTable[b3];
                buffer2[j] = (byte) ((i0 << 2) | (i1 >> 4));
                buffer2[j + 1] = (byte) (((i1 & 0xf) << 4) | ((i2 >> 2) & 0xf));
                buffer2[j + 2] = (byte) ((i2 << 6) | i3);
            }
            j += 3;
        }
        return buffer2;
    }
}
