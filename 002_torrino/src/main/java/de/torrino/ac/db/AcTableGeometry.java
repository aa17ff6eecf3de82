package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.generics.mda.TwoDimensionalReadAccess;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Table geometry object (TABLEGEOMETRY), holding the cell geometries of an {@link AcTable}.
 * Each cell geometry may contain several content geometries.
 */
public class AcTableGeometry extends AcObject<AcTableGeometry> {
    public static final String DXF_RECORD_NAME = "TABLEGEOMETRY";
    public static final String AUTOCAD_CLASS_NAME = "AcDbTableGeometry";

    /**
     * Key for the per-read cell counter in DxfReadState. It exists only after group 92 has been
     * read, so cell groups that arrive before 92 are rejected as out of order.
     */
    private static final String KEY_CELL_INDEXER = "AcTableGeometry#CELLINDEXER";          // NON-NLS

    /**
     * Geometry of one content item in a table cell.
     */
    public static class ContentGeometry implements DxfIOInterface {
        /**
         * Position of cell content, relative to cell top left corner.
         */
        private @NotNull IVector3D topLeftOffset;
        /**
         * Position of cell content, relative to cell center.
         */
        private @NotNull IVector3D centerOffset;

        /**
         * Content width.
         */
        private double contentWidth;
        /**
         * Content height.
         */
        private double contentHeight;
        /**
         * Width.
         */
        private double width;
        /**
         * Height.
         */
        private double height;

        private int unknownInt; // TODO: What's this, AutoCAD?

        public ContentGeometry() {
            topLeftOffset = IVector3D.ZERO;
            centerOffset = IVector3D.ZERO;
        }

        /* package */ ContentGeometry(@NotNull ContentGeometry copy) {
            topLeftOffset = copy.topLeftOffset;
            centerOffset = copy.centerOffset;
            contentWidth = copy.contentWidth;
            contentHeight = copy.contentHeight;
            width = copy.width;
            height = copy.height;
            unknownInt = copy.unknownInt;
        }

