package de.torrino.util;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class EnumBitMaskTest {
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
    final EnumBitMask<Flag> none = EnumBitMask.NONE16.cast(Flag.class);
    final EnumBitMask<Flag> ab = none.set(Flag.A).set(Flag.B);
    assertTrue(none.isEmpty());
    assertEquals(0x9, ab.getBitMask().low32());
    final EnumBitMask<Flag> b = ab.clear(Flag.A);
    assertTrue(ab.isSet(Flag.A));
    assertFalse(b.isSet(Flag.A));
    assertTrue(b.isSet(Flag.B));
    assertTrue(ab.isSetAll(b));
    assertFalse(b.isSetAny(EnumBitMask.toMask(Flag.C)));
    assertEquals(Arrays.asList(Flag.A, Flag.B), EnumBitMask.toFlags(ab, Flag.class));
  }

  @Test
  void sixteenBitMaskDropsHighBits() {
    assertEquals(0x8001, EnumBitMask.get16(0x18001, Flag.class).getBitMask().low32());
    assertEquals(0x18001, EnumBitMask.get32(0x18001, Flag.class).getBitMask().low32());
  }
}
