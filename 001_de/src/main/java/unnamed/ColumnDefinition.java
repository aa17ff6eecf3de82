/*
 * Column entry with final point, width and span fields. The point reference is stored as passed.
 */
package unnamed;

/**
 * A column definition.
 */
public final class ColumnDefinition implements Cloneable {
    private final Point2 column;
    private final double width;
    private final int span;

    public ColumnDefinition(Point2 column, double width, int span) {
        this.column = column;
        this.width = width;
        this.span = span;
    }

}
