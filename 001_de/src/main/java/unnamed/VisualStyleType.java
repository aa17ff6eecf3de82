/*
 * Visual style kinds decoded from ordinals, so adding or reordering constants changes what stored
 * numbers mean.
 */
package unnamed;

/**
 * Visual style type.
 */
public enum VisualStyleType {
    Flat,
    FlatWithEdges,
    Gouraud,
    GouraudWithEdges,
    Wireframe2D,
    Wireframe3D,
    Hidden,
    Basic,
    Realistic,
    Conceptual,
    Custom,
    Dim,
    Brighten,
    Thicken,
    LinePattern,
    FacePattern,
    ColorChange,
    FaceOnly,
    EdgeOnly,
    DisplayOnly,
    JitterOff,
    OverhangOff,
    EdgeColorOff,
    ShadesOfGray,
    Sketchy,
    XRay,
    ShadedWithEdges,
    Shaded,
    ByViewport,
    ByLayer,
    ByBlock,
    Empty,
    ;

    /**
     * Cached so that fromOrdinal avoids the new array that values() makes on each call.
     */
    private static final VisualStyleType[] allValues = values();

    /**
     * Passes the ordinal and the caller's fallback to EnumUtils.getByOrdinalOr.
     */
    public static VisualStyleType fromOrdinal(int ordinal, VisualStyleType fallback) {
        return EnumUtils.getByOrdinalOr(allValues, ordinal, fallback);
    }

}
