/*
 * Defines the reader option bits as enum constants. Each constant wraps a SimpleBitFlag for its
 * bit number and forwards set, clear and test calls to it. UNSET and KEEP_SUMMARY_INFO are
 * ready-made 32-bit masks; the 0x01 in KEEP_SUMMARY_INFO is bit 0, the bit KeepSummaryInfo uses,
 * so testing that constant against this mask returns true.
 */
package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Reader flags.
 */
public enum DwgReaderFlags implements BitFlag {

    /**
     * Keep summary info data structs.
     */
    KeepSummaryInfo(0);

    @NotNull
    private final BitFlag flag;

    /**
     * No flags set.
     */
    public static final EnumBitMask<DwgReaderFlags> UNSET = EnumBitMask.NONE32.cast(DwgReaderFlags.class);
    public static final EnumBitMask<DwgReaderFlags> KEEP_SUMMARY_INFO = EnumBitMask.get32(0x01, DwgReaderFlags.class);

    DwgReaderFlags(int bitNumber) {
        flag = SimpleBitFlag.get(bitNumber);
    }

    @Override
    public boolean isSetIn(@NotNull BitMask flags) {
        return flag.isSetIn(flags);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask flags) {
        return flag.setIn(flags);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask flags) {
        return flag.clearIn(flags);
    }

}
