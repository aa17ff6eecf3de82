/*
 * Tests EnumBitMask over an enum whose constants map to bits 0, 3 and 15. Masks behave as values,
 * where set and clear return new masks and leave the original alone. Flag lists and masks convert
 * into each other, and 16-bit masks with equal bits are shared as one instance.
 */
package de.torrino.util;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class EnumBitMaskTest {
  /**
   * Each constant passes its calls to the SimpleBitFlag for its bit, so A, B and C are bits 0, 3
   * and 15.
   */
  enum Flag implements BitFlag {
    A(0), B(3), C(15);

    private final BitFlag flag;

    Flag(int bit) {
      flag = SimpleBitFlag.get(bit);
    }

    @Override
    public boolean isSetIn(BitMask mask) {
      return flag.isSetIn(mask);
    }

    @Override
    public BitMask setIn(BitMask mask) {
      return flag.setIn(mask);
    }

    @Override
    public BitMask clearIn(BitMask mask) {
      return flag.clearIn(mask);
    }
  }

  @Test
  void setAndClearLeaveOriginalUnchanged() {
    // NONE16 is cast to the enum type; set returns new masks, so none stays empty.
    final EnumBitMask<Flag> none = EnumBitMask.NONE16.cast(Flag.class);
    final EnumBitMask<Flag> ab = none.set(Flag.A).set(Flag.B);
    assertTrue(none.isEmpty());
    // Bits 0 and 3 give 1 + 8 = 0x9.
    assertEquals(0x9, ab.getBitMask().low32());
    final EnumBitMask<Flag> b = ab.clear(Flag.A);
    assertTrue(ab.isSet(Flag.A));
    assertFalse(b.isSet(Flag.A));
    assertTrue(b.isSet(Flag.B));
    // Every bit of b, here only B, is also set in ab.
    assertTrue(ab.isSetAll(b));
    assertFalse(b.isSetAny(EnumBitMask.toMask(Flag.C)));
    assertEquals(Arrays.asList(Flag.A, Flag.B), EnumBitMask.toFlags(ab, Flag.class));
  }

  @Test
  void flagListFormsAgreeWithMaskForms() {
    final EnumBitMask<Flag> all = EnumBitMask.combine(Arrays.asList(Flag.A, Flag.B, Flag.C));
    final EnumBitMask<Flag> c = all.clearAll(Flag.A, Flag.B);
    assertEquals(EnumBitMask.toMask(Flag.C), c);
    assertTrue(all.isSetAll(Flag.A, Flag.C));
    assertFalse(c.isSetAll(Flag.A, Flag.C));
    assertFalse(c.isSetAny(Flag.A, Flag.B));
    // getAllSet keeps the order of the given array and skips B, which was cleared.
    assertEquals(Arrays.asList(Flag.C, Flag.A), all.clear(Flag.B).getAllSet(new Flag[] {Flag.C, Flag.B, Flag.A}));
  }

  @Test
  void unique16SharesOneSixteenBitMaskPerBits() {
    // 0x18001 has bits 0, 15 and 16; unique16 keeps the low 16 bits, 0x8001 for A and C, and
    // returns the one shared instance for those bits.
    final EnumBitMask<Flag> unique = EnumBitMask.get32(0x18001, Flag.class).unique16();
    assertTrue(unique.getBitMask().is16Bit());
    assertEquals(0x8001, unique.getBitMask().low32());
    assertSame(unique, EnumBitMask.get16(Flag.A, Flag.C).unique16());
    // get16 likewise drops bit 16.
    assertEquals(0x8001, EnumBitMask.get16(0x18001, Flag.class).getBitMask().low32());
  }
}
