package unnamed;

import java.util.Collection;

/**
 * {@code Coord} enumerates coordinates of 2D, 3D and 4D coordinate systems.
 */
public enum Coord {
    /**
     * ALL_AXES is built from values(), so it follows declaration order and picks up new constants
     * automatically. PLANAR_AXES and SPATIAL_AXES do not.
     */
    X, Y, Z, W;

    /**
     * All planar axes, that is X and Y.
     */
    public static final Collection<Coord> PLANAR_AXES =
            Collections2.listOf(new Coord[]{X, Y});

    /**
     * All spatial axes, that is X, Y and Z.
     */
    public static final Collection<Coord> SPATIAL_AXES =
            Collections2.listOf(new Coord[]{X, Y, Z});

    /**
     * All axes, that is X, Y, Z and W.
     */
    public static final Collection<Coord> ALL_AXES =
            Collections2.listOf(values());
}
