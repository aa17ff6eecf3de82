package de.torrino.autocad;

/**
 * Immutable pair of counts which can be added up.
 */
public final class Offset {
    /**
     * Shared zero value; it is safe to share because instances never change.
     */
    public static final Offset ZERO = new Offset(0,0);
    private final int major;
    private final int minor;

    public Offset(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Adds each part separately, with ordinary int overflow.
     */
    public Offset plus(Offset other) {
        return new Offset(major + other.major, minor + other.minor);
    }

    public int getMinor() {
        return this.minor;
    }

}
