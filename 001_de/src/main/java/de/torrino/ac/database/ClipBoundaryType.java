/*
 * Maps the stored clipping boundary codes 1 and 2 to the rectangular and polygonal kinds, and back
 * again.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

/**
 * Special type for clipping bounds.
 */
public enum ClipBoundaryType {
    Rectangular(1), Polygonal(2);
    private final int value;

    ClipBoundaryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ClipBoundaryType fromValue(int val) {
        switch(val) {
            case 1:
                return Rectangular;
            case 2:
                return Polygonal;
            default: {
                // Unknown codes such as 0 or 3 log a warning and fall back to Polygonal instead of
                // failing.
                Debug.warn("Unknown value for clipping boundary type: %0", val);
                return Polygonal;
            }
        }
    }

}
