/*
 * Two priority levels, Highest and Lowest, and no others.
 */
package unnamed;

public enum Priority {
    Highest,

    Lowest
}
