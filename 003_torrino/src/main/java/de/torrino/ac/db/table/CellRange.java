/*
 * Stores a rectangular block of table cells as four integer indices (top row, left column, bottom
 * row, right column) and maps them to the int group codes 91 to 94. Only the int setGroup overload
 * stores anything: every other overload refuses its group, finishRead always succeeds and
 * prepareWrite does nothing. Since every field is a primitive int, clone() yields a fully
 * independent copy.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * ="CELL_RANGE_BEGIN" # Data for CELL starts
 *     91 (Integer) 0 # TopRowIndex
 *     92 (Integer) 0 # LeftColIndex
 *     93 (Integer) 1 # BottomRowIndex
 *     94 (Integer) 4 # RightColIndex
 * ="CELL_RANGE_END" # Data for CELL finished
 *
 * Each CellRange contains:
 * CELL_RANGE
 *  - topLeftRowIndex
 *  - topLeftColIndex
 *  - bottomRightRowIndex
 *  - bottomRightColIndex
 *
 * TODO: Tests
 */
public final class CellRange implements DxfIOInterface, Cloneable
{
    /**
     * The index of the top row
     */
    private int topRowIndex;

    /**
     * The index of the left column
     */
    private int leftColumnIndex;

    /**
     * The index of the bottom row
     */
    private int bottomRowIndex;

    /**
     * The index of the right column
     */
    private int rightColumnIndex;

    /**
     * Package-private and used before reading: all four indices stay 0 until groups 91 to 94
     * arrive.
     */
    CellRange()
    {
    }

    /**
     * The indices are stored exactly as given. Nothing here checks their sign, or that top is not
     * below bottom and left not beyond right.
     */
    public CellRange(final int topRowIndex, final int leftColumnIndex,
                     final int bottomRowIndex, final int rightColumnIndex)
    {
        this.topRowIndex = topRowIndex;
        this.leftColumnIndex = leftColumnIndex;
        this.bottomRowIndex = bottomRowIndex;
        this.rightColumnIndex = rightColumnIndex;
    }

    @Override
    public boolean setGroup(final short group, final double value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group, final short value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group,final int value, @NotNull final DxfReadState data)
    {
        // Each of the four codes sets exactly one field. A repeated code overwrites the earlier
        // value, and any unknown code returns false, leaving every field unchanged.
        switch(group)
        {
            case 91:
                topRowIndex = value;
                return true;
            case 92:
                leftColumnIndex = value;
                return true;
            case 93:
                bottomRowIndex = value;
                return true;
            case 94:
                rightColumnIndex = value;
                return true;
        }
        return false;
    }

    @Override
    public boolean setGroup(final short group, final long value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group, @NotNull final String value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group, @NotNull final byte[] value, @NotNull final DxfReadState data)
    {
        return false;
    }

    /**
     * No cross-references need resolving after the four ints are read, so success is reported
     * unconditionally.
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState data)
    {
        return true;
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator) {

    }

    @Override
    @SuppressWarnings("RedundantThrows")
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        // The order matches the codes setGroup accepts, so a written range reads back into the
        // same fields. For example, new CellRange(2, 0, 5, 3) writes 91=2, 92=0, 93=5, 94=3.
        writer.writeInt32(91,topRowIndex);
        writer.writeInt32(92,leftColumnIndex);
        writer.writeInt32(93,bottomRowIndex);
        writer.writeInt32(94,rightColumnIndex);
    }

    @Override
    public CellRange clone()
    {
        try
        {
            // Object.clone copies the four int fields. Because the class implements Cloneable, the
            // catch branch is unreachable in practice.
            return (CellRange) super.clone();
        }
        catch(final CloneNotSupportedException e)
        {
            throw new AcInternalException("Can't happen!");
        }
    }

    public int getTopRowIndex()
    {
        return topRowIndex;
    }

    public int getLeftColumnIndex()
    {
        return leftColumnIndex;
    }

    public int getBottomRowIndex()
    {
        return bottomRowIndex;
    }

    public int getRightColumnIndex()
    {
        return rightColumnIndex;
    }
}
