/*
 * Maps a record's clash mode to a result and throws for a forbidden clash.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;

final class StrictNameClashChecker extends RecordDispatcher
{
    @Override
    protected NameClashResult visitRecord(Clashable record)
    {
        switch (record.getClashMode())
        {
            case NoClash:
                return NameClashResult.NoClash;
            case AllowedClash:
                return NameClashResult.AllowedClash;
            case ForbiddenClash:
                // The exception carries the record's class and entry names with the message key.
                throw new AcRuntimeException("err!NameClash", ((DbObject<?>)record).getClassName(), record.getEntryName());
        }
        // Reached only for a clash mode none of the cases covers.
        return NameClashResult.NoClash;
    }
}
