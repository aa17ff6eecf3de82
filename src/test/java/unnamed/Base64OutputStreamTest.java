/*
 * Checks that a flush in the middle of a three-byte group writes no padding: writing "ab",
 * flushing and then writing "c" must still give the one whole group "YWJj".
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64OutputStreamTest {

    @Test
    void flushInTheMiddleOfAGroupKeepsTheEncodingWhole() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // option 1: encode
        try (Base64OutputStream out = new Base64OutputStream(bytes, 1)) {
            out.write("ab".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            out.write('c');
        }
        assertEquals("YWJj", bytes.toString(StandardCharsets.US_ASCII.name()));
    }
}
