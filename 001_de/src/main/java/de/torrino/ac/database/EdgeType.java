package de.torrino.ac.database;

/**
 * Edge type as used in hatch boundaries
 */
public enum EdgeType {
    /** A description of a straight line segment. */
    Line(1),
    /** The description of an arc. */
    CircularArc(2),
    /** The description of an elliptic arc. */
    EllipticalArc(3),
    /** The description of a spline line segment. */
    Spline(4)
    ;

    final int code;

    EdgeType(int code) {
        this.code = code;
    }

    /**
     * Unknown codes give null, which callers must handle.
     */
    public static EdgeType fromCode(int i) {
        switch (i) {
            case 1: return Line;
            case 2: return CircularArc;
            case 3: return EllipticalArc;
            case 4: return Spline;
            default: return null;
        }
    }
}
