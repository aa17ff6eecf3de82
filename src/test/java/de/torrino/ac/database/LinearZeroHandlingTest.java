package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The zero suppression codes of dimension styles (DIMZIN and its kin): feet and inches in the two
 * low bits, the leading (4) and trailing (8) zero flags above them.
 */
class LinearZeroHandlingTest {

    @Test
    void everyCodeIsReadAndWrittenBackUnchanged() {
        // The four flag bits give exactly the codes 0 to 15, and each must survive decoding and
        // encoding.
        for (int code = 0; code < 16; code++) {
            assertEquals(code, LinearZeroHandling.fromCode(code).encode(), "code " + code);
        }
        // Code 16 lies above the four bits and has no value.
        assertNull(LinearZeroHandling.fromCode(16));
    }
}
