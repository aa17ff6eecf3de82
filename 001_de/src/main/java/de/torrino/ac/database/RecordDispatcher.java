package de.torrino.ac.database;

/**
 * A {@link NameClashChecker} which dispatches all record types to a single visit method.
 */
public abstract class RecordDispatcher implements NameClashChecker
{
    /**
     * The method which is called for all visited entries.
     *
     * @param clash the object which is to be matched
     * @return the clash check result
     */
    protected abstract NameClashResult visitRecord( Clashable clash );

    /**
     * {@inheritDoc}
     */
    @Override
    public NameClashResult checkClash( final Block record )
    {
        // Every checkClash overload funnels into visitRecord, so subclasses handle all record
        // types in one place.
        return visitRecord( record );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NameClashResult checkClash( final BlockTableRecord record )
    {
        return visitRecord( record );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NameClashResult checkClash( final TextStyle record )
    {
        return visitRecord( record );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NameClashResult checkClash( final Ucs record )
    {
        return visitRecord( record );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NameClashResult checkClash( final ViewportTableRecord record, final boolean general )
    {
        // The general flag is ignored; both variants dispatch the same way.
        return visitRecord( record );
    }
}