        /**
         * Basic constructor.
         *
         * @param topLeftOffset  position of cell content, relative to cell top left corner
         * @param centerOffset   position of cell content, relative to cell center
         * @param contentWidth   content width
         * @param contentHeight  content height
         * @param width          width
         * @param height         height
         * @param unknownInt     unknown integer value
         */
        public ContentGeometry(
                @NotNull IVector3D topLeftOffset,
                @NotNull IVector3D centerOffset,
                double contentWidth,
                double contentHeight,
                double width,
                double height,
                int unknownInt
        ) {
            // Stores the results of getCopy rather than the caller's vectors. The setters below do
            // the same.
            this.topLeftOffset = topLeftOffset.getCopy();
            this.centerOffset = centerOffset.getCopy();
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.width = width;
            this.height = height;
            this.unknownInt = unknownInt;
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
            // DXF coordinate convention: codes 10/20/30 are the x/y/z of one point, and 11/21/31
            // of a second point. CoordHelper.set replaces only the component that matches the
            // code.
            switch (groupCode) {
                case 10:
                case 20:
                case 30:
                    topLeftOffset = CoordHelper.set(topLeftOffset, groupCode, value);
                    return true;
                case 11:
                case 21:
                case 31:
                    centerOffset = CoordHelper.set(centerOffset, groupCode, value);
                    return true;
                case 43:
                    contentWidth = value;
                    return true;
                case 44:
                    contentHeight = value;
                    return true;
                case 45:
                    width = value;
                    return true;
                case 46:
                    height = value;
                    return true;
                default:
                    break;
            }
            // Returning false tells the caller this content geometry did not take the group.
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            // 95 is the only integer group a content geometry accepts.
            if (groupCode == 95) {
                unknownInt = value;
                return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // Group 10 has to come first for each content. When reading, CellGeometry starts a new
            // ContentGeometry on 10 and sends the following groups to it.
            writer.write(10, topLeftOffset);
            writer.write(11, centerOffset);

            writer.writeFloat(43, contentWidth);
            writer.writeFloat(44, contentHeight);
            writer.writeFloat(45, width);
            writer.writeFloat(46, height);

            // 95 is written last, so on reading it lands on the content that the preceding 10
            // opened.
            writer.writeInt32(95, unknownInt);
        }

        // --- Accessors and setters ----------------------------------------------------------------------------------

        @NotNull
        public IVector3D getTopLeftOffset() {
            // Returns the stored vector itself. The setter stores a copy.
            return topLeftOffset;
        }

        public void setTopLeftOffset(@NotNull IVector3D topLeftOffset) {
            this.topLeftOffset = topLeftOffset.getCopy();
        }

        @NotNull
        public IVector3D getCenterOffset() {
            return centerOffset;
        }

        public void setCenterOffset(@NotNull IVector3D centerOffset) {
            this.centerOffset = centerOffset.getCopy();
        }

        public double getContentWidth() {
            return contentWidth;
        }

        public void setContentWidth(double contentWidth) {
            this.contentWidth = contentWidth;
        }

        public double getContentHeight() {
            return contentHeight;
        }

        public void setContentHeight(double contentHeight) {
            this.contentHeight = contentHeight;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public int getUnknownInt() {
            return unknownInt;
        }

        public void setUnknownInt(int unknownInt) {
            this.unknownInt = unknownInt;
        }
    }

    /**
     * Inner (non-static) class, because setUnknownHandle checks against the enclosing table
     * geometry's drawing.
     */
    public class CellGeometry implements DxfIOInterface {
        /**
         * Initial flag value for cells that are not read from a file. Group 93 overwrites it when
         * reading.
         */
        private int flags = 0x07;
        private double cellContentWidth;
        private double cellContentHeight;
        private @Nullable
        AcHandle unknownHandle;
        private List<ContentGeometry> contentGeometries;


        public CellGeometry() {
            contentGeometries = new ArrayList<>(1);
        }

        /* package */ CellGeometry(@NotNull CellGeometry copy, @NotNull CloneContext cloneContext) {
            flags = copy.flags;
            cellContentWidth = copy.cellContentWidth;
            cellContentHeight = copy.cellContentHeight;
            // The handle is only set once the clone context clones the referenced object. Until
            // then it stays null in the copy.
            if (copy.unknownHandle != null)
                cloneContext.addCloneListener(copy.unknownHandle, CloneContext.CloneCreation.SharedCreate, (original, clone) -> unknownHandle = clone);
            // Each content geometry goes through its copy constructor, so the copy gets its own
            // ContentGeometry instances.
            contentGeometries = Types.map(copy.contentGeometries, ContentGeometry::new);
        }

        public void collectReferences(@NotNull HandleCollector collector) {
            collector.add(unknownHandle);
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
            // Group 10 appends a new content geometry. All other content groups update the last
            // one added. A content group before any 10 has nothing to attach to, so it throws.
            switch (groupCode) {
                case 10:
                case 11:
                case 20:
                case 21:
                case 30:
                case 31:
                case 43:
                case 44:
                case 45:
                case 46:
                    ContentGeometry contentGeometry;
                    if (groupCode == 10) {
                        contentGeometry = new ContentGeometry();
                        contentGeometries.add(contentGeometry);
                    } else {
                        if (contentGeometries.isEmpty()) {
                            throw new AcInternalException("Incorrect TABLEGEOMETRY group order!");
                        }
                        contentGeometry = contentGeometries.get(contentGeometries.size() - 1);
                    }
                    return contentGeometry.setGroup(groupCode, value, state);
                // 40 and 41 are cell-level sizes and do not go to a content geometry.
                case 40:
                    cellContentWidth = value;
                    return true;
                case 41:
                    cellContentHeight = value;
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 93:
                    flags = value;
                    return true;
                case 94:
                    // The count value itself is ignored. The list is reset and then grows by one
                    // entry per group 10 that follows.
                    contentGeometries = new ArrayList<>();
                    return true;
                case 95:
                    // 95 belongs to the most recently opened content geometry.
                    if (contentGeometries.isEmpty()) {
                        throw new AcInternalException("Incorrect TABLEGEOMETRY group order!");
                    }
                    ContentGeometry contentGeometry = contentGeometries.get(contentGeometries.size() - 1);
                    return contentGeometry.setGroup(groupCode, value, state);
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            // The referenced object may not have been read yet. The handle is resolved later
            // through the read state, which then assigns the field.
            if (groupCode == 330) {
                long handle = AcHandle.parseHandle(value);
                state.addHandleResolver(handle, h -> unknownHandle = h);
                return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return true;
        }

        /**
         * Prepares the content geometries for writing.
         *
         * @param preparator the preparator to use
         */
        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            for (ContentGeometry contentGeometry : contentGeometries) {
                contentGeometry.prepareWrite(preparator);
            }
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // 93 must open every cell. When reading, the enclosing table geometry advances its
            // cell counter on 93 only.
            writer.writeInt32(93, flags);
            writer.writeFloat(40, cellContentWidth);
            writer.writeFloat(41, cellContentHeight);
            writer.write(330, unknownHandle);

            // 94 must come before the contents, because reading it clears the content list.
            writer.writeInt32(94, contentGeometries.size());
            for (ContentGeometry contentGeometry : contentGeometries) {
                contentGeometry.write(writer);
            }
        }

        // --- Getters and setters ------------------------------------------------------------------------------------

        public int getFlagsValue() {
            return flags;
        }

        public void setFlagsValue(int flags) {
            this.flags = flags;
        }

        public double getCellContentWidth() {
            return cellContentWidth;
        }

        public void setCellContentWidth(double cellContentWidth) {
            this.cellContentWidth = cellContentWidth;
        }

        public double getCellContentHeight() {
            return cellContentHeight;
        }

        public void setCellContentHeight(double cellContentHeight) {
            this.cellContentHeight = cellContentHeight;
        }

        public @Nullable
        AcHandle getUnknownHandle() {
            return unknownHandle;
        }

        public void setUnknownHandle(@Nullable AcHandle unknownHandle) {
            if (unknownHandle != null) {
                // A referenced object must belong to the same drawing as this table geometry.
                AcFileObject.checkSameDrawing(AcTableGeometry.this.getDrawing(), unknownHandle.getObject());
            }
            this.unknownHandle = unknownHandle;
        }

        public List<ContentGeometry> getContentGeometries() {
            // Returns the live list. Changes to it change this cell directly.
            return contentGeometries;
        }

        public void setContentGeometries(List<ContentGeometry> contentGeometries) {
            // Copies the list, but the ContentGeometry elements are shared with the caller.
            this.contentGeometries = new ArrayList<>(contentGeometries);
        }
    }

    /**
     * The cell geometry array.
     */
    @NotNull
    private TwoDimensionalArray<CellGeometry> cellGeometries;

    /**
     * Basic constructor. Creates a table geometry with size 1 x 1, which can and should be resized.
     *
     * @param drawing the drawing
     */
    public AcTableGeometry(
            @NotNull Drawing drawing
    ) {
        // A 1 x 1 grid holding one default cell.
        this(drawing, 1, 1);
    }

    /**
     * Basic constructor.
     *
     * @param drawing the drawing
     * @param rows the number of rows
     * @param columns the number of columns
     */
    public AcTableGeometry(
            @NotNull Drawing drawing,
            int rows,
            int columns
    ) {
        super(drawing);

        cellGeometries = new TwoDimensionalArray<>(rows, columns);
        // Every slot gets its own CellGeometry, so no cell in the grid is null.
        cellGeometries.fillByIndex((x, y) -> new CellGeometry());
    }

    /**
     * Creates a table geometry sized for the given table.
     *
     * @param parentTable the parent table
     */
    public AcTableGeometry(@NotNull AcTable parentTable) {
        this(parentTable.getDrawing(), parentTable.getNumberRows(), parentTable.getNumberColumns());
    }

    /**
     * Deep clone for a given {@link CloneContext}.
     *
     * @param other        the object to deep-copy
     * @param cloneContext the clone context
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(other, cloneContext);

        AcTableGeometry copy = (AcTableGeometry) other;
        // Each cell is rebuilt with the CellGeometry copy constructor, bound to this object as the
        // enclosing instance.
        cellGeometries = copy.cellGeometries.getCopy(cgCopy -> new CellGeometry(cgCopy, cloneContext));
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);

        cellGeometries.linearized().forEach(cellGeometry -> cellGeometry.collectReferences(collector));
    }

    /**
     * Checks whether the given file version needs a {@link AcClass} entry.
     *
     * @param version the version which defines the carrying file
     * @return <code>true</code> if this object must be registered in a {@link AcClass} entry
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return true;
    }

    /**
     * Returns the capability flags.
     *
     * @return the capability. Never <code>null</code>.
     */
    @Override
    public @NotNull
    EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.CLONE_NO_PROXY_WARN;
    }

    /**
     * Returns the missing severity.
     *
     * @return the missing severity.
     * @see MissingSeverity
     */
    @Override
    public @NotNull
    MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    /**
     * Returns DWG privacy leak flags.
     *
     * @return the DWG privacy leak flags
     */
    @Override
    public @NotNull
    EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NONE;
    }

