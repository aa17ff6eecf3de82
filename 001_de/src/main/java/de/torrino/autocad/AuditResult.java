/*
 * Holds an error count and a fixed count; plus returns a new instance that sums both counts field
 * by field, so results can be totalled starting from ZERO.
 */
package de.torrino.autocad;

/**
 * Immutable pair of counts which can be added up.
 */
public final class AuditResult {
    public static final AuditResult ZERO = new AuditResult(0,0);
    private final int errorCount;
    private final int fixedCount;

    public AuditResult(int major, int minor) {
        this.errorCount = major;
        this.fixedCount = minor;
    }

    public AuditResult plus(AuditResult other) {
        return new AuditResult(errorCount + other.errorCount, fixedCount + other.fixedCount);
    }

    public int getFixedCount() {
        return this.fixedCount;
    }

}
