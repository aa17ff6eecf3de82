/*
 * Holds a lookup table for a dynamic block evaluation graph node and moves it to and from DXF.
 * Reading runs through a series of setGroup calls. Groups 92 and 93 give the row and column counts
 * and allocate the table. Each 302 group then fills the next cell row by row, and each 303 group
 * opens the next ColumnInfo, which takes groups 94 to 96, 281, 282, 304 and 305. The cursors for
 * this sequence live as temporary data in the DxfReadState, so 92 must come before 93, and 93
 * before any cell or column data. writeSubClassContent emits the same groups in the order the
 * reader expects.
 */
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
import de.torrino.generics.Copyable;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.mda.TwoDimensionalAccess;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.util.EnumBitMask;

/**
 * A <b>BLOCKLOOKUPACTION</b> pseudo-entity.
 *
 * All names derived from observations and blind guesses.
 *
 */
public class AcBlockLookupAction extends AcBlockAction<AcBlockLookupAction> {

    /** The name used for DXF communication. */
    public static final String DXF_RECORD_NAME = "BLOCKLOOKUPACTION";

    /** The AutoCAD class name used for DXF communication. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockLookupAction";

    /**
     * Temporary-data keys shared across the setGroup calls of one read: the pending row count, the
     * [row, column] cursor for the next 302 cell, and the counter of the current column info.
     */
    private static final String KEY_ROWS = "LookupAction.Rows";
    private static final String KEY_SETUP_INDEX = "LookupAction.Setup.Index";
    private static final String KEY_INFOS_INDEX = "LookupAction.ColumnInfos.Index";

    // Saved data

    /** The setups that shall be written into this object. */
    @NotNull
    private TwoDimensionalAccess<String> setups = TwoDimensionalAccess.empty();

    /** The infos for each of the table columns. */
    @NotNull
    private MutableIndexable<ColumnInfo> columnInfos = MutableIndexable.fromArray(new ColumnInfo[0]);

    /** Unknown flag. */
    private boolean unknownFlag;

    public AcBlockLookupAction(@NotNull Drawing drawingContext) {
        super(drawingContext);
    }

    public AcBlockLookupAction(@NotNull AcEvalGraph.Node evalGraph, @NotNull String actionName) {
        super(evalGraph, actionName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context) {
        super.deepCopyFrom(src, context);
        final AcBlockLookupAction other = ((AcBlockLookupAction) src);

        // The copy gets its own table and its own ColumnInfo objects, so later edits to either
        // object don't reach the other; the cell strings themselves are shared, being immutable.
        this.setups = new TwoDimensionalArray<>(other.setups);
        this.columnInfos = MutableIndexable.fromIndexable(other.columnInfos, ColumnInfo::getCopy);
        this.unknownFlag = other.unknownFlag;
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        // Groups are only taken here while the reader is inside this AutoCAD class; otherwise, and
        // for any code not listed, the parent class handles them.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
            case 92:
                // The row count is only parked here until group 93 supplies the column count,
                // since both are needed to size the table.
                state.setTemporaryData(KEY_ROWS, value);
                return true;

            case 93:
                final Integer rows = state.getTemporaryData(KEY_ROWS, Integer.class);
                if (rows == null) {
                    throw new AcInternalException("Missing group 92 before group 93!");
                }
                // The product is formed in long so an oversized table is caught instead of
                // wrapping; for example 70000 rows by 70000 columns gives 4,900,000,000, which is
                // above Integer.MAX_VALUE and is rejected, as is any negative count.
                if (rows < 0  ||  value < 0  ||  (long) rows * value > Integer.MAX_VALUE) {
                    throw new AcInternalException(String.format("Invalid lookup table size %d x %d!", rows, value));
                }

                // A zero-row table comes from zeroX with the column count rather than from a new
                // array.
                setups = rows == 0
                        ? TwoDimensionalAccess.zeroX(value)
                        : new TwoDimensionalArray<>(rows, value);

                // One fresh ColumnInfo per column replaces any earlier list, so right after this
                // group the number of infos equals the table's column count.
                columnInfos = MutableIndexable.init(setups.sizeY(), ColumnInfo::new);

                // The row count is no longer needed; the cell cursor starts at row 0, column 0 and
                // the info counter at -1, so the first 303 group moves it onto the first info.
                state.removeTemporaryData(KEY_ROWS);
                state.setTemporaryData(KEY_SETUP_INDEX, new int[2]);
                state.setTemporaryData(KEY_INFOS_INDEX, new SimpleCounter(-1));
                return true;

            case 94:  // Flags (ColumnInfo)
            case 95:  // Node index (ColumnInfo)
            case 96:  // Type (ColumnInfo)
                // Fails if no 303 group has opened a column info yet.
                final ColumnInfo columnInfo = getCurrentColumnInfo(state);
                return columnInfo.setGroup(groupCode, value, state);

            default:
                break;
            }
        }

        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
            case 280:
                // Any non-zero value reads as true.
                unknownFlag = value != 0;
                return true;

