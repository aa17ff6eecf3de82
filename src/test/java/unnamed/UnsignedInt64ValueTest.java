/*
 * Checks that valueString of an UnsignedInt64Value holding 42 gives its plain decimal digits.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnsignedInt64ValueTest {

    @Test
    void smallValueGivesItsDigits() {
        assertEquals("42", new UnsignedInt64Value((short) 160, 42L).valueString());
    }
}
