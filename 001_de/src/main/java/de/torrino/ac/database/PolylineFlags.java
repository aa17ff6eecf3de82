package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.EnumFlags;

/**
 * <p>This enumeration lists all possible flags of a polyline.
 * It helps transferring the bitwise style of the internal code
 * into a more modern compile type ready enum state type.</p>
 *
 */
public enum PolylineFlags implements BitSetOperations {
    /**
     * Polyline is closed
     */
    Closed(PolylineTypeFlags.Closed),
    /**
     * Linetype pattern is generated continuously around the vertices of this polyline.
     */
    ContinuousLineType(PolylineTypeFlags.ContinuousLineType)
    ;

    private final PolylineTypeFlags id;

    private PolylineFlags(final PolylineTypeFlags id) {
        this.id = id;
    }

    @Override
    public boolean isSubsetOf(BitField f) {
        return id.isSubsetOf(f);
    }

    @Override
    public BitField and(BitField f) {
        return id.and(f);
    }

    @Override
    public BitField or(BitField f) {
        return id.or(f);
    }


    /** Some singletons for useful combinations of the enum values. */
    public static final EnumFlags<PolylineFlags>
            NONE = EnumFlags.fromShort(0, PolylineFlags.class),
            /**
             * Shared flag sets returned by fromBits, so common values do not allocate.
             */
            CLOSED_ONLY = EnumFlags.ofElements16(Closed),
            CONTINUOUS_ONLY = EnumFlags.ofElements16(ContinuousLineType),
            ALL = EnumFlags.ofElements16(PolylineFlags.values());

    /**
     * Values 0 to 3 map to the shared sets; any other bit pattern logs a warning and builds a new
     * set.
     */
    public static EnumFlags<PolylineFlags> fromBits(int bits) {
        switch (bits) {
        case 0:
            return NONE;
        case 1:
            return CLOSED_ONLY;
        case 2:
            return CONTINUOUS_ONLY;
        case 3:
            return ALL;
        default:
            Debug.warn("Unexpected value for LWPOLYLINE flags: %0", Integer.valueOf(bits));
            return EnumFlags.fromShort(bits, PolylineFlags.class);
        }
    }
}
