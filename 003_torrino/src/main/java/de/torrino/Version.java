package de.torrino;

import de.torrino.util.Utility;

/**
 * Entry point presenting the version information of this library.
 */
public final class Version {

    /**
     * Disabled constructor to avoid instantiation of this class.
     */
    private Version() {
        // Private, and the class has no instance members, so it is never instantiated.
        super();
    }

    /**
     * Entry point for a simple program providing the version information.
     * @param args Passed on to {@link Utility#main}.
     */
    public static void main(final String[] args) {
        // All version output is produced by Utility.main; this class only provides the entry
        // point.
        Utility.main(args);
    }
}
