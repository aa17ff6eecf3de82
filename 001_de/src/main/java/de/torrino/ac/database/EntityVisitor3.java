package de.torrino.ac.database;

/**
 * Interface of an entity visitor which supports the {@link TextStyle} interface in addition to all other entities.
 *
 * @see TableRecordVisitor
 */
public interface EntityVisitor3 extends TableRecordVisitor
{
    /**
     * Visits a text style.
     *
     * @param textStyle the text style to be processed.
     */
    void visitEntity( TextStyle textStyle );
}
