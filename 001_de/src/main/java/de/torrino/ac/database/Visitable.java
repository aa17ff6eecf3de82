package de.torrino.ac.database;

/**
 * A symbol table record that lets a record visitor handle it.
 */
public interface Visitable
{
    /**
     * Lets the visitor handle this record.
     *
     * @param visitor the visitor
     */
    void accept(TableRecordVisitor visitor);

    /**
     * Asks the visitor whether it takes this record.
     *
     * @param visitor the visitor
     * @return the visitor's answer
     */
    boolean visit(TableRecordVisitor visitor);
}
