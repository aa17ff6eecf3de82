/*
 * Holds the column settings embedded in an MTEXT entity, which are read from and written back to
 * DXF group codes. While reading, onShort and onDouble store the column groups. Groups that repeat
 * the owner's own values are only compared, with a warning logged on mismatch and the owner left
 * unchanged. onEnd then trims unused height slots. visitTable writes the owner's values followed
 * by the column values, and collect turns the column values into display nodes. Setters change
 * fields directly until a listener is added; after that they fire a property change only for a
 * real change.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.ReadContext;

/**
 * Column data embedded into the MTEXT data.
 *
 * We collect this information on loading.
 */
public class ColumnInfo implements NodeCollector, DxfHandler {

    /**
     * Created lazily by addChangeListener. Null means no listener was ever added, which the
     * setters use to skip both the comparison and the event.
     */
    private PropertyChangeSupport changeSupport;

    /**
     * The entity whose insertion point, direction, sizes and attachment are checked while reading
     * and written out by visitTable.
     */
    final MTextEntity owner;

    private ColumnType columnType;         // 71
    private short      count;              // 72
    private boolean    flowReversed;       // 73
    private boolean    autoHeight;         // 74

    private double width;                  // 44
    private double gutter;                 // 45
    /**
     * One entry per column height, in read order; null until the first 46 group or setHeights.
     * While reading, NaN marks a slot that is not yet filled.
     */
    private double[] heights;              // 46

    ColumnInfo(MTextEntity owner) {
        this.owner = owner;
        // A new instance starts with no columns, a count of zero and no heights.
        this.columnType = ColumnType.NoColumns;
    }

    ColumnInfo(MTextEntity owner, ColumnInfo blueprint) {
        this.owner = owner;
        this.columnType = blueprint.columnType;         // 71
        this.count = blueprint.count;              // 72
        this.flowReversed = blueprint.flowReversed;       // 73
        this.autoHeight = blueprint.autoHeight;         // 74

        this.width = blueprint.width;                  // 44
        this.gutter = blueprint.gutter;                 // 45
        // The heights array is cloned so the copy and the blueprint never share it. All other
        // fields are primitives or enum constants.
        if (blueprint.heights != null) {
            this.heights = blueprint.heights.clone();
        }
    }

