package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

/**
 * Hatch style
 */
public enum HatchStyle {
    Normal,
    Outer,
    Ignore;

    public static HatchStyle fromCode(int i) {
        switch (i) {
             case 0: return Normal;
             case 1: return Outer;
             // Unknown codes fall back to Normal and are
             // logged.
             case 2:
             case 3: return Ignore;
            default:
                Debug.d("Unknown internal value %0 for HatchStyle", i);
                return Normal;
        }
    }
}
