package de.torrino.ac.database;

/**
 * Interface to resolve a result from a copy context.
 */
public interface ResultResolver<T> {
    /**
     * Resolves the result.
     * @param context context of the copy operation
     * @return the result
     */
    T resolve(CopyContext context);
}