    public synchronized void addChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removeChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null) changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 11: case 21: case 31:
                // Coords.axisOf derives the coordinate axis from the group code. These values are
                // only compared exactly with the owner's and are never stored.
                if (owner.getXAxisDirection().getCoordinate(Coords.axisOf(code)) != value) {
                    Debug.warn("Diverting X direction in MTEXT and embedded column data for group %0: %1 != %2",
                            code, owner.getXAxisDirection().getCoordinate(Coords.axisOf(code)), value);
                }
                return true;
            case 10: case 20: case 30:
                if (owner.insertionPoint.getCoordinate(Coords.axisOf(code)) != value) {
                    Debug.warn("Diverting insertion positions in MTEXT and embedded column data for group %0: %1 != %2",
                            code, owner.insertionPoint.getCoordinate(Coords.axisOf(code)), value);
                }
                return true;
            case 40:
                if (owner.referenceRectangleWidth != value) {
                    Debug.warn("Diverting reference rectangle width in MTEXT and embedded column data: %0 != %1",
                            owner.referenceRectangleWidth, value);
                }
                return true;
            case 41:
                if (owner.referenceRectangleHeight != value) {
                    Debug.warn("Diverting reference rectangle height in MTEXT and embedded column data: %0 != %1",
                            owner.referenceRectangleHeight, value);
                }
                return true;
            case 42:
                if (owner.horizontalSize != value) {
                    Debug.warn("Diverting horizontal text size in MTEXT and embedded column data: %0 != %1",
                            owner.horizontalSize, value);
                }
                return true;
            case 43:
                if (owner.verticalSize != value) {
                    Debug.warn("Diverting vertical text size in MTEXT and embedded column data: %0 != %1",
                            owner.verticalSize, value);
                }
                return true;
            case 44:
                width = value;
                return true;
            case 45:
                gutter = value;
                return true;
            case 46:
                // If group 72 was already read, its count sizes the array; otherwise the array
                // starts empty and grows by one per height. Every new slot starts as NaN.
                if (heights == null) {
                    heights = new double[count];
                    Arrays.fill(heights, Double.NaN);
                }
                int i = firstUnfilled(heights);
                if (i == heights.length) {
                    // need to expand
                    heights = Arrays.copyOf(heights, heights.length + 1);
                }
                // Example: count 2 and heights 5, 6, 7 give [5, NaN], then [5, 6], and then the
                // array grows to [5, 6, 7]. A height that is itself NaN leaves its slot marked
                // unfilled, so the next height overwrites it.
                heights[i] = value;
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the index of the first NaN, or the array length when every slot is filled.
     */
    private int firstUnfilled(double[] array) {
        int i = 0;
        while (i < array.length && !Double.isNaN(array[i])) i++;
        return i;
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 70:
                // Unknown codes fall back to TopLeft for the comparison. The owner's attachment
                // stays as it is.
                AttachmentPoint attachments = AttachmentPoint.fromCode(value, AttachmentPoint.TopLeft);
                if (attachments != owner.attachmentPosition) {
                    Debug.warn("Diverting attachments in MTEXT and embedded column data: %0 != %1",
                            owner.attachmentPosition, attachments);
                }
                return true;
            case 71:
                // Group 71 is read as an ordinal, with StaticColumns as the fallback; visitTable
                // writes the ordinal back.
                this.columnType = ColumnType.fromCode(value, ColumnType.StaticColumns);
                return true;
            case 72:
                this.count = value;
                return true;
            case 73:
                // Any non-zero value counts as true.
                this.flowReversed = value != 0;
                return true;
            case 74:
                this.autoHeight = value != 0;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        // Integer, long, string and binary groups are not handled by this class, so they are
        // reported as not consumed.
        return false;
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext context) {
        // Trims trailing unfilled slots, which are left when fewer heights arrive than the count
        // announced. Example: count 3 with two heights gives [4, 5, NaN], which becomes [4, 5].
        if (heights != null) {
            int i = firstUnfilled(heights);
            if (i < heights.length) {
                // found some not yet filled fields
                heights = Arrays.copyOf(heights, i);
            }
        }
        return true;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Writes only a warning when the target lacks DrawingVersion.D support.
        if (!writer.getTarget().isAtLeast(DrawingVersion.D)) {
            Debug.warn("Column settings not written in version %0!", writer.getTarget());
        } else {
            // The owner's values are repeated here because onDouble and onShort read them back for
            // comparison.
            writer.addString(101, DbObjectBase.embeddedObjectLabel);
            writer.addShort(70, owner.attachmentPosition.getCode());
            writer.writePoint3d(10, owner.insertionPoint);
            writer.writePoint3d(11, owner.xAxisDirection);
            writer.addDouble(40, owner.referenceRectangleWidth);
            writer.addDouble(41, owner.referenceRectangleHeight);
            writer.addDouble(42, owner.horizontalSize);
            writer.addDouble(43, owner.verticalSize);
            // The count (72) is written before the heights (46), so that reading can size the
            // heights array from it.
            writer.addShort(71, columnType.ordinal());
            writer.addShort(72, count);
            writer.addDouble(44, width);
            writer.addDouble(45, gutter);
            writer.addBoolean(73, flowReversed);
            writer.addBoolean(74, autoHeight);
            // One 46 group is written per height, in array order, so reading restores the same
            // order.
            if (heights != null) for (double h: heights) writer.addDouble(46, h);
        }
    }

    public void setColumnType(ColumnType columnType) {
        // Without listeners the value is assigned unconditionally. With listeners, an event fires
        // only when the value actually changes.
        if (changeSupport == null) {
            this.columnType = columnType;
        } else if (columnType != this.columnType) {
            ColumnType old = this.columnType;
            this.columnType = columnType;
            changeSupport.firePropertyChange("AC.MTEXT.COLUMN.type", old, columnType);
        }
    }

    public short getCount() {
        return count;
    }

    public void setCount(short count) {
        if (changeSupport == null) {
            this.count = count;
        } else if (count != this.count) {
            short old = this.count;
            this.count = count;
            changeSupport.firePropertyChange("AC.MTEXT.COLUMN.count", old, count);
        }
    }

    public void setFlowReversed(boolean flowReversed) {
        if (changeSupport == null) {
            this.flowReversed = flowReversed;
        } else if (flowReversed != this.flowReversed) {
            this.flowReversed = flowReversed;
            // The old value is the negation of the new one, because this branch is reached only
            // when the two differ.
            changeSupport.firePropertyChange("AC.MTEXT.COLUMN.flowReversed", !flowReversed, flowReversed);
        }
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        if (changeSupport == null) {
            this.autoHeight = autoHeight;
        } else if (autoHeight != this.autoHeight) {
            this.autoHeight = autoHeight;
            changeSupport.firePropertyChange("AC.MTEXT.COLUMN.flowReversed", !autoHeight, autoHeight);
        }
    }

    public void setWidth(double width) {
        if (changeSupport == null) {
            this.width = width;
        } else if (width != this.width) {
            double old = this.width;
            this.width = width;
            changeSupport.firePropertyChange("AC.MTEXT.COLUMN.width", old, width);
        }
    }

    public void setGutter(double gutter) {
        if (changeSupport == null) {
            this.gutter = gutter;
        } else if (gutter != this.gutter) {
            double old = this.gutter;
            this.gutter = gutter;
            changeSupport.firePropertyChange("AC.MTEXT.COLUMN.gutter", old, gutter);
        }
    }

    public double[] getHeights() {
        // Returns a copy, so changes made by the caller do not reach the stored heights.
        return heights.clone();
    }

    /**
     * Stores a clone of the argument. The event carries separate copies of the old and new arrays.
     */
    public void setHeights(double[] heights) {
        if (changeSupport == null) {
            this.heights = heights.clone();
        } else {
            double[] old = getHeights();
            this.heights = heights.clone();
            changeSupport.firePropertyChange("AC.MTEXT.COLUMN.heights", old, getHeights());
        }
    }

    @Override
    public void collect(Collection<Node> result) {
        // The column type is shown by its localised display name rather than its code. Heights
        // appear as one node each, and only when present.
        result.add(ValueEntry.create("infMTEXTcolType", columnType.getDisplayName(), 72));
        result.add(ValueEntry.create("infMTEXTcolCount", count, 73));
        result.add(ValueEntry.create("infMTEXTcolFlowReversed", flowReversed, 74));
        result.add(ValueEntry.create("infMTEXTcolAutoHeight", autoHeight, 75));
        result.add(ValueEntry.create("infMTEXTcolWidth", width, 44));
        result.add(ValueEntry.create("infMTEXTcolGutter", gutter, 45));
        if (this.heights != null) {
            for (double h: heights) {
                result.add(ValueEntry.create("infMTEXTcolHeight", h, 46));
            }
        }
    }
}
