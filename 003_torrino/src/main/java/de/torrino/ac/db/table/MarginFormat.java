/*
 * Holds a named set of six table cell margin and spacing values and moves them to and from DXF
 * group codes. write emits the name as group 301, a group 1 begin marker, the six values as
 * consecutive group 40 floats in a fixed order, then a group 309 end marker. Reading mirrors this:
 * the begin marker stores a counter in the read state's temporary data, and each group 40 double
 * goes to the field that counter selects and then advances it. The end marker clears the counter
 * and pops this object off the active reader stack.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Class representing the cell margins and spacings of a table.
 */
public class MarginFormat implements StackedDxfIOInterface, DrawingCloneable<MarginFormat>, Cloneable {

    public static final String DATA_ID = "CELLMARGIN";
    public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
    public static final String DATA_END = DATA_ID + "_END";

    public static final String DEFAULT_NAME = "MARGIN";

    /**
     * Temporary-data key holding the index, 0 to 5, of the field the next group 40 value fills; it
     * is present only between the begin marker and either the sixth value or the end marker.
     */
    private static final String KEY_MARGINS_READ = "MarginFormat.MarginsRead";

    private String name;
    private double verticalMargin;
    private double horizontalMargin;
    private double bottomMargin;
    private double rightMargin;
    private double horizontalSpacing;
    private double verticalSpacing;

    /**
     * Only the name gets a default here; the six values stay at 0.0.
     */
    public MarginFormat() {
        super();
        this.name = DEFAULT_NAME;
    }

    /**
     * Uses DEFAULT_NAME; the argument order matches the field order used by write and by the group
     * 40 index in setGroup.
     */
    public MarginFormat(double verticalMargin, double horizontalMargin, double bottomMargin, double rightMargin, double horizontalSpacing, double verticalSpacing) {
        this(DEFAULT_NAME, verticalMargin, horizontalMargin, bottomMargin, rightMargin, horizontalSpacing, verticalSpacing);
    }

    public MarginFormat(@NotNull String name, double verticalMargin, double horizontalMargin, double bottomMargin, double rightMargin, double horizontalSpacing, double verticalSpacing) {
        this.name = name;
        this.verticalMargin = verticalMargin;
        this.horizontalMargin = horizontalMargin;
        this.bottomMargin = bottomMargin;
        this.rightMargin = rightMargin;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    public MarginFormat(@NotNull MarginFormat original) {
        this.name = original.name;
        this.verticalMargin = original.verticalMargin;
        this.horizontalMargin = original.horizontalMargin;
        this.bottomMargin = original.bottomMargin;
        this.rightMargin = original.rightMargin;
        this.horizontalSpacing = original.horizontalSpacing;
        this.verticalSpacing = original.verticalSpacing;
    }

    @NotNull
    @Override
    public MarginFormat getDeepClone(@NotNull CloneContext context) {
        // The clone context is not used, since every field is a String or a double and a
        // field-by-field copy is complete.
        return new MarginFormat(this);
    }

    @Override
    public MarginFormat clone() {
        try {
            // This succeeds because the class implements Cloneable, so the catch branch does not
            // run; the copy shares only the immutable name.
            return (MarginFormat) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AcInternalException("Can't happen!");
        }
    }

    @Override
    public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
        // Do nothing
    }

    @Override
    public boolean setGroup(short code, double value,  @NotNull DxfReadState readState) {
        switch (code) {
            case 40: {
                // A group 40 that arrives before the begin marker, or after the sixth value has
                // already removed the key, finds no counter and throws.
                Integer margin = (Integer) readState.getTemporaryData(KEY_MARGINS_READ);
                if (margin == null) {
                    throw new AcInternalException("No temporary data for margin index!");
                }
                // Example: after the begin marker the counter is 0; the third group 40 sees
                // counter 2, lands in bottomMargin and leaves 3 for the next value.
                switch (margin) {
                    case 0: this.verticalMargin = value; break;
                    case 1: this.horizontalMargin = value; break;
                    case 2: this.bottomMargin = value; break;
                    case 3: this.rightMargin = value; break;
                    case 4: this.horizontalSpacing = value; break;
                    case 5: this.verticalSpacing = value; break;
                    default:
                        throw new AcInternalException("Unexpected margin index!");
                }
                Integer nextMargin = margin + 1;
                // After verticalSpacing (index 5) the counter would be 6, so the key is removed
                // instead of stored; any further group 40 then throws.
                if (6 == nextMargin) {
                    readState.removeTemporaryData(KEY_MARGINS_READ);
                } else {
                    readState.setTemporaryData(KEY_MARGINS_READ, nextMargin);
                }
                return true;
            }
            default: return false;
        }
    }

    @Override
    public boolean setGroup(short code, short value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, int value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, long value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value,  @NotNull DxfReadState readState) {
        switch (code) {
            case 1:
                // A group 1 with any other text falls through to return false, leaving it for
                // another reader.
                if (DATA_BEGIN.equals(value)) {
                    readState.setTemporaryData(KEY_MARGINS_READ, 0);
                    return true;
                }
                break;
            // The name is accepted at any point while this object is the active reader,
            // independent of the margin counter.
            case 301:
                this.name = value;
                return true;
            case 309:
                if (DATA_END.equals(value)) {
                    // Clears the counter even if fewer than six values arrived, so fields that
                    // were not read keep their earlier values; popping hands the following groups
                    // back to the parent reader.
                    readState.removeTemporaryData(KEY_MARGINS_READ);
                    StackedIOHelper.popActiveReader(readState);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // Do nothing
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The name comes before the begin marker, and the six writeFloat calls follow in exactly
        // the order the counter in setGroup assigns on reading.
        writer.write(301, name);
        writer.write(1, DATA_BEGIN);
        writer.writeFloat(40, verticalMargin);
        writer.writeFloat(40, horizontalMargin);
        writer.writeFloat(40, bottomMargin);
        writer.writeFloat(40, rightMargin);
        writer.writeFloat(40, horizontalSpacing);
        writer.writeFloat(40, verticalSpacing);
        writer.write(309, DATA_END);
    }

    public double getVerticalMargin() {
        return verticalMargin;
    }

    public void setVerticalMargin(double verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    public double getHorizontalMargin() {
        return horizontalMargin;
    }

    public void setHorizontalMargin(double horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(double bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(double rightMargin) {
        this.rightMargin = rightMargin;
    }

    public double getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(double horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public double getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(double verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
