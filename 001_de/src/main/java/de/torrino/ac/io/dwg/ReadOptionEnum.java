/*
 * Enumerates DWG read options as bit flags. Each constant delegates its subset, and and or
 * operations to a bit-set object built from its numeric value.
 */
package de.torrino.ac.io.dwg;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Option flags for reading a DWG file.
 */
public enum ReadOptionEnum implements BitSetOperations {
    /**
     * Keep summary information.
     */
    KeepSummaryInfo(0x0001),
    /**
     * The lone semicolon ends the constant list so that fields and the constructor can follow it.
     */
    ;

    private final BitSetOperations flagsDelegate;
    /**
     * The default has no flags set.
     */
    public static final EnumFlags<ReadOptionEnum> defaultFlags =
            EnumFlags.EMPTY_32.cast(ReadOptionEnum.class);
    /**
     * Built from the value 1, which is the same bit KeepSummaryInfo carries.
     */
    public static final EnumFlags<ReadOptionEnum> extendedFlags =
            EnumFlags.fromInt(1, ReadOptionEnum.class);

    ReadOptionEnum(int value) {
        this.flagsDelegate = CodecRegistry.of(value);
    }

    @Override
    public boolean isSubsetOf(BitField flags) {
        return flagsDelegate.isSubsetOf(flags);
    }

    @Override
    public BitField and(BitField flags) {
        return flagsDelegate.and(flags);
    }

    @Override
    public BitField or(BitField flags) {
        return flagsDelegate.or(flags);
    }
}
