/*
 * Lists object snap modes whose ordinal is their code; fromCode maps a code back through
 * EnumUtils.getByOrdinalOr with a caller fallback. Two modes are built with extended set to true,
 * and the rest get false through the no-argument constructor.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum ObjectSnapMode {
    None,
    EndPoint,
    MidPoint,
    Center,
    Node,
    Quadrant,
    Intersection(true),
    Insertion,
    Perpendicular,
    Tangent,
    Mearest,
    ApparentIntersection(true),
    Parallel,
    StartPoint;

    private boolean extended;

    ObjectSnapMode() {
        this(false);
    }

    ObjectSnapMode(boolean extended) {
        this.extended = extended;
    }

    public boolean isExtended() {
        return extended;
    }

    public static ObjectSnapMode fromCode(int code, ObjectSnapMode def) {
        return EnumUtils.getByOrdinalOr(VALUES, code, def);
    }

    private static ObjectSnapMode[] VALUES = values();
}
