package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * The object snap flags.
 */
public enum ObjectSnapFlags implements BitFlag {

    /** If this flag is not set, endpoints cannot be snapped. */
    EndPoint            (0),

    /** If this flag is not set, midpoints cannot be snapped. */
    MidPoint            (1),

    /** If this flag is not set, center points cannot be snapped. */
    CenterPoint         (2),

    /** If this flag is not set, single points cannot be snapped. */
    SinglePoint         (3),

    /** If this flag is not set, quadrant points cannot be snapped. */
    QuadrantPoint       (4),

    /** If this flag is not set, intersections cannot be snapped. */
    IntersectionPoint   (5),

    /** If this flag is not set, insertion points cannot be snapped. */
    InsertionPoint      (6),

    /** If this flag is not set, perpendicular points cannot be snapped. */
    PerpendicularPoint  (7),

    /** If this flag is not set, tangent points cannot be snapped. */
    TangentPoint        (8),

    /** If this flag is not set, nearest points cannot be snapped. */
    NearestPoint        (9),

    /** If this flag is not set, the quick snap setting is off. */
    QuickSnap           (10);

    /** No object snaps active. */
    public static final EnumBitMask<ObjectSnapFlags> NONE = EnumBitMask.NONE16.cast(ObjectSnapFlags.class);

    /** All object snaps active. */
    public static final EnumBitMask<ObjectSnapFlags> ALL = EnumBitMask.get16(values());

    /**
     * Each constant delegates all of its bit operations to a single-bit flag built from its bit
     * index.
     */
    private final BitFlag flag;

    /**
     * The bit index gives the mask value 1 << bit; for example QuickSnap at bit 10 is 0x400.
     */
    ObjectSnapFlags(int bit) {
        flag = SimpleBitFlag.get(bit);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetIn(@NotNull BitMask bitArray) {
        return flag.isSetIn(bitArray);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    public BitMask setIn(@NotNull BitMask bitArray) {
        return flag.setIn(bitArray);
    }

    /**
     * {@inheritDoc}
     */
    public @NotNull BitMask clearIn(@NotNull BitMask bitArray) {
        return flag.clearIn(bitArray);
    }

    /**
     * The int is read as a 16-bit mask, so only bits 0 to 15 fit, and set bits beyond QuickSnap
     * are passed through without a warning.
     */
    @NotNull
    public static EnumBitMask<ObjectSnapFlags> fromInternal(int value) {
        return EnumBitMask.get16(value, ObjectSnapFlags.class);
    }
}
