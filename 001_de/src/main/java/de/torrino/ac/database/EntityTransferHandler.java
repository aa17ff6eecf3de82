package de.torrino.ac.database;

/**
 * Callback which receives an original object, its replacement and the copy context
 */
public interface EntityTransferHandler
{
    /**
     * Handle an original object and its replacement
     *
     * @param origObjectId        the original object's handle
     * @param replacementObjectId the replacement object's handle
     * @param context             The {@link CopyContext}
     */
    void transfer(Handle origObjectId, Handle replacementObjectId, CopyContext context);
}
