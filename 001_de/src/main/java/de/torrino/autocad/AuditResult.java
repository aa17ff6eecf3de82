package de.torrino.autocad;

/**
 * Immutable pair of counts which can be added up.
 */
public final class AuditResult {
    /**
     * Shared zero value; it is safe to share because instances never change.
     */
    public static final AuditResult ZERO = new AuditResult(0,0);
    private final int major;
    private final int minor;

    public AuditResult(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Adds each part separately, with ordinary int overflow.
     */
    public AuditResult plus(AuditResult other) {
        return new AuditResult(major + other.major, minor + other.minor);
    }

    public int getMinor() {
        return this.minor;
    }

}
