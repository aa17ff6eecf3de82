package de.torrino.ac.database;

/**
 * The owner of a {@link TableStyles} cell map: it gives the copy context the fixed cell styles are
 * copied with.
 */
public interface StyleOwner {
    /**
     * Returns the flat copy context of the owner.
     *
     * @return the copy context
     */
    CopyContext getCopyContext();
}
