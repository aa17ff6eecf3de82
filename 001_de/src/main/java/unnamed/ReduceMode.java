package unnamed;

/**
 * Enum describing the reduce mode of a document view.
 */
public enum ReduceMode {
    /** No reduce at all. */
    NO_REDUCE,
    /** Statically reduced. */
    STATICALLY_REDUCED,
    /** Dynamically reduced. */
    DYNAMICALLY_REDUCED;
}
