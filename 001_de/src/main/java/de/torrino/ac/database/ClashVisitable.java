package de.torrino.ac.database;

/**
 * A visitable object that can also be visited by a clash visitor.
 */
public interface ClashVisitable extends Visitable
{
    /**
     * Double dispatch: accept lets a visitor visit this object, while visit calls the
     * type-specific visitor method and returns its result.
     */
    public void accept(TableRecordVisitor visitor);
    public boolean visit(TableRecordVisitor visitor);
}
