package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.table.CellStyleType;
import de.torrino.ac.db.table.ExtendedTableCellStyle;
import de.torrino.ac.db.table.TableCellStyle;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a CELLSTYLEMAP object
 *
 */
public class AcCellStyleMap extends AcObject<AcCellStyleMap>
{
    /**
     * The name of the record when reading/writing DXF. Its value is {@value}
     */
    public static final String DXF_RECORD_NAME = "CELLSTYLEMAP";
    /**
     * The name of the record when reading/writing DWG. It's internal only.
     * Its value is {@value}
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbCellStyleMap";
    /**
     * The dictionary key used for accessing from the extension dictionary.
     * Its value is {@value}
     */
    public static final String CELLSTYLEMAP_KEY = "ACAD_ROUNDTRIP_2008_TABLESTYLE_CELLSTYLEMAP";

    /**
     * Entries in read order. The count group 90 is derived from this list's size when writing and
     * never stored separately. getCellStyles() hands out this live list, so changes made through
     * it are what gets written.
     */
    @NotNull
    private final List<ExtendedTableCellStyle> cellStyles = new LinkedList<>();

    /**
     * Constructs a new <code>CELLSTYLEMAP</code> object.
     *
     * @param drawing The drawing which will own the object
     */
    public AcCellStyleMap(@NotNull final Drawing drawing)
    {
        super(drawing);
    }

    /**
     * Performs a "deep" copy of all attributes. Should be overridden by
     * subclasses.
     *
     * @param other the object to copy the values from
     * @param cs    cloning context
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> other, @NotNull final CloneContext cs)
    {
        // Runs after the superclass copy and appends clones, so it expects a freshly created map
        // with an empty list; a non-empty target would keep its own entries ahead of the copies.
        super.deepCopyFrom(other, cs);
        final AcCellStyleMap otherCellStyle = (AcCellStyleMap) other;
        for (final ExtendedTableCellStyle otherCellStyleEntry : otherCellStyle.cellStyles) {
            this.cellStyles.add(otherCellStyleEntry.getDeepClone(cs));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public AcCellStyleMap getSameObject(@NotNull final Drawing otherDrawing) {
        // Reports no counterpart in another drawing, so a cell style map is never matched to an
        // existing object there.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    protected AcCellStyleMap create(@NotNull final Drawing drawing) {
        return new AcCellStyleMap(drawing);
    }

    // ----------------------------------------------------- Attribute access

    /**
     * Get all cell style entries
     *
     * @return a list of cell style entries.
     */
    @NotNull
    public List<ExtendedTableCellStyle> getCellStyles() {
        return cellStyles;
    }

    /**
     * Returns the main class name in DWG files associated with the object.
     * This will be something like <code>AcDb2dPolyline</code> or
     * <code>AcDbCircle</code>.
     *
     * @return the main class name.
     */
    @Nullable
    @Override
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Returns the name of the object (not: entity!) in the DXF format.
     * The result must not be <code>null</code>.
     *
     * @return The name of the DXF record type. Given a
     *         DXF file excerpt like
     *         <pre>
     *            0
     *         POINT
     *         5
     *         25
     *         ...
     *         </pre>
     *         {@code getDxfRecordName()} of this {@code DxfPoint} object
     *         should return the string &quot;{@code POINT}&quot;.
     */
    @Override
    @NotNull
    public String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    /**
     * Initialize the attribute with information from the
     * DXF file.
     *
     * @param groupCode the DXF group code >= 0
     * @param value     the string value associated
     * @param state     the context to read from
     * @return {@code true} if the group has been read. {@code false} will probably result in a warning.
     */
    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
    {
        // While a nested table format or cell style block is open, every group goes to the
        // innermost reader. Its result is returned as is, including false for groups it does not
        // know. Groups are handled here only when no reader is active.
        final StackedDxfIOInterface childReader = StackedIOHelper.getActiveReader(state);
        if (childReader != null) {
            return childReader.setGroup(groupCode,value,state);
        }
        switch(groupCode)
        {
            case 1:
                if ("TABLEFORMAT_BEGIN".equals(value)) {
                    // Each TABLEFORMAT_BEGIN starts a new entry. Its index is the list size before
                    // adding, so entries are numbered 0, 1, 2 in file order.
                    final ExtendedTableCellStyle cellStyle = new ExtendedTableCellStyle(CellStyleType.Table, "CELLSTYLE", cellStyles.size());
                    cellStyles.add(cellStyle);
                    // From here on the new entry receives all groups until it pops itself from the
                    // stack.
                    StackedIOHelper.pushActiveReader(state, cellStyle);
                    return true;
                }
                if ("CELLSTYLE_BEGIN".equals(value)) {
                    // Attaches the block to the most recently added entry, so a TABLEFORMAT_BEGIN
                    // must come first. With an empty list, get(-1) throws
                    // IndexOutOfBoundsException.
                    StackedIOHelper.pushActiveReader(state, new IOHelper(cellStyles.get(cellStyles.size()-1)));
                    return true;
                }
                break;
            case 100:
                if (AUTOCAD_CLASS_NAME.equals(value)) {
                    // Entering this class's own section sets up the reader stack that the begin
                    // markers push onto. The group still goes on to the superclass below.
                    StackedIOHelper.initStack(state);
                }
                break;
            case 300:
                if ("CELLSTYLE".equals(value)) {
                    return true; // No need to store this value.
                }
                break;
        }
        return super.setGroup(groupCode,value,state);
    }

