package de.torrino.ac.database;

/**
 * Interface of an entity visitor which supports the {@link TextStyle} interface in addition to all other entities.
 *
 * @see EntityVisitor2
 */
public interface EntityVisitor3 extends EntityVisitor2
{
    /**
     * Visits a text style.
     *
     * @param textStyle the text style to be processed.
     */
    void visitEntity( TextStyle textStyle );
}