    /**
     * Returns DXF privacy leak flags.
     *
     * @return the DXF privacy leak flags
     */
    @Override
    public @NotNull
    EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NONE;
    }


    /**
     * Checks whether the given receiver drawing holds the same object as <code>this</code>.
     *
     * @param target the receiver drawing
     * @return always <code>null</code>
     */
    @Override
    public @Nullable
    AcTableGeometry getSameObject(@NotNull Drawing target) {
        return null;
    }

    /**
     * Factory method to create new objects.
     *
     * @param drawing the drawing
     * @return the new object. Never <code>null</code>
     */
    @Override
    protected @NotNull
    AcTableGeometry create(@NotNull Drawing drawing) {
        return new AcTableGeometry(drawing);
    }

    /**
     * Accepts a visitor (GOF visitor pattern)
     *
     * @param visitor the visitor
     */
    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the DXF record name.
     *
     * @return the DXF record name
     */
    @Override
    public @NotNull
    String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Returns the main AutoCAD class name.
     *
     * @return the main class name
     */
    @Override
    public @Nullable
    String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * The integer group data handler.
     *
     * @param groupCode the group code
     * @param value     the value
     * @param state     the current state
     * @return <code>true</code> if the group was handled
     * @throws de.torrino.ac.AcInternalException when the group order is invalid
     */
    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        // Groups are handled here only inside the AcDbTableGeometry subclass section. Everything
        // else goes to the superclass.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 90:
                    // Negative sizes are rejected. Zero is accepted.
                    if (value < 0) {
                        throw new AcInternalException("Invalid TABLEGEOMETRY row count!");
                    }
                    // Row count is sizeX and column count is sizeY. Each resize keeps the other
                    // dimension at its current value and fills the new slots with default cells.
                    cellGeometries = cellGeometries.resized(value, cellGeometries.sizeY(), (x, y) -> new CellGeometry());
                    return true;
                case 91:
                    if (value < 0) {
                        throw new AcInternalException("Invalid TABLEGEOMETRY column count!");
                    }
                    cellGeometries = cellGeometries.resized(cellGeometries.sizeX(), value, (x, y) -> new CellGeometry());
                    return true;
                case 92:
                    // A cell count that differs from rows * columns only produces a warning.
                    // Reading continues against the current grid size.
                    if (Debug.getWarningMode() && value != cellGeometries.sizeX() * cellGeometries.sizeY()) {
                        Debug.warn("\u00e4cells (%0) != #rows (%1) * #coluns (%2)",
                                value, cellGeometries.sizeX(), cellGeometries.sizeY());
                    }
                    // Starts at -1 so the first group 93 moves it to index 0.
                    state.setTemporaryData(KEY_CELL_INDEXER, new SimpleCounter(-1));
                    return true;
                case 93:
                case 94:
                case 95:
                    Counter cellIndexer = state.getTemporaryData(KEY_CELL_INDEXER, Counter.class);
                    if (cellIndexer == null) {
                        throw new AcInternalException("Incorrect TABLEGEOMETRY group order!");
                    }
                    // Only 93 advances to the next cell. 94 and 95 belong to the current cell.
                    if (groupCode == 93) {
                        cellIndexer.add1();
                    }

