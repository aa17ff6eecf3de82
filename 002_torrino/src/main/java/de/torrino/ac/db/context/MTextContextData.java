package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcScale;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.MText;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.PropertyInfoProvider;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Empty;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Primitives;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Text-specific context data.
 *
 * @see AcMText
 */
public class MTextContextData implements AnnotationScaleContextData.EntityRelatedData<MTextContextData>
{
    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMTextObjectContextData";

    @NotNull
    private AcMText.Attachment attachment;
    @NotNull
    private IVector3D xAxisDirection;
    @NotNull
    private IPoint3D insertionPoint;
    private double referenceRectangleWidth;
    private double referenceRectangleHeight;
    private double horizontalTextSize;
    private double verticalTextSize;
    @Nullable
    private ColumnInfo columnInfo;

    /**
     * Default constructor, creates a new instance with sane default values. A default constructed is usually not valid
     * after creation, consider to call {@link #updateFrom(AcMText)}.
     */
    public MTextContextData()
    {
        this.attachment = AcMText.Attachment.TopLeft;
        this.xAxisDirection = IVector3D.X_AXIS;
        this.insertionPoint = IPoint3D.ZERO;
    }

    /**
     * Create a new instance from the given text.
     * @param mText the MTEXT, must not be {@code null}
     */
    public MTextContextData(@NotNull AcMText mText)
    {
        // Column settings are not taken from the text; they stay null here.
        updateFrom(mText);
    }

