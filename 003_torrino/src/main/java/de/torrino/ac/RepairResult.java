package de.torrino.ac;

import de.torrino.annotation.NotNull;

/**
 * A result object with statistical data about the doings of a {@link Repairer}
 *
 */
@SuppressWarnings("WeakerAccess")
public final class RepairResult {
    /**
     * Shared result for runs that found nothing; callers may compare against it.
     */
    public static final RepairResult NULL = new RepairResult(0, 0);

    private final int foundIssues;
    private final int repairedIssues;

    /**
     * Immutable: repaired can be below found when the fix predicate declined some fixes.
     */
    public RepairResult(final int foundIssues, final int repairedIssues) {
        this.foundIssues = foundIssues;
        this.repairedIssues = repairedIssues;
    }

    /**
     * Creates a new repair result with the sum of the current values and another repair result
     * @param other some other result
     * @return a new repair result object
     */
    @NotNull
    public RepairResult add(@NotNull final  RepairResult other) {
        // Sums are plain int additions and can overflow on very large counts.
        return new RepairResult(foundIssues + other.foundIssues, repairedIssues + other.repairedIssues);
    }

    /**
     * @return the number of issues that were found by a repairer
     */
    public int getFoundIssues() {
        return foundIssues;
    }

    /**
     * @return the number of issued that were really repaired by a repairer (the user can chose not to repair all issues)
     */
    public int getRepairedIssues() {
        return repairedIssues;
    }
}