            case 281:
            case 282:
                // 281 and 282 set the editable flag and flag1 of the info opened by the latest 303
                // group.
                final ColumnInfo columnInfo = getCurrentColumnInfo(state);
                return columnInfo.setGroup(groupCode, value, state);

            default:
                break;
            }
        }

        return super.setGroup(groupCode, value, state);
    }

    /**
     * Returns the column info the counter points at. A missing counter, meaning group 93 has not
     * been read, ends the read with an exception. So does an index outside the list, such as the
     * starting -1 before any 303 group.
     */
    @NotNull
    private ColumnInfo getCurrentColumnInfo(@NotNull DxfReadState state) {
        final Counter infoIndex = state.getTemporaryData(KEY_INFOS_INDEX, Counter.class);
        if (infoIndex == null) {
            throw new AcInternalException("Group sequence broken!");
        }
        final int index = infoIndex.getValue();
        if (index < 0  ||  index >= columnInfos.size()) {
            throw new AcInternalException("Group sequence broken!");
        }
        return columnInfos.get(index);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // Marker groups leave the switch and so go on to the parent class's handling.
                case 100:
                case 1001:
                    // Can be ignored
                    break;

                case 301:
                    // Ignored, always written empty
                    return true;

                case 302:
                    // The cursor is absent both before group 93 and after the last cell, so a 302
                    // group in either position is rejected.
                    final int[] indices = state.getTemporaryData(KEY_SETUP_INDEX, int[].class);
                    if (indices == null  ||
                        indices[0] >= setups.sizeX()  ||
                        indices[1] >= setups.sizeY()) {
                        throw new AcInternalException("Group sequence broken!");
                    }

                    setups.setElement(value, indices);
                    // The column index advances first and wraps to 0 at the column count, moving
                    // to the next row. For a 2 x 3 table, after cell (0,2) the cursor becomes
                    // (1,0); after cell (1,2) the row index reaches 2, the cursor is removed, and
                    // any further 302 group fails.
                    if (++indices[1] >= setups.sizeY()) {
                        if (++indices[0] >= setups.sizeX()) {
                            state.removeTemporaryData(KEY_SETUP_INDEX);
                        }
                        indices[1] = 0;
                    }
                    return true;

                case 303:
                    final Counter infoIndex = state.getTemporaryData(KEY_INFOS_INDEX, Counter.class);
                    if (infoIndex == null) {
                        throw new AcInternalException("Group sequence broken!");
                    }
                    // Each 303 group starts the next column info, so the counter is advanced
                    // before delegating; the group's text goes into that info.
                    infoIndex.add1();
                    return getCurrentColumnInfo(state).setGroup(groupCode, value, state);

                case 304:   // Purpose (ColumnInfo)
                case 305:   // Custom property name (ColumnInfo)
                    // These attach to the info opened by the latest 303 group.
                    final ColumnInfo columnInfo = getCurrentColumnInfo(state);
                    return columnInfo.setGroup(groupCode, value, state);

                default:
                    // Unlike the int and short variants, unlisted string groups inside this class
                    // are reported as unhandled instead of being passed to the parent.
                    return false;
            }
        }

        return super.setGroup(groupCode, value, state);
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxf) throws AcException {
        // Parent content is written first; this class's own groups follow its subclass marker.
        super.writeSubClassContent(dxf);
        writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);

        // Row and column counts precede the cells because the reader needs both to size the table
        // before any 302 group arrives.
        dxf.writeInt32(92, setups.sizeX());
        dxf.writeInt32(93, setups.sizeY());

        // A single empty 301 group precedes the cells; the reader accepts it and drops it.
        dxf.write(301, "");
        // Row-major order matches the reader's cursor, which advances the column index first.
        for (int x = 0; x < setups.sizeX(); x++) {
            for (int y = 0; y < setups.sizeY(); y++) {
                dxf.write(302, setups.getElementAt(x, y));
            }
        }

        // Each info writes its own 303 group first, which is what advances the reader's info
        // counter.
        for (ColumnInfo info : columnInfos) {
            info.write(dxf);
        }

        dxf.write(280, unknownFlag);
    }


    // **************************************

    public @NotNull TwoDimensionalAccess<String> getSetups() {
        // Returns the held table itself, so writes through it change what this action will write.
        return setups;
    }

    /**
     * This setter and setColumnInfos are independent of each other; after reading there is one
     * info per table column.
     */
    public void setSetups(@NotNull TwoDimensionalAccess<String> setups) {
        this.setups = setups;
    }

    /**
     * Returns the live list; changes made through it affect the written output.
     */
    public @NotNull MutableIndexable<ColumnInfo> getColumnInfos() {
        return columnInfos;
    }

    public void setColumnInfos(@NotNull MutableIndexable<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
    }

    public boolean isUnknownFlag() {
        return unknownFlag;
    }

    public void setUnknownFlag(boolean unknownFlag) {
        this.unknownFlag = unknownFlag;
    }

    // **************************************


    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @Nullable AcBlockLookupAction getSameObject(@NotNull Drawing targetDrawing) {
        // No matching object is looked up in the target drawing; null is returned for any drawing.
        return null;
    }

    @Override
    protected @NotNull AcBlockLookupAction create(@NotNull Drawing drawingContext) {
        // Returns a new, empty action bound to the given drawing.
        return new AcBlockLookupAction(drawingContext);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion forVersion) {
        // Class registration is requested for every version.
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    // **************************************

    /**
     * A column info.
     */
    public static class ColumnInfo implements DxfIOInterface, Copyable<ColumnInfo> {

        /**
         * Fields start as empty strings, zero and false, except custom, which starts as "Custom";
         * reading only overwrites the fields whose groups appear.
         */
        @NotNull
        private String unknown = "";
        private int flags;

        private int nodeIndex;
        private int type;

        private boolean flag1;
        @NotNull
        private String custom = "Custom";
        private boolean editable;
        private String purpose = "";

        public ColumnInfo() {
        }

        /**
         * Copies every field; all of them are primitives or immutable strings, so the copy shares
         * no mutable state with its source.
         */
        private ColumnInfo(@NotNull ColumnInfo src) {
            this.unknown = src.unknown;
            this.flags = src.flags;

            this.nodeIndex = src.nodeIndex;
            this.type = src.type;

            this.flag1 = src.flag1;
            this.custom = src.custom;
            this.editable = src.editable;
            this.purpose = src.purpose;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getNodeIndex() {
            return nodeIndex;
        }

        public void setNodeIndex(int nodeIndex) {
            this.nodeIndex = nodeIndex;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isFlag1() {
            return flag1;
        }

        public void setFlag1(boolean flag1) {
            this.flag1 = flag1;
        }

        public @NotNull String getCustom() {
            return custom;
        }

        public void setCustom(@NotNull String custom) {
            this.custom = custom;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public String getPurpose() {
            return purpose;
        }

        public void setPurpose(String purpose) {
            this.purpose = purpose;
        }

        // **************************************

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
            // Doubles, longs and byte arrays carry nothing for a column info and are reported as
            // unhandled.
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            switch (groupCode) {
            case 281:
                // Any non-zero value reads as true.
                editable = value != 0;
                return true;
            case 282:
                flag1 = value != 0;
                return true;
            default:
                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            switch (groupCode) {
            case 94:
                flags = value;
                return true;
            case 95:
                nodeIndex = value;
                return true;
            case 96:
                type = value;
                return true;

            default:
                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            switch (groupCode) {
            case 303:
                // In the reader's sequence, 303 is the group that opens this info, and its text
                // lands in the unknown field.
                unknown = value;
                return true;

            case 304:
                purpose = value;
                return true;

            case 305:
                custom = value;
                return true;

            default:
                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator wp) {
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter dxf) throws AcException {
            // Group 303 must come first, since reading uses it to move to the next column info;
            // every later group written here then lands on this info.
            dxf.write(303, unknown);
            dxf.writeInt32(94, flags);
            dxf.writeInt32(95, nodeIndex);
            dxf.writeInt32(96, type);
            // Flag1 is written with 282 and editable with 281, matching how the reader assigns
            // these groups.
            dxf.write(282, flag1);
            dxf.write(305, custom);
            dxf.write(281, editable);
            dxf.write(304, purpose);
        }

        @Override
        public @NotNull ColumnInfo getCopy() {
            // Built through the copy constructor, so the result is independent of this info.
            return new ColumnInfo(this);
        }
    }

}
