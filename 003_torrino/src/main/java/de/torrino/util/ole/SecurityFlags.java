/*
 * Names the document security bits and lets each act as a BitFlag by delegating to the
 * SimpleBitFlag for its bit argument. fromInternal wraps a raw 32-bit value in an EnumBitMask of
 * these flags, and NONE is the empty 32-bit mask cast to this enum.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

public enum SecurityFlags implements BitFlag {
    PasswordProtected(0),
    ReadOnlyRecommended(1),
    ReadOnlyEnforced(2),
    LockedForAnnotations(3),
    ;

    @NotNull
    public static final EnumBitMask<SecurityFlags> NONE = EnumBitMask.NONE32.cast(SecurityFlags.class);

    @NotNull
    private final BitFlag flag;

    private SecurityFlags(int bit) {
        // The flag is obtained once per constant, and the three BitFlag methods below simply
        // forward to it.
        this.flag = SimpleBitFlag.get(bit);
    }

    @Override
    public boolean isSetIn(@NotNull BitMask bitMask) {
        return flag.isSetIn(bitMask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask bitMask) {
        return flag.setIn(bitMask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask bitMask) {
        return flag.clearIn(bitMask);
    }

    @NotNull
    public static EnumBitMask<SecurityFlags> fromInternal(int value) {
        return EnumBitMask.get32(value, SecurityFlags.class);
    }
}
