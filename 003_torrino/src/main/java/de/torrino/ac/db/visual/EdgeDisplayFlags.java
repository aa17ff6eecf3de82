package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags to decide which kinds of edges are displayed for 3D models in wireframe visual styles.
 * <p>The flags are:
 * <ul><li><b>Visible</b> shows visible edges in 3D model objects.
 *     <li><b>Silhouette</b> shows silhouette edges in 3D model objects.
 *     <li><b>Obscured</b> shows obscured edges in 3D model objects.</li>
 * </li></ul>
 */
public enum EdgeDisplayFlags implements BitFlag {
    /** Show visible edges in 3D model objects. */
    Visible(0),
    /** Show silhouette edges in 3D model objects. */
    Silhouette(1),
    /** Show obscured edges in 3D model objects. */
    Obscured(2),
    /** Highlight intersections.  Note that this flag has no effect on non-3D wireframe visual styles, and that it requires that the Obscured display flag is set. */
    Intersection(3),
    ;

    @NotNull
    private final BitFlag flag;
    /**
     * The argument is the bit position within the stored value. Changing it changes how existing
     * data is read.
     */
    EdgeDisplayFlags(int bit) { flag = SimpleBitFlag.get(bit); }

    @Override
    public boolean isSetIn(@NotNull BitMask mask) { return flag.isSetIn(mask); }
    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) { return flag.setIn(mask); }
    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) { return flag.clearIn(mask); }

    /**
     * An empty mask, typed for these flags.
     */
    public static final EnumBitMask<EdgeDisplayFlags> NONE = EnumBitMask.NONE16.cast(EdgeDisplayFlags.class);
    /**
     * By default only obscured edges are shown. Visible, silhouette and intersection edges start
     * off.
     */
    public static final EnumBitMask<EdgeDisplayFlags> DEFAULT = EnumBitMask.toMask16(Obscured);

    /**
     * Wraps a raw stored integer as a mask of these flags.
     */
    @NotNull
    public static EnumBitMask<EdgeDisplayFlags> fromInternal(int value) { return EnumBitMask.get32(value, EdgeDisplayFlags.class); }
}
