package de.torrino.ac.database;

/**
 * Listener for the dimension styles. Updates the dimension style links.
 */
class DimStyleReferenceListener
        implements ObjectSetListener<DimStyle>
{
    final ToleranceEntity owner;

    // construction ============================================================

    DimStyleReferenceListener(final ToleranceEntity owner)
    {
        this.owner = owner;
    }

    // implementation of ObjectSetListener =========================================

    @Override
    public void onAdded(final ObjectSet<? extends DimStyle> event,
                        final DimStyle item)
    {
        // no-op
    }

    @Override
    public void onRemoved(final ObjectSet<? extends DimStyle> event,
                          final DimStyle item)
    {
        // Compared by identity. Losing the referenced style clears the link through setDimStyle,
        // so events fire.
        if (item == owner.dimStyle)
        {
            owner.setDimStyle((DimStyle) null);
        }
    }

    @Override
    public void onReplaced(final ObjectSet<? extends DimStyle> event,
                           final DimStyle old,
                           final DimStyle replacement)
    {
        // The link follows a replaced style through setDimStyle.
        if (old == owner.dimStyle)
        {
            owner.setDimStyle(replacement);
        }
    }

    @Override
    public Object getKey()
    {
        // The owner is the key, which lets ToleranceEntity remove this listener by passing itself.
        return owner;
    }
}
