/*
 * Holds a cell point with a row and column index in final fields. The point is stored as its
 * getCopy result, so a null point throws.
 */
package unnamed;

public final class CellRange {
    private final Point2 cell;
    private final int rowIndex;
    private final int colIndex;

    public CellRange(Point2 cell, int rowIndex, int colIndex) {
        this.cell = cell.getCopy();
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

}
