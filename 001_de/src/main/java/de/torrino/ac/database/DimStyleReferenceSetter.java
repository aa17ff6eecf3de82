/*
 * Receives a dimension style and stores it straight into the owning tolerance entity's field,
 * without the reference counting or property-change event that ToleranceEntity.setDimStyle
 * performs.
 */
package de.torrino.ac.database;

/**
 * Setter for the dimension style links.
 */
class DimStyleReferenceSetter
        implements ObjectReceiver<DimStyle>
{
    final ToleranceEntity owner;

    // construction ============================================================

    DimStyleReferenceSetter(final ToleranceEntity owner)
    {
        this.owner = owner;
    }

    // DimStyleSetter ==========================================================

    @Override
    public void receive(final DimStyle replacement)
    {
        owner.dimStyle = replacement;
    }
}
