/*
 * A dispatcher that reports NoClash for every record, whatever its clash mode.
 */
package de.torrino.ac.database;

final class NoClashChecker extends RecordDispatcher
{
    @Override
    protected NameClashResult visitRecord(Clashable record)
    {
        return NameClashResult.NoClash;
    }
}
