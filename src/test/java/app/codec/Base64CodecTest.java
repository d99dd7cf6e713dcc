/*
 * Checks Base64Codec against java.util.Base64. Encoding must match the MIME encoder's 76-character
 * lines with a trailing CRLF. Decoding must accept MIME text, unbroken text and text with spaces
 * and tabs, and must skip bytes of 0x80 and above.
 */
package app.codec;

import static org.junit.Assert.*;

import java.util.Base64;
import java.util.Random;

import org.junit.Test;

/** The device report travels as Base64 with a line break after every 76 characters. */
public class Base64CodecTest {
    @Test
    public void encodesInLinesAndDecodesBack() {
        // A fixed seed makes the random inputs the same on every run.
        Random random = new Random(7);
        for (int n = 0; n <= 200; n++) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            String mime = Base64.getMimeEncoder().encodeToString(data);
            byte[] encoded = Base64Codec.encode(data);
            // Empty input must encode to nothing at all, with no trailing CRLF.
            assertEquals(n == 0 ? "" : mime + "\r\n", new String(encoded));
            assertArrayEquals(data, Base64Codec.decode(encoded));
            assertArrayEquals(data, Base64Codec.decode(Base64.getEncoder().encode(data)));
            // A leading space and LF-plus-tab line breaks must be skipped like CRLF.
            assertArrayEquals(data, Base64Codec.decode((" " + mime.replace("\r\n", "\n\t")).getBytes()));
        }
    }

    @Test
    public void decodeDropsBytesAtOrAbove0x80() {
        // Once the high bytes are dropped, "QUJD" remains, which is the Base64 form of "ABC".
        byte[] encoded = { 'Q', (byte) 0xC3, 'U', (byte) 0xFF, 'J', 'D', (byte) 0x80 };
        assertArrayEquals("ABC".getBytes(), Base64Codec.decode(encoded));
    }
}
