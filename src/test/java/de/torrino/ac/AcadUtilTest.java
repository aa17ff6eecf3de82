/*
 * Checks that an afternoon date converted to 16 bytes holds hour 15 at index 8 and converts back
 * to the same date.
 */
package de.torrino.ac;

import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcadUtilTest {

  @Test
  void afternoonTimeSurvivesSixteenByteRoundTrip() {
    final Date date = new GregorianCalendar(2024, 4, 17, 15, 30, 0).getTime();
    final byte[] data = AcadUtil.to16Bytes(date);
    assertEquals(15, data[8]);
    assertEquals(date, AcadUtil.toDate(data));
  }
}
