/*
 * Checks that ContentFormatOverrideFlags.fromInternal sets exactly the flags whose bits are
 * stored, and that ContentLayoutFlags.fromInternal maps 1 to FLOW.
 */
package de.torrino.ac.db.table;

import de.torrino.util.EnumBitMask;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TableCellStyleTest {
  @Test
  void overrideFlagsFollowTheStoredBits() {
    // 0x40 text style, 0x80 text height, 0x200 background color
    final EnumBitMask<ContentFormatOverrideFlags> flags = ContentFormatOverrideFlags.fromInternal(0x40 | 0x200);
    assertTrue(flags.isSet(ContentFormatOverrideFlags.OverrideTextStyle));
    assertTrue(flags.isSet(ContentFormatOverrideFlags.OverrideBackgroundColor));
    // 0x80 is not part of 0x40 | 0x200, so the text height override stays clear.
    assertFalse(flags.isSet(ContentFormatOverrideFlags.OverrideTextHeight));
    assertFalse(flags.isSet(ContentFormatOverrideFlags.OverrideDataType));
    assertEquals(ContentLayoutFlags.fromInternal(1), ContentLayoutFlags.FLOW);
  }
}
