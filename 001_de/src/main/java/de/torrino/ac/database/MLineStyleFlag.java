/*
 * Defines MLine style flags, each with a localised name. Their set operations are delegated to a
 * BitSetOperations that CodecRegistry builds from the constant's code, so the flags can be
 * combined into EnumFlags sets.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * MLine style flags.
 */
public enum MLineStyleFlag implements BitSetOperations {
    /**
     * The codes are not contiguous: 2, 3 and 7 have no constant.
     */
    Filled(0, "valMLINESTYLE_FLAG_FILL_ON"),
    DisplayMiters(1, "valMLINESTYLE_FLAG_DISPLAY_METERS"),
    StartCapSquare(4, "valMLINESTYLE_FLAG_START_SQUARE_CAP"),
    StartCapInnerArcs(5, "valMLINESTYLE_FLAG_START_INNER_ARCS_CAP"),
    StartCapRound(6, "valMLINESTYLE_FLAG_START_ROUND_CAP"),
    EndCapSquare(8, "valMLINESTYLE_FLAG_END_SQUARE_CAP"),
    EndCapInnerArcs(9, "valMLINESTYLE_FLAG_END_INNER_ARCS_CAP"),
    EndCapRound(10, "valMLINESTYLE_FLAG_END_ROUND_CAP"),
    ;

    private final BitSetOperations flags;
    private final String key;

    MLineStyleFlag(int code, String key) {
        this.flags = CodecRegistry.of(code);
        this.key = key;
    }

    public String getDisplayName() {
        return I18n.getString(key);
    }

    @Override
    public boolean isSubsetOf(BitField wholeSet) {
        return flags.isSubsetOf(wholeSet);
    }

    @Override
    public BitField and(BitField other) {
        return flags.and(other);
    }

    @Override
    public BitField or(BitField other) {
        return flags.or(other);
    }

    /**
     * An empty flag set typed to this enum, usable as a starting value.
     */
    public static final EnumFlags<MLineStyleFlag> flagType = EnumFlags.EMPTY_16.cast(MLineStyleFlag.class);

    /**
     * Wraps a raw integer code into a flag set typed to this enum through EnumFlags.fromShort.
     */
    public static EnumFlags<MLineStyleFlag> fromCode(int code) {
        return EnumFlags.fromShort(code, MLineStyleFlag.class);
    }

}