    /**
     * Initialize the attribute with information from the
     * DXF file.
     *
     * @param groupCode the DXF group code >= 0
     * @param value     the floating point value associated
     * @param state     the context to read from
     * @return {@code true} if the group has been read. {@code false} will probably result in a warning.
     */
    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
    {
        final StackedDxfIOInterface childReader = StackedIOHelper.getActiveReader(state);
        if (childReader != null) {
            return childReader.setGroup(groupCode,value,state);
        }
        return super.setGroup(groupCode,value,state);
    }

    /**
     * Initialize the attribute with information from the
     * DXF file.
     *
     * @param groupCode    the DXF group code >= 0
     * @param unsignedByte the unsigned 16-bit value associated
     * @param state        the context to read from
     * @return {@code true} if the group has been read. {@code false} will probably result in a warning.
     */
    @Override
    public boolean setGroup(final short groupCode, final short unsignedByte, @NotNull final DxfReadState state)
    {
        final StackedDxfIOInterface childReader = StackedIOHelper.getActiveReader(state);
        if (childReader != null) {
            return childReader.setGroup(groupCode,unsignedByte,state);
        }
        return super.setGroup(groupCode,unsignedByte,state);
    }

    /**
     * Initialize the attribute with information from the
     * DXF file.
     *
     * @param code        the DXF group code >= 0
     * @param unsignedInt the unsigned 32-bit value associated
     * @param state       the context to read from
     * @return {@code true} if the group has been read. {@code false} will probably result in a warning.
     */
    @Override
    public boolean setGroup(final short code, final int unsignedInt, @NotNull final DxfReadState state)
    {
        final StackedDxfIOInterface childReader = StackedIOHelper.getActiveReader(state);
        if (childReader != null) {
            return childReader.setGroup(code,unsignedInt,state);
        }
        // Inside this class's own section, group 90 holds the number of entries. It is skipped
        // because write() derives the count from the list size.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (code) {
                case 90:
                    return true;
            }
        }
        return super.setGroup(code,unsignedInt,state);
    }

    /**
     * Initialize the attribute with information from the
     * DXF file.
     *
     * @param code         the DXF group code >= 0
     * @param unsignedLong the unsigned 64-bit value associated
     * @param state        the context to read from
     * @return {@code true} if the group has been read. {@code false} will probably result in a warning.
     */
    @Override
    public boolean setGroup(final short code, final long unsignedLong, @NotNull final DxfReadState state)
    {
        final StackedDxfIOInterface childReader = StackedIOHelper.getActiveReader(state);
        if (childReader != null) {
            return childReader.setGroup(code, unsignedLong, state);
        }
        return super.setGroup(code,unsignedLong,state);
    }

    /**
     * Tells the object to read a chunk of binary data.
     *
     * @param groupCode the DXF group code
     * @param binData   the binary data
     * @param state     the context to read from
     * @return {@code true} if the call causes the value to be added. {@code false} otherwise
     */
    @Override
    public boolean setGroup(final short groupCode, @NotNull final byte[] binData, @NotNull final DxfReadState state)
    {
        final StackedDxfIOInterface childReader = StackedIOHelper.getActiveReader(state);
        if (childReader != null) {
            return childReader.setGroup(groupCode,binData,state);
        }
        return super.setGroup(groupCode,binData,state);
    }

    /**
     * Collects cell style information to be written
     *
     * @param preparator the prepare instance
     */
    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator)
    {
        // Each entry is prepared after the object's own data, in the same order write() emits
        // them.
        super.prepareWrite(preparator);
        for (final TableCellStyle style : cellStyles) {
            style.prepareWrite(preparator);
        }
    }

    /**
     * Generates DXF code for this object.
     *
     * @param out the writer to write to
     * @throws AcException      if writing fails
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
        writePreamble(out);
        // The count precedes the entries. An empty list writes 0 and nothing after it.
        out.writeInt32(90, cellStyles.size());
        for (final TableCellStyle style : cellStyles) {
            style.write(out);
        }
    }

    /**
     * Returns whether the class requires more than the default DWG class registration.
     * Should <i>not</i> call {@link Drawing#getPossibleClassInfo(String)}
     * because the call is already in progress!
     *
     * @param writeVersion the version which will be written to
     * @return always {@code true}
     */
    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion writeVersion) {
        return true;
    }

    /**
     * Returns the capability flags of this object.
     * @return {@link CapabilityFlags#CLONE_NO_PROXY_WARN}
     */
    @NotNull
    @Override
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.CLONE_NO_PROXY_WARN;
    }

    /**
     * Hook for external modifications.
     *
     * @param visitor the visitor that will be called
     */
    @Override
    public void accept(@NotNull final AcObjectVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Returns the severity of losing the object from a drawing.
     *
     * @return {@link MissingSeverity#Venial}
     */
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    /**
     * Returns the DWG privacy leak flags.
     *
     * @return the basic privacy leak flags plus {@link PrivacyLeakFlags#Name}
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Adds the Name flag on top of the basic flags. The DXF variant reuses this, so both
        // formats report the same set.
        return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name);
    }

    /**
     * Returns the DXF privacy leak flags.
     *
     * @return the same flags as {@link #getPrivacyLeakFlagsDwg()}
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getPrivacyLeakFlagsDwg();
    }

    /**
     * Reads one CELLSTYLE_BEGIN ... CELLSTYLE_END block into the entry it was created for. It only
     * stores id (90), cell type class (91) and style name (300), and answers every other group
     * with false. Its prepareWrite() and write() do nothing because the enclosing map prepares and
     * writes the entry itself.
     */
    private final class IOHelper implements StackedDxfIOInterface
    {
        @NotNull
        private final ExtendedTableCellStyle tableCellStyle;

        private IOHelper(@NotNull final ExtendedTableCellStyle tableCellStyle)
        {
            this.tableCellStyle = tableCellStyle;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void childPopped(@NotNull final DxfReadState state, @NotNull final StackedDxfIOInterface child)
        {
            // do nothing
        }

        /**
         * Collects CellStyle information to be written
         *
         * @param preparator the prepare instance
         */
        @Override
        public void prepareWrite(@NotNull final WritePreparator preparator)
        {
            // do nothing
        }

        /**
         * Generates DXF code for this object.
         *
         * @param out the writer to write to
         * @throws AcException      if writing fails
         */
        @Override
        public void write(@NotNull final ExtendedDxfWriter out) throws AcException
        {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean setGroup(final short groupCode, final short unsignedByte, @NotNull final DxfReadState state) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean setGroup(final short groupCode, final int unsignedInt, @NotNull final DxfReadState state) {
            switch (groupCode)
            {
                case 90:
                    tableCellStyle.setId(unsignedInt);
                    return true;
                case 91:
                    // Unknown internal values fall back to Label rather than failing.
                    tableCellStyle.setCellTypeClass(AcTableStyle.CellTypeClass.fromInternal(unsignedInt, AcTableStyle.CellTypeClass.Label));
                    return true;
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean setGroup(final short groupCode, final long unsignedLong, @NotNull final DxfReadState state) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
            switch (groupCode)
            {
                case 300:
                    tableCellStyle.setCellStyleName(value);
                    return true;
                case 309:
                    // Only the end marker is consumed. Any other 309 value falls out of the switch
                    // and is reported as not read.
                    if ("CELLSTYLE_END".equals(value))
                    {
                        // Pops this helper so that following groups go back to the previous reader
                        // or to the map.
                        StackedIOHelper.popActiveReader(state);
                        return true;
                    }
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean setGroup(final short groupCode, @NotNull final byte[] binData, @NotNull final DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull final DxfReadState state) {
            return false;
        }
    }
}