    /**
     * Copy constructor.
     * @param src the source
     */
    MTextContextData(@NotNull MTextContextData src)
    {
        this.attachment = src.attachment;
        // Points and vectors are copied so the copy does not share mutable geometry with its
        // source.
        this.insertionPoint = src.insertionPoint.getCopy();
        this.xAxisDirection = src.xAxisDirection.getCopy();
        this.referenceRectangleWidth = src.referenceRectangleWidth;
        this.referenceRectangleHeight = src.referenceRectangleHeight;
        this.horizontalTextSize = src.horizontalTextSize;
        this.verticalTextSize = src.verticalTextSize;
        if (src.columnInfo != null)
        {
            // Column settings are deep copied too, including their heights array.
            this.columnInfo = new ColumnInfo(src.columnInfo);
        }
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public MTextContextData getDeepCopy(@NotNull CloneContext ctx)
    {
        // The clone context is not needed because this data holds no handle references.
        return new MTextContextData(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void collectReferences(@NotNull final AcHandledObject.HandleCollector collector)
    {
        // don't collect anything
    }

    /**
     * Changes the values to the settings of the given text.
     * @param mText the MTEXT, must not be {@code null}
     */
    public final void updateFrom(@NotNull AcMText mText)
    {
        // Column settings are left as they were, so an update keeps existing columns.
        attachment = mText.getAttachmentPosition();
        xAxisDirection = mText.getXAxisDirection().getCopy();
        insertionPoint = mText.getInsertionPoint().getCopy();
        referenceRectangleWidth = mText.getReferenceRectangleWidth();
        referenceRectangleHeight = mText.getReferenceRectangleHeight();
        horizontalTextSize = mText.getHorizontalTextSize();
        verticalTextSize = mText.getVerticalTextSize();
    }

    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState readState)
    {
        switch (code)
        {
            case 70: // Attachment point
                // An unknown value keeps the current attachment instead of failing.
                attachment = AcMText.Attachment.fromInternal(value, attachment);
                return true;

            case 71: // Column type
            {
                if (value == 0)
                {
                    columnInfo = null;
                }
                else
                {
                    // A nonzero type creates a fresh ColumnInfo, discarding any earlier column
                    // groups, so 71 must precede the other column groups to keep them.
                    columnInfo = new ColumnInfo(AcMText.ColumnType.fromInternal(value, AcMText.ColumnType.StaticColumns));
                }
                return true;
            }

            default:
                // any other code not handled here has to be related to the column model
                return columnInfo != null && columnInfo.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState readState)
    {
        switch (code)
        {
            case 10:
            case 20:
            case 30: // x-axis direction
                // The coordinate code selects which component of the vector is replaced.
                xAxisDirection = CoordHelper.set(xAxisDirection, code, value);
                return true;

            case 11:
            case 21:
            case 31: // insertion point
                insertionPoint = CoordHelper.set(insertionPoint, code, value);
                return true;

            case 40: // reference rectangle width
                referenceRectangleWidth = value;
                return true;

            case 41: // reference rectangle height
                referenceRectangleHeight = value;
                return true;

            case 42: // horizontal text size
                horizontalTextSize = value;
                return true;

            case 43: // vertical text size
                verticalTextSize = value;
                return true;

            default:
                // Same rule as for short values: without a preceding column type these codes are
                // not consumed.
                return columnInfo != null && columnInfo.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState readState)
    {
        return columnInfo == null || columnInfo.finishRead(readState);
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator writePreparator)
    {
        if (columnInfo != null)
        {
            columnInfo.prepareWrite(writePreparator);
        }
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        writer.writeInt16(70, attachment.getInternalValue());
        writer.write(10, xAxisDirection);
        writer.write(11, insertionPoint);
        writer.writeFloat(40, referenceRectangleWidth);
        writer.writeFloat(41, referenceRectangleHeight);
        writer.writeFloat(42, horizontalTextSize);
        writer.writeFloat(43, verticalTextSize);
        if (columnInfo == null) {
            // A missing ColumnInfo is written as the no-columns type, which reads back as null
            // because a 71 value of 0 clears the settings.
            writer.writeInt16(71, AcMText.ColumnType.NoColumns.ordinal());
        }
        else
        {
            // Column data writes its own 71 group, so the type is emitted exactly once either way.
            columnInfo.write(writer);
        }
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer)
    {
        consumer.accept(ObjectPropertyInfo.get("infMTEXTattach", attachment.getLocalizedDescription(), 70));
        consumer.accept(ObjectPropertyInfo.get("infMTEXTxAxisDir", xAxisDirection, 10, 20, 30));
        consumer.accept(ObjectPropertyInfo.get("infMTEXTinsertPoint", insertionPoint, 11, 21, 31));
        consumer.accept(ObjectPropertyInfo.get("infMTEXTrefWidth", referenceRectangleWidth, 40));
        consumer.accept(ObjectPropertyInfo.get("infMTEXTrefHeight", referenceRectangleHeight, 41));
        consumer.accept(ObjectPropertyInfo.get("infMTEXThorSize", horizontalTextSize, 42));
        consumer.accept(ObjectPropertyInfo.get("infMTEXTverSize", verticalTextSize, 43));
        if (columnInfo != null)
        {
            columnInfo.collectProperties(consumer);
        }
    }

    /**
     * Checks if column settings are present.
     * @return {@code true} if so
     */
    public boolean hasColumnSettings()
    {
        return columnInfo != null;
    }

    /**
     * Requires existing column settings, creating a default value if currently not present.
     * @param defaultType the default column type to use, only relevant when no column settings have been established
     *                    so far
     * @return the column settings
     */
    @NotNull
    public ColumnInfo requireColumnSettings(@NotNull AcMText.ColumnType defaultType)
    {
        if (columnInfo == null)
        {
            columnInfo = new ColumnInfo(defaultType);
        }
        return columnInfo;
    }

    /**
     * Discards column settings, if present.
     */
    public void discardColumnSettings()
    {
        // The null check is redundant for the result; after this call column settings are always
        // absent.
        if (columnInfo != null)
        {
            columnInfo = null;
        }
    }

    /**
     * Gets the 'attachment' property: "Attachment point".
     * @return the property value, not {@code null}
     */
    @NotNull
    public AcMText.Attachment getAttachment()
    {
        return attachment;
    }

    /**
     * Sets the 'attachment' property: "Attachment point".
     * @param attachment the property value, must not be {@code null}
     */
    public void setAttachment(@NotNull AcMText.Attachment attachment)
    {
        this.attachment = attachment;
    }

    /**
     * Gets the 'x Axis Direction' property: "The WCS direction of the text's X direction".
     * @return the property value, not {@code null}
     */
    @NotNull
    public IVector3D getXAxisDirection()
    {
        return xAxisDirection;
    }

    /**
     * Sets the 'x Axis Direction' property: "The WCS direction of the text's X direction".
     * @param xAxisDirection the property value, must not be {@code null}
     */
    public void setXAxisDirection(@NotNull IVector3D xAxisDirection)
    {
        this.xAxisDirection = xAxisDirection.getCopy();
    }

    /**
     * Gets the 'insertion point' property: "The WCS insertion point".
     * @return the property value, not {@code null}
     */
    @NotNull
    public IPoint3D getInsertionPoint()
    {
        return insertionPoint;
    }

    /**
     * Sets the 'insertion point' property: "The WCS insertion point".
     * @param insertionPoint the property value, must not be {@code null}
     */
    public void setInsertionPoint(@NotNull IPoint3D insertionPoint)
    {
        this.insertionPoint = insertionPoint.getCopy();
    }

    /**
     * Gets the 'reference rectangle width' property: "The word-wrap width".
     * @return the property value
     */
    public double getReferenceRectangleWidth()
    {
        return referenceRectangleWidth;
    }

    /**
     * Sets the 'reference rectangle width' property: "The word-wrap width".
     * @param referenceRectangleWidth the property value
     */
    public void setReferenceRectangleWidth(double referenceRectangleWidth)
    {
        this.referenceRectangleWidth = referenceRectangleWidth;
    }

    /**
     * Gets the 'reference rectangle height' property: "The actual height of the word-wrap rectangle.".
     * @return the property value
     */
    public double getReferenceRectangleHeight()
    {
        return referenceRectangleHeight;
    }

    /**
     * Sets the 'reference rectangle height' property: "The actual height of the word-wrap rectangle.".
     * @param referenceRectangleHeight the property value
     */
    public void setReferenceRectangleHeight(double referenceRectangleHeight)
    {
        this.referenceRectangleHeight = referenceRectangleHeight;
    }

    /**
     * Gets the 'horizontal text size' property: "The horizontal size of each character.".
     * @return the property value
     */
    public double getHorizontalTextSize()
    {
        return horizontalTextSize;
    }

    /**
     * Sets the 'horizontal text size' property: "The horizontal size of each character.".
     * @param horizontalTextSize the property value
     */
    public void setHorizontalTextSize(double horizontalTextSize)
    {
        this.horizontalTextSize = horizontalTextSize;
    }

    /**
     * Gets the 'vertical text size' property: "The vertical size of each character.".
     * @return the property value
     */
    public double getVerticalTextSize()
    {
        return verticalTextSize;
    }

    /**
     * Sets the 'vertical text size' property: "The vertical size of each character.".
     * @param verticalTextSize the property value
     */
    public void setVerticalTextSize(double verticalTextSize)
    {
        this.verticalTextSize = verticalTextSize;
    }

    /**
     * Gets the 'column info' property: "The settings for the columns. May be {@code null} if not present.".
     * @return the property value
     */
    @Nullable
    public ColumnInfo getColumnInfo()
    {
        return columnInfo;
    }

    /**
     * Sets the 'column info' property: "The settings for the columns. May be {@code null} if not present.".
     * @param columnInfo the property value
     */
    public void setColumnInfo (@Nullable ColumnInfo columnInfo)
    {
        this.columnInfo = columnInfo;
    }

    /**
     * Settings for text columns.
     */
    public static class ColumnInfo implements DxfIOInterface, PropertyInfoProvider
    {
        /**
         * EED tag for column data.
         */
        public static final String EED_TAG_COLUMN_INFO_BEGIN = "ACAD_MTEXT_COLUMN_INFO_BEGIN";
        /**
         * DXF group for {@link #EED_TAG_COLUMN_INFO_BEGIN}.
         */
        public static final DxfGroup GROUP_COLUMN_INFO_BEGIN = new DxfStringGroup((short) 1000,
                                                                                  EED_TAG_COLUMN_INFO_BEGIN);

        /**
         * EED tag for column data.
         */
        public static final String EED_TAG_COLUMN_INFO_END = "ACAD_MTEXT_COLUMN_INFO_END";
        /**
         * DXF group for {@link #EED_TAG_COLUMN_INFO_END}.
         */
        public static final DxfGroup GROUP_COLUMN_INFO_END = new DxfStringGroup((short) 1000,
                                                                                EED_TAG_COLUMN_INFO_END);
        /**
         * String starting the 'ACAD' EED element defining an associated scale.
         */
        public static final String EED_PREFIX_SCALE_KEY = "ACAD_MTEXT_CONTEXT_DATA_SCALE_KEY: ";

        /**
         * The property name for the column type:: {@value}.
         */
        public static final String PROPERTY_TYPE = "AC.MTEXT.COLUMN.type";

        /**
         * The property name for the column count:: {@value}.
         */
        public static final String PROPERTY_COUNT = "AC.MTEXT.COLUMN.count";

        /**
         * The property name for the column flow direction:: {@value}.
         */
        public static final String PROPERTY_FLOW_REVERSED = "AC.MTEXT.COLUMN.flowReversed";

        /**
         * The property name for the column auto height:: {@value}.
         */
        public static final String PROPERTY_AUTO_HEIGHT = "AC.MTEXT.COLUMN.autoHeight";

        /**
         * The property name for the column width:: {@value}.
         */
        public static final String PROPERTY_WIDTH = "AC.MTEXT.COLUMN.width";

        /**
         * The property name for the column gutter width:: {@value}.
         */
        public static final String PROPERTY_GUTTER = "AC.MTEXT.COLUMN.gutter";

        /**
         * The property name for the column heights:: {@value}.
         */
        public static final String PROPERTY_HEIGHTS = "AC.MTEXT.COLUMN.heights";

        /**
         * Transient, so listeners are not carried along when an instance is serialized.
         */
        private transient PropertyChangeSupport propertyChangeSupport;
        @NotNull
        private AcMText.ColumnType type;
        private int count;
        private boolean flowReversed;
        private boolean autoHeight;
        private double columnWidth;
        private double gutterWidth;
        private double[] heights;

        /**
         * Create a new instance.
         * @param type the column type
         */
        public ColumnInfo(@NotNull AcMText.ColumnType type)
        {
            this.type = type;
        }

        /**
         * Copy constructor.
         * @param src the source
         */
        public ColumnInfo(@NotNull ColumnInfo src)
        {
            this.type = src.type;
            this.count = src.count;
            this.flowReversed = src.flowReversed;
            this.autoHeight = src.autoHeight;
            this.columnWidth = src.columnWidth;
            this.gutterWidth = src.gutterWidth;
            if (src.heights != null)
            {
                this.heights = src.heights.clone();
            }
        }

        /**
         * Adds a listener that will be notified about changes made to the column settings. As long as no listener
         * has been added, setters will not send change notifications.
         * @param listener the listener to add, must not be {@code null}
         */
        public synchronized void addPropertyChangeListener(@NotNull final PropertyChangeListener listener)
        {
            // Change support is created lazily, so instances without listeners carry no support
            // object and their setters fire nothing.
            if (propertyChangeSupport == null)
            {
                propertyChangeSupport = new PropertyChangeSupport(this);
            }
            propertyChangeSupport.addPropertyChangeListener(listener);
        }

        /**
         * Removes a previously added listener.
         * @param listener the listener to remove, must not be {@code null}
         */
        public synchronized void removePropertyChangeListener(@NotNull final PropertyChangeListener listener)
        {
            if (propertyChangeSupport != null)
            {
                propertyChangeSupport.removePropertyChangeListener(listener);
            }
        }

        @Override
        public boolean setGroup(final short code, final double value, @NotNull final DxfReadState readState)
        {
            switch (code)
            {
                case 44: // column width
                    this.columnWidth = value;
                    return true;

                case 45: // gutter width
                    this.gutterWidth = value;
                    return true;

                // Heights arrive as repeated 46 groups; each one fills the first NaN slot, so
                // their order in the file is their column order.
                case 46: // height
                {
                    if (heights == null)
                    {
                        // The array is presized from the count read so far, so this relies on
                        // group 72 preceding the first 46; otherwise the array starts empty and
                        // grows by one per height.
                        heights = new double[count];
                        Arrays.fill(heights, Double.NaN);
                    }
                    int pos = firstNaN(heights);
                    if (pos == heights.length)
                    {
                        // More heights than the announced count are not dropped but appended one
                        // slot at a time; e.g. count 2 with three 46 groups gives length 3.
                        heights = Arrays.copyOf(heights, heights.length + 1);
                    }
                    heights[pos] = value;
                    return true;
                }

                default:
                    return false;
            }
        }

        /**
         * Returns the index of the first NaN, or values.length when every slot is filled.
         */
        private int firstNaN(@NotNull final double[] values)
        {
            int result = 0;
            while (result < values.length && !Double.isNaN(values[result]))
            {
                result++;
            }
            return result;
        }

        @Override
        public boolean setGroup(final short code, final short value, @NotNull final DxfReadState readState)
        {
            switch (code)
            {
                case 71: // type
                    // An unknown internal value falls back to static columns rather than failing
                    // the read.
                    this.type = AcMText.ColumnType.fromInternal(value, AcMText.ColumnType.StaticColumns);
                    return true;

                case 72: // count
                    // Read unsigned so counts up to 65535 survive the signed 16-bit DXF value,
                    // matching the range setCount accepts.
                    this.count = Primitives.unsigned(value);
                    return true;

                case 73: // auto height
                    this.autoHeight = value != 0;
                    return true;

                case 74: // flow direction
                    this.flowReversed = value != 0;
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public boolean setGroup(final short code, final int value, @NotNull final DxfReadState readState)
        {
            return false;
        }

        @Override
        public boolean setGroup(final short code, final long value, @NotNull final DxfReadState readState)
        {
            return false;
        }

        @Override
        public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState readState)
        {
            return false;
        }

        @Override
        public boolean setGroup(final short code, @NotNull final byte[] value, @NotNull final DxfReadState readState)
        {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull final DxfReadState readState)
        {
            // Trims slots still NaN after reading, e.g. count 3 with only two 46 groups leaves a
            // length-2 array, so heights never hold placeholder NaNs after a finished read.
            if (heights != null)
            {
                int pos = firstNaN(heights);
                if (pos < heights.length)
                {
                    heights = Arrays.copyOf(heights, pos);
                }
            }
            return true;
        }

        @Override
        public void prepareWrite(@NotNull final WritePreparator writePreparator)
        {
        }

        @Override
        public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
        {
            // The type is written by ordinal while reading uses fromInternal; both must agree for
            // a round trip.
            writer.writeInt16 (71, type.ordinal());
            writer.writeInt16(72, count);
            writer.writeFloat(44, columnWidth);
            writer.writeFloat(45, gutterWidth);
            writer.write(73, autoHeight);
            writer.write(74, flowReversed);
            if (heights != null)
            {
                for (double height : heights)
                {
                    writer.writeFloat(46, height);
                }
            }
        }

        /**
         * Gets the column type.
         * @return a non-{@code null} value
         */
        @NotNull
        public AcMText.ColumnType getType()
        {
            return type;
        }

        /**
         * Sets the column type.
         * @param type the new type, must not be {@code null}
         */
        public void setType(@NotNull AcMText.ColumnType type)
        {
            // Without listeners the value is assigned unconditionally; with listeners, equal
            // values are skipped so no event fires for a no-op.
            if (propertyChangeSupport == null)
            {
                this.type = type;
            }
            else if (type != this.type)
            {
                AcMText.ColumnType old = this.type;
                this.type = type;
                propertyChangeSupport.firePropertyChange(PROPERTY_TYPE, old, type);
            }
        }

        /**
         * Gets the number of columns.
         * @return the column count
         */
        public int getCount()
        {
            return count;
        }

        /**
         * Sets the number of columns.
         * @param count the column count in the interval [0,2^16[
         */
        public void setCount(int count)
        {
            if (count < 0 || count >= 0x10000)
            {
                throw new IllegalArgumentException("Column count out of range [0,2^16[");
            }
            if (propertyChangeSupport == null)
            {
                this.count = count;
            }
            else if (count != this.count)
            {
                int old = this.count;
                this.count = count;
                propertyChangeSupport.firePropertyChange(PROPERTY_COUNT, old, count);
            }
        }

        /**
         * Checks if the column flow is reversed.
         * @return the flow state
         */
        public boolean isFlowReversed()
        {
            return flowReversed;
        }

        /**
         * Sets the column flow direction.
         * @param flowReversed {@code true} for reversed flow
         */
        public void setFlowReversed(boolean flowReversed)
        {
            if (propertyChangeSupport == null)
            {
                this.flowReversed = flowReversed;
            }
            else if (flowReversed != this.flowReversed)
            {
                this.flowReversed = flowReversed;
                // The old value is simply the negation, since the branch is only reached when the
                // value actually changes.
                propertyChangeSupport.firePropertyChange(PROPERTY_FLOW_REVERSED, !flowReversed, flowReversed);
            }
        }

        /**
         * Checks if the column heights are automatic.
         * @return {@code true} if heights are automatic
         */
        public boolean isAutoHeight()
        {
            return autoHeight;
        }

        /**
         * Sets the auto height state.
         * @param autoHeight {@code true} for automatic column heights
         */
        public void setAutoHeight(boolean autoHeight)
        {
            if (propertyChangeSupport == null)
            {
                this.autoHeight = autoHeight;
            }
            else if (autoHeight != this.autoHeight)
            {
                this.autoHeight = autoHeight;
                propertyChangeSupport.firePropertyChange(PROPERTY_AUTO_HEIGHT, !autoHeight, autoHeight);
            }
        }

        /**
         * Returns the column width.
         * @return the width
         */
        public double getColumnWidth()
        {
            return columnWidth;
        }

        /**
         * Sets the column width.
         * @param columnWidth the wanted width
         */
        public void setColumnWidth(double columnWidth)
        {
            if (propertyChangeSupport == null)
            {
                this.columnWidth = columnWidth;
            }
            else if (columnWidth != this.columnWidth)
            {
                double old = this.columnWidth;
                this.columnWidth = columnWidth;
                propertyChangeSupport.firePropertyChange(PROPERTY_WIDTH, old, columnWidth);
            }
        }

        /**
         * Returns the gutter width.
         * @return the gutter width
         */
        public double getGutterWidth()
        {
            return gutterWidth;
        }

        /**
         * Sets the gutter width.
         * @param gutterWidth the wanted gutter width
         */
        public void setGutterWidth(double gutterWidth)
        {
            if (propertyChangeSupport == null)
            {
                this.gutterWidth = gutterWidth;
            }
            else if (gutterWidth != this.gutterWidth)
            {
                double old = this.gutterWidth;
                this.gutterWidth = gutterWidth;
                propertyChangeSupport.firePropertyChange(PROPERTY_GUTTER, old, gutterWidth);
            }
        }

        /**
         * Returns the effective gutter width.
         * If no positive gutter width is set and there are at least 2 columns, the gutter width is calculated
         * from the text's reference rectangle width.
         * @param text  the MTEXT using this ColumnInfo
         * @return the gutter width
         */
        public double getEffectiveGutterWidth(@NotNull final MText text)
        {
            // Without a positive gutter and with at least two columns, the gutter is the leftover
            // width shared between the gaps, e.g. width 100, 3 columns of 30 gives (100 - 90) / 2
            // = 5.
            return gutterWidth > 0.0 || count < 2
                    ? gutterWidth
                    : (text.getEffectiveReferenceRectangleWidth() - columnWidth * count) / (count - 1);
        }

        /**
         * Gets the heights for the columns. The result might not contain an explicit entry for each column,
         * the result will then contain only the defined items.
         * Use {@link #getEffectiveColumnHeights(MText, double)} to retrieve a valid array of heights.
         *
         * @return the heights
         * @see #getEffectiveColumnHeights(MText, double)
         * @see #isAutoHeight()
         */
        @Deprecated
        public double[] getHeights()
        {
            // Returns a copy, or a shared empty array when no heights were read or set.
            return heights == null ? Empty.DOUBLE_ARRAY : heights.clone();
        }

        /**
         * Sets the heights for the columns.
         * @param heights the height array
         */
        public void setHeights(@NotNull double... heights)
        {
            if (propertyChangeSupport == null)
            {
                // The argument is cloned so later changes by the caller do not alter the stored
                // heights.
                this.heights = heights.clone();
            }
            else
            {
                // The old view is taken before the array is replaced, so listeners receive the
                // previous heights and not the new ones twice.
                DoubleIndexable old = getColumnHeights();
                this.heights = heights.clone();
                propertyChangeSupport.firePropertyChange(PROPERTY_HEIGHTS, old, getColumnHeights());
            }
        }

        /**
         * Returns the heights of the columns as an indexable.
         * Note that this indexable will only provide an explicitly defined heights.
         * @return the heights
         * @see #getEffectiveColumnHeights(MText, double)
         * @see #isAutoHeight()
         */
        @NotNull
        public DoubleIndexable getColumnHeights()
        {
            // This is a view on the internal array, not a copy.
            return heights == null ? DoubleIndexable.emptyIndexable() : DoubleIndexable.viewArray(heights);
        }

        /**
         * Sets the column heights from an indexable.
         * Use this setter to set an explicit column height.
         * @param heights the heights
         */
        public void setColumnHeights(@NotNull final DoubleIndexable heights)
        {
            // This setter fires no change event, unlike setHeights.
            this.heights = heights.toArray();
        }

        /**
         * Returns the heights of the columns as an indexable.
         * This indexable will provide an explicitly defined or automatically calculated heights.
         * @param mText the MTEXT object holding this info
         * @param exceedsHeight the total height the columns have to cover together
         * @return the heights
         * @see #getColumnHeights()
         * @see #isAutoHeight()
         */
        @NotNull
        public DoubleIndexable getEffectiveColumnHeights(@NotNull final MText mText, final double exceedsHeight)
        {
            // Explicit heights are only used when there is exactly one per column; otherwise all
            // columns get the same derived height.
            if (heights == null || heights.length != count)
            {
                double r = mText.getReferenceRectangleHeight();
                final double newValue;
                // If each column at the reference height together covers the needed height, that
                // height is kept; e.g. r 10, 3 columns, needed 25 keeps 10, needed 45 gives 15
                // each.
                if (r * count >= exceedsHeight)
                {
                    newValue = r;
                }
                else
                {
                    // We distribute the entire available height to all columns
                    newValue = exceedsHeight / count;
                }
                // With count 0 this is an empty indexable and the division above is never needed
                // for it.
                return DoubleIndexable.viewByIndex(count, i -> newValue);
            }
            return getColumnHeights();
        }

        @Override
        public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer)
        {
            consumer.accept(ObjectPropertyInfo.get ("infMTEXTcolType", type.getLocalizedDescription(), 71));
            consumer.accept(ObjectPropertyInfo.get("infMTEXTcolCount", count, 72));
            consumer.accept(ObjectPropertyInfo.get("infMTEXTcolFlowReversed", flowReversed, 74));
            consumer.accept(ObjectPropertyInfo.get("infMTEXTcolAutoHeight", autoHeight, 73));
            consumer.accept(ObjectPropertyInfo.get("infMTEXTcolWidth", columnWidth, 44));
            consumer.accept(ObjectPropertyInfo.get("infMTEXTcolGutter", gutterWidth, 45));
            if (heights != null)
            {
                for (double height : heights)
                {
                    consumer.accept(ObjectPropertyInfo.get("infMTEXTcolHeight", height, 46));
                }
            }
        }

        /**
         * Builds a list of ColumnInfo entries from the EED.
         * @param mText the MTEXT object
         * @return the indexable, or {@code null} when the MTEXT object doesn't contain 'ACAD' EED or the
         *         column data in the EED is invalid
         * @throws NullPointerException when {@code mText} is {@code null}
         */
        @Nullable
        public static Indexable<OrderedPair<AcScale, ColumnInfo>> fromEED(@NotNull AcMText mText)
        {
            RootExtendedDataEntry ed = mText.getExtendedData("ACAD");
            if (ed == null)
            {
                return null;
            }
            DxfGroup[] groups = ed.getGroups(false);
            Indexable<DxfGroup> groupIndexable = Indexable.viewArray(groups);

            List<OrderedPair<AcScale, ColumnInfo>> result = new LinkedList<>();

            int startPos = groupIndexable.findFirst(GROUP_COLUMN_INFO_BEGIN::equals);
            while (startPos >= 0)
            {
                int pos = startPos + 1;
                ColumnInfo ci = null;
                AcScale scale = null;
                // The group after a BEGIN marker is read without a bounds check, so a BEGIN that
                // is the last group of the EED runs past the array.
                DxfGroup g = groupIndexable.get(pos);
                // An optional scale key may directly follow the BEGIN marker; without it the entry
                // is stored with a null scale, which is what the single-scale lookup matches for a
                // null argument.
                if (g.getCode() == 1000 && g.getContentAsString().startsWith(EED_PREFIX_SCALE_KEY))
                {
                    String key = g.getContentAsString().substring(EED_PREFIX_SCALE_KEY.length());
                    ++pos;
                    scale = mText.getDrawing().getScaleByDescription(key);
                    // An unknown scale description is only logged, and the entry is still kept
                    // with a null scale, so it becomes indistinguishable from an entry that had no
                    // scale key.
                    if (scale == null)
                    {
                        Debug.error("Couldn't find scale by its description: %0", key);
                    }
                }
                while (pos < groupIndexable.size())
                {
                    g = groupIndexable.get(pos++);
                    if (GROUP_COLUMN_INFO_END.equals(g))
                    {
                        if (ci == null)
                        {
                            Debug.error("Missing column type in EED of %0!", mText);
                            // Any malformed block discards the whole result, including blocks that
                            // were already parsed successfully.
                            return null;
                        }
                        result.add(OrderedPair.create(scale, ci));
                        break;
                    }
                    // Inside a column block every item is a 1070 group holding a column sub-code,
                    // followed by one datum group whose code depends on that sub-code.
                    if (g.getCode() != 1070)
                    {
                        Debug.error("Expecting group with code %0 but got %1 for %&2!", (short) 1070, g.getCode(), mText);
                        return null;
                    }

                    short code = g.int16Value();
                    // The datum is consumed before the switch, so an unknown sub-code still skips
                    // exactly one group and parsing stays aligned.
                    DxfGroup datum = groupIndexable.get(pos++);
                    switch (code)
                    {
                        // The type must come before every other item in the block; all other
                        // sub-codes reject a missing ColumnInfo, and a second type is treated as
                        // corrupt data.
                        case 75:   // Type
                        {
                            if (datum.getCode() != 1070)
                            {
                                Debug.error("Expecting group with code %0 but got %1 for %2!",
                                        (short) 1070, datum.getCode(), mText);
                                return null;
                            }
                            AcMText.ColumnType type = AcMText.ColumnType.fromInternal(datum.int16Value());
                            if (type == null)
                            {
                                Debug.error("Unsupported column type %0 for EED of %1!", datum.int16Value(), mText);
                                return null;
                            }
                            if (ci != null)
                            {
                                Debug.error("Duplicate column info in EED of %0!", mText);
                                return null;
                            }
                            ci = new ColumnInfo(type);
                            break;
                        }

                        case 76:   // Count
                        {
                            if (ci == null)
                            {
                                Debug.error("Missing column type in EED of %0!", mText);
                                return null;
                            }
                            if (datum.getCode() != 1070)
                            {
                                Debug.error("Expecting group with code %0 but got %1 for %2!",
                                        (short) 1070, datum.getCode(), mText);
                                return null;
                            }
                            // setCount rejects values outside [0,2^16[, so a negative signed
                            // 16-bit count throws IllegalArgumentException here instead of
                            // returning null.
                            ci.setCount(datum.int16Value());
                            break;
                        }

                        case 78:   // Flow Reversed
                        {
                            if (ci == null)
                            {
                                Debug.error("Missing column type in EED of %0!", mText);
                                return null;
                            }
                            if (datum.getCode() != 1070)
                            {
                                Debug.error("Expecting group with code %0 but got %1 for %2!",
                                        (short) 1070, datum.getCode(), mText);
                                return null;
                            }
                            ci.setFlowReversed(datum.booleanValue());
                            break;
                        }

                        case 79:   // Auto Height
                        {
                            if (ci == null)
                            {
                                Debug.error("Missing column type in EED of %0!", mText);
                                return null;
                            }
                            if (datum.getCode() != 1070)
                            {
                                Debug.error("Expecting group with code %0 but got %1 for %2!",
                                        (short) 1070, datum.getCode(), mText);
                                return null;
                            }
                            ci.setAutoHeight(datum.booleanValue());
                            break;
                        }

                        case 48:   // Width
                        {
                            if (ci == null)
                            {
                                Debug.error("Missing column type in EED of %0!", mText);
                                return null;
                            }
                            if (datum.getCode() != 1040)
                            {
                                Debug.error("Expecting group with code %0 but got %1 for %2!",
                                        (short) 1040, datum.getCode(), mText);
                                return null;
                            }
                            ci.setColumnWidth(datum.doubleValue());
                            break;
                        }

                        case 49:   // Gutter
                        {
                            if (ci == null)
                            {
                                Debug.error("Missing column type in EED of %0!", mText);
                                return null;
                            }
                            if (datum.getCode() != 1040)
                            {
                                Debug.error("Expecting group with code %0 but got %1 for %2!",
                                        (short) 1040, datum.getCode(), mText);
                                return null;
                            }
                            ci.setGutterWidth(datum.doubleValue());
                            break;
                        }

                        case 50:   // Height
                        {
                            if (ci == null)
                            {
                                Debug.error("Missing column type in EED of %0!", mText);
                                return null;
                            }
                            if (datum.getCode() != 1070)
                            {
                                Debug.error("Expecting group with code %0 but got %1 for %2!",
                                        (short) 1070, datum.getCode(), mText);
                                return null;
                            }
                            // The height count is read unsigned, so a stored -1 yields 65535
                            // expected 1040 groups; each one is consumed from the same group list
                            // without a bounds check.
                            int heightCount = Primitives.unsigned(datum.int16Value());
                            double[] heights = new double[heightCount];
                            for (int i = 0; i < heightCount; i++)
                            {
                                DxfGroup hg = groupIndexable.get(pos++);
                                if (hg.getCode() != 1040)
                                {
                                    Debug.error("Expecting group with code %0 but got %1 for %2!",
                                            (short) 1040, hg.getCode(), mText);
                                    return null;
                                }
                                heights[i] = hg.doubleValue();
                            }
                            ci.setHeights(heights);
                            break;
                        }
                    }
                }

                // The next search starts at the current position, which is the group following
                // the END marker.
                startPos = groupIndexable.findNext(GROUP_COLUMN_INFO_BEGIN::equals, pos);
            }

            return Indexable.viewList(result);
        }

        /**
         * Retrieves a specific ColumnInfo instance from the EED.
         *
         * @param mText the MTEXT object, must not be {@code null}
         * @param scale the scale to look for, {@code null} to look for the entry without a scale
         * @return the matching ColumnInfo, or {@code null} if no such ColumnInfo exists in the MTEXT object
         */
        @Nullable
        public static ColumnInfo fromEED(@NotNull AcMText mText, @Nullable AcScale scale)
        {
            Indexable<OrderedPair<AcScale, ColumnInfo>> list = fromEED(mText);
            // Scales are compared by identity, so the argument must be the same instance the
            // drawing returns from its scale lookup.
            return list == null ? null : list.firstMatch(entry -> entry.first == scale, OrderedPair::getValue);
        }
    }
}
