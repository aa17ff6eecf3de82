package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

/**
 * Hatch pattern type
 */
public enum HatchPatternType {
    UserDefined,
    Predefined,
    Custom;

    public static HatchPatternType fromCode(int i) {
        switch (i) {
            case 0: return UserDefined;
            case 1: return Predefined;
            // Unknown codes fall back to UserDefined and are
            // logged.
            case 2:
            case 3: return Custom;
            default:
                Debug.d("Unknown internal value %0 for HatchStyle", i);
                return UserDefined;
        }
    }
}