                    // Maps the linear index to row-major position: row = index / columns, column =
                    // index % columns. Example: with 3 columns, index 4 is row 1, column 1.
                    return cellGeometries
                            .getElementAt(cellIndexer.getValue() / cellGeometries.sizeY(), cellIndexer.getValue() % cellGeometries.sizeY())
                            .setGroup(groupCode, value, state);
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * The double group data handler.
     *
     * @param groupCode the group code
     * @param value     the value
     * @param state     the current state
     * @return <code>true</code> if the group was handled
     * @throws de.torrino.ac.AcInternalException when the group order is invalid
     */
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 10:
                case 11:
                case 20:
                case 21:
                case 30:
                case 31:
                case 40:
                case 41:
                case 43:
                case 44:
                case 45:
                case 46:
                    // Same cell routing as for integer groups. A double group before group 92
                    // throws.
                    Counter cellIndexer = state.getTemporaryData(KEY_CELL_INDEXER, Counter.class);
                    if (cellIndexer == null) {
                        throw new AcInternalException("Incorrect TABLEGEOMETRY group order!");
                    }
                    return cellGeometries
                            .getElementAt(cellIndexer.getValue() / cellGeometries.sizeY(), cellIndexer.getValue() % cellGeometries.sizeY())
                            .setGroup(groupCode, value, state);
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * The group data text handler.
     *
     * @param groupCode the group code
     * @param value     the value
     * @param state     the current state
     * @return <code>true</code> if the group was handled
     * @throws de.torrino.ac.AcInternalException when the group order is invalid
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 330:
                    // The cell's handle group goes to the current cell, and it must also come
                    // after group 92.
                    Counter cellIndexer = state.getTemporaryData(KEY_CELL_INDEXER, Counter.class);
                    if (cellIndexer == null) {
                        throw new AcInternalException("Incorrect TABLEGEOMETRY group order!");
                    }
                    return cellGeometries
                            .getElementAt(cellIndexer.getValue() / cellGeometries.sizeY(), cellIndexer.getValue() % cellGeometries.sizeY())
                            .setGroup(groupCode, value, state);
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Each cell is finished before the superclass. The cells' results are not checked.
        for (CellGeometry cellGeometry : cellGeometries.linearized()) {
            cellGeometry.finishRead(state);
        }
        return super.finishRead(state);
    }

    /**
     * Prepares the cell geometries and this object for writing.
     *
     * @param preparator the preparator to use
     */
    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        for (CellGeometry cellGeometry : cellGeometries.linearized()) {
            cellGeometry.prepareWrite(preparator);
        }
        super.prepareWrite(preparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The common object preamble is written first, before the table geometry groups.
        writePreamble(writer);

        // Row and column counts must precede 92 and the cells. Reading sizes the grid from 90/91
        // and starts cell indexing at 92.
        writer.writeInt32(90, cellGeometries.sizeX());
        writer.writeInt32(91, cellGeometries.sizeY());
        writer.writeUInt32(92, cellGeometries.sizeX() * cellGeometries.sizeY());

        // Cells are written in linearized() order. Reading places the n-th cell at row n /
        // columns, column n % columns, so the two orders have to agree.
        for (CellGeometry cellGeometry : cellGeometries.linearized()) {
            cellGeometry.write(writer);
        }
    }

    // --- Getters and setters ----------------------------------------------------------------------------------------

    /**
     * Returns the accessor to the read-only internal cell geometries.
     *
     * @return the accessor. Never <code>null</code>.
     */
    public @NotNull
    TwoDimensionalReadAccess<CellGeometry> getCellGeometries() {
        // Returns the internal array itself, exposed only through the read interface.
        return cellGeometries;
    }

    /**
     * Resizes the table geometry.
     *
     * @param newRows    the new number of rows
     * @param newColumns the new number of columns
     */
    public void resize(int newRows, int newColumns) {
        // Only rebuilds the grid when a dimension actually changes. Any newly created slots get
        // fresh default cells.
        if (cellGeometries.sizeX() != newRows || cellGeometries.sizeY() != newColumns) {
            cellGeometries = cellGeometries.resized(newRows, newColumns, (x, y) -> new CellGeometry());
        }
    }
}
