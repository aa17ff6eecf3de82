/*
 * Checks that SteppedRange replaces an infinite bound by the finite one moved one step: max 5 with
 * step 2 gives min 3, and min 1 with step 2 gives max 3.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SteppedRangeTest {

    @Test
    void aMissingBoundLiesOneStepFromTheGivenOne() {
        final SteppedRange noMin = new SteppedRange(Double.NEGATIVE_INFINITY, 5, 2);
        assertEquals(3, noMin.getMin());
        assertEquals(5, noMin.getMax());
        final SteppedRange noMax = new SteppedRange(1, Double.POSITIVE_INFINITY, 2);
        assertEquals(1, noMax.getMin());
        assertEquals(3, noMax.getMax());
    }
}
