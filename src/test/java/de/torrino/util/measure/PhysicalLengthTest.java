/*
 * Checks lengths across units: one inch divided by one millimetre is 25.4, three inches are 76.2
 * mm, and 50.8 mm print as "2.0 in".
 */
package de.torrino.util.measure;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhysicalLengthTest {
  @Test
  void ratioAndScalingWorkAcrossUnits() {
    assertEquals(25.4, PhysicalLength.inches(1).dividedBy(PhysicalLength.mm(1)), 1e-9);
    assertEquals(76.2, PhysicalLength.inches(1).times(3).getLength(LengthUnit.MILLIMETER), 1e-9);
    assertEquals("2.0 in", PhysicalLength.mm(50.8).toString(LengthUnit.INCH));
  }
}
