/*
 * Holds the linked-table layer of table data: the owning table, lists of columns and rows, and an
 * optional list of field handles. Reading is driven by group codes. A 100 marker for this subclass
 * starts a reader stack in the read state; int groups 90, 91 and 92 then set countdowns stored as
 * temporary state data. Each following 300 or 301 creates a column or row, which is pushed as the
 * active reader so that it takes the next groups, and each 360 adds a field handle once it is
 * resolved. Every setGroup overload hands groups to the active reader before looking at them
 * itself, and write emits the same codes in the same order. The nested ReadCellContent creates the
 * concrete cell content once it has seen a type flag.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Abstract linked table data representation.
 */
public abstract class AcLinkedTableData extends AcLinkedData
{
    public final static String AUTOCAD_CLASS_NAME = "AcDbLinkedTableData";

    public final static short CODE_DATA_BEGIN = 1;
    public final static short CODE_DATA_END = 309;
    public final static String SUFFIX_BEGIN = "_BEGIN";
    public final static String SUFFIX_END = "_END";

    /**
     * Number of columns still to read
     */
    private final static String KEY_COLUMNS_TO_GO = "AcLinkedTableData#ColumnsLeft";

    /**
     * Number of rows still to read
     */
    private final static String KEY_ROWS_TO_GO = "AcLinkedTableData#RowsLeft";

    /**
     * Number of field handles still to read
     */
    private final static String KEY_FIELDS_TO_GO = "AcLinkedTableData#FieldsLeft";

    /**
     * Number of cells still to read
     */
    static final String KEY_CELLS_TO_GO = "AcLinkedTableData#CellsLeft";

    /**
     * Number of contents still to read
     */
    static final String KEY_CONTENTS_TO_GO = "AcLinkedTableData#ContentsLeft";

    /**
     * The owning table object
     */
    @NotNull
    private final AcHandledObject<?> owner;

    /**
     * The columns
     */
    @NotNull
    private List<ColumnData> columns;

    /**
     * The rows
     */
    @NotNull
    private List<RowData> rows;

    /**
     * The referenced fields, if any
     */
    @Nullable
    private List<AcHandle> fieldHandles = null;

    /**
     * Creates new instance
     *
     * @param tableOwner The table that owns this table data
     */
    protected AcLinkedTableData(@NotNull final AcHandledObject<?> tableOwner)
    {
        // fieldHandles stays null until a positive code 92 count or addFieldReference creates the
        // list.
        this.owner = tableOwner;
        this.columns = new LinkedList<>();
        this.rows = new LinkedList<>();
    }

    /**
     * Clone constructor
     *
     * @param tableOwner The new table that owns this table data
     * @param original   The original table data
     * @param cc         The clone context
     */
    protected AcLinkedTableData(@NotNull final AcHandledObject<?> tableOwner,
                                @NotNull final AcLinkedTableData original, @NotNull final CloneContext cc)
    {
        // The superclass copies the name and the description.
        super(original);
        this.owner = tableOwner;
        // Same pattern as for rows: empty lists stay LinkedLists, while non-empty ones become
        // presized ArrayLists of deep clones made through the same clone context.
        if (original.columns.isEmpty())
        {
            this.columns = new LinkedList<>();
        }
        else
        {
            this.columns = new ArrayList<>(original.columns.size());
            for (ColumnData element : original.columns)
            {
                this.columns.add(element.getDeepClone(cc));
            }
        }
        if (original.rows.isEmpty())
        {
            this.rows = new LinkedList<>();
        }
        else
        {
            this.rows = new ArrayList<>(original.rows.size());
            for (RowData element : original.rows)
            {
                this.rows.add(element.getDeepClone(cc));
            }
        }
        // A null or empty field list leaves this clone's fieldHandles null, so write then emits a
        // 92 count of 0.
        if (original.fieldHandles == null || original.fieldHandles.isEmpty())
        {
            return;
        }
        this.fieldHandles = new ArrayList<>(original.fieldHandles.size());
        for (final AcHandle oh : original.fieldHandles)
        {
            // Gets null when the referenced field has not been cloned yet.
            final AcHandle nh = cc.getRegisteredCloneHandle(oh);
            this.fieldHandles.add(nh);
            // A null placeholder keeps the position of a field whose clone does not exist yet. The
            // listener replaces it, and the finished-cloning listener below removes the nulls left.
            if (nh == null)
            {
                // The slot index is captured now so the listener can fill the exact null
                // placeholder later. Indexes stay valid because nulls are only removed once
                // cloning is finished.
                final int index = this.fieldHandles.size() - 1;
                cc.addCloneListener(oh, CloneContext.CloneCreation.SharedCreate,
                        (foh, fnh) ->
                                this.fieldHandles.set(index, fnh));
            }
        }
        // Remove all null handles after cloning
        cc.addFinishedCloningListener(owner.getHandle(), (noh, nnh, cc2) -> {
            // Uses a ListIterator so that entries can be removed during the walk. For example,
            // [h1, null, h3] becomes [h1, h3] when the second field was never cloned.
            ListIterator<AcHandle> iterator = fieldHandles.listIterator();
            while (iterator.hasNext())
            {
                if (iterator.next() == null)
                {
                    iterator.remove();
                }
            }
        });
    }

    public void collectReferences(@NotNull final AcHandledObject.HandleCollector collector)
    {
        // The owner comes first; each column and row then adds its own references to the same
        // collector.
        collector.add(owner);
        columns.forEach(column -> column.collectReferences(collector));
        rows.forEach(row -> row.collectReferences(collector));
    }

    @Override
    public boolean setGroup(final short code, @NotNull final String str, @NotNull final DxfReadState state)
    {
        // An active nested reader gets every string group first, so this level only sees groups
        // after the stack has emptied.
        final DxfReadInterface ri = StackedIOHelper.getActiveReader(state);
        if (ri != null)
        {
            return ri.setGroup(code, str, state);
        }
        switch (code)
        {
            case 100:
            {
                // The subclass marker starts the reader stack. The marker then goes on to the
                // superclass, whose switch has no case for 100, so the call returns false.
                if (str.equals(AUTOCAD_CLASS_NAME))
                {
                    StackedIOHelper.initStack(state);
                }
                return super.setGroup(code, str, state);
            }
            default:
            {
                // Codes 300 and 301 are taken here only after the stack has started; before that,
                // code 300 reaches the superclass, where it sets the description.
                if (StackedIOHelper.isActive(state))
                {
                    switch (code)
                    {
                        case 300:
                        {
                            // Requires an earlier code 90 with a positive count, since that is the
                            // only place the countdown is stored. Once the countdown reaches 0,
                            // further 300 groups fall through to the superclass.
                            final Integer countDown = (Integer)state.getTemporaryData(KEY_COLUMNS_TO_GO);
                            assert countDown != null;
                            if (countDown > 0)
                            {
                                // The new column is named from the group value and pushed as the
                                // active reader, so the groups after it fill this column.
                                final ColumnData data = new ColumnData(str);
                                this.columns.add(data);

                                state.setTemporaryData(KEY_COLUMNS_TO_GO, countDown - 1);
                                StackedIOHelper.pushActiveReader(state, data);
                                return true;
                            }
                            break;
                        }
                        case 301:
                        {
                            final Integer countDown = (Integer)state.getTemporaryData(KEY_ROWS_TO_GO);
                            assert countDown != null;
                            if (countDown > 0)
                            {
                                final RowData data = new RowData(str);
                                this.rows.add(data);

                                state.setTemporaryData(KEY_ROWS_TO_GO, countDown - 1);
                                StackedIOHelper.pushActiveReader(state, data);
                                return true;
                            }
                            break;
                        }
                        case 360:
                        {
                            // The handle is added only when the resolver runs, so the list follows
                            // resolution order. The null check only guards against a 360 group
                            // that arrives without an earlier positive 92 count.
                            state.addHandleResolver(AcHandle.parseHandle(str),
                                    h ->
                                    {
                                        if (this.fieldHandles == null)
                                        {
                                            Debug.error("Missing field handles init!");
                                            this.fieldHandles = new LinkedList<>();
                                        }
                                        this.fieldHandles.add(h);
                                    });
                            return true;
                        }
                    }
                }
                return super.setGroup(code, str, state);
            }
        }
    }

    @Override
    public boolean setGroup(final short code, final int data, @NotNull final DxfReadState state)
    {
        // Int groups are only looked at after the stack has started; otherwise they are rejected.
        if (StackedIOHelper.isActive(state))
        {
            final DxfReadInterface ri = StackedIOHelper.getActiveReader(state);
            if (ri != null)
            {
                return ri.setGroup(code, data, state);
            }
            switch (code)
            {
                case 90:
                    // A positive count replaces the column list with a fresh ArrayList and stores
                    // the countdown. A count of 0 consumes the group and keeps the current list
                    // unchanged.
                    if (data > 0)
                    {
                        state.setTemporaryData(KEY_COLUMNS_TO_GO, data);
                        this.columns = new ArrayList<>();
                    }
                    return true;
                case 91:
                    if (data > 0)
                    {
                        state.setTemporaryData(KEY_ROWS_TO_GO, data);
                        this.rows = new ArrayList<>();
                    }
                    return true;
                case 92:
                    if (data > 0)
                    {
                        state.setTemporaryData(KEY_FIELDS_TO_GO, data);
                        this.fieldHandles = new ArrayList<>();
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * This and the double, short and long overloads only pass groups to an active nested reader;
     * with no reader active, or before the stack has started, they reject the group.
     */
    @Override
    public boolean setGroup(final short code, @NotNull final byte[] data, @NotNull final DxfReadState state)
    {
        if (StackedIOHelper.isActive(state))
        {
            final DxfReadInterface ri = StackedIOHelper.getActiveReader(state);
            if (ri != null)
            {
                return ri.setGroup(code, data, state);
            }
        }
        return false;
    }

    @Override
    public boolean setGroup(final short code, final double data, @NotNull final DxfReadState state)
    {
        if (StackedIOHelper.isActive(state))
        {
            final DxfReadInterface ri = StackedIOHelper.getActiveReader(state);
            if (ri != null)
            {
                return ri.setGroup(code, data, state);
            }
        }
        return false;
    }

    @Override
    public boolean setGroup(final short code, final short data, @NotNull final DxfReadState state)
    {
        if (StackedIOHelper.isActive(state))
        {
            final DxfReadInterface ri = StackedIOHelper.getActiveReader(state);
            if (ri != null)
            {
                return ri.setGroup(code, data, state);
            }
        }
        return false;
    }

    @Override
    public boolean setGroup(final short code, final long data, @NotNull final DxfReadState state)
    {
        if (StackedIOHelper.isActive(state))
        {
            final DxfReadInterface ri = StackedIOHelper.getActiveReader(state);
            if (ri != null)
            {
                return ri.setGroup(code, data, state);
            }
        }
        return false;
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState state)
    {
        // Calls finishRead on every column and row, even after one has failed, and returns false
        // if any of them failed.
        boolean rc = true;
        for (ColumnData column : this.columns)
        {
            if (!column.finishRead(state))
            {
                rc = false;
            }
        }
        for (RowData row : this.rows)
        {
            if (!row.finishRead(state))
            {
                rc = false;
            }
        }
        return rc;
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator)
    {
        for (ColumnData column : this.columns)
        {
            column.prepareWrite(preparator);
        }
        for (RowData row : this.rows)
        {
            row.prepareWrite(preparator);
        }
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        // Write order: the linked-data groups (marker, 1, 300), this marker, 90 with the columns,
        // 91 with the rows, then 92 with a 360 for each field. These are the codes setGroup reads
        // back.
        super.write(writer);

        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        writer.writeInt32(90, this.columns.size());
        for (ColumnData column : this.columns)
        {
            column.write(writer);
        }

        writer.writeInt32(91, this.rows.size());
        for (RowData row : this.rows)
        {
            row.write(writer);
        }

        if (this.fieldHandles != null && !this.fieldHandles.isEmpty())
        {
            writer.writeInt32(92, this.fieldHandles.size());
            for (AcHandle fieldHandle : this.fieldHandles)
            {
                writer.write(360, fieldHandle);
            }
        }
        else
        {
            // A null or empty field list still writes a count of 0, so a reader always sees a code
            // 92.
            writer.writeInt32(92, 0);
        }
    }

    /**
     * Adds the specified column data to this table data object.
     *
     * @param columnData The column data to add
     */
    public void addColumn(@NotNull final ColumnData columnData)
    {
        this.columns.add(columnData);
    }

    /**
     * Adds the specified row data to this table data object.
     *
     * @param rowData The row data to add
     */
    public void addRow(@NotNull final RowData rowData)
    {
        this.rows.add(rowData);
    }

    /**
     * Adds the specified field handle to this table data object.
     *
     * @param handle The field's handle to add
     */
    public void addFieldReference(@NotNull final AcHandle handle)
    {
        // Creates the list on first use, since fieldHandles may still be null here.
        if (this.fieldHandles == null)
        {
            this.fieldHandles = new LinkedList<>();
        }
        this.fieldHandles.add(handle);
    }

    /**
     * Cell content read stub.
     */
    public static class ReadCellContent extends CellContent<ReadCellContent>
    {
        /**
         * Stays null until a code 90 group chooses the concrete content; until then every getter
         * and write throws AcInternalException.
         */
        private CellContent<?> realContent;

        /**
         * Creates a new instance
         */
        public ReadCellContent()
        {
        }

        /**
         * Clone constructor
         *
         * @param original The original cell content stub instance
         * @param cc       The clone context
         */
        protected ReadCellContent(@NotNull final ReadCellContent original, @NotNull final CloneContext cc)
        {
            super(original, cc);
            if (original.realContent != null)
            {
                // getDeepClone returns the content's own clone type, so the result is cast back to
                // CellContent.
                this.realContent = (CellContent<?>)original.realContent.getDeepClone(cc);
            }
        }

        @Override
        @NotNull
        public ReadCellContent getDeepClone(@NotNull final CloneContext cc)
        {
            return new ReadCellContent(this, cc);
        }

        @Override
        @Nullable
        public AcBlockRecord getBlockRecord()
        {
            if (this.realContent == null)
            {
                throw new AcInternalException("Unfinished reading!");
            }
            return this.realContent.getBlockRecord();
        }

        @NotNull
        @Override
        public CellContentFlags getType()
        {
            if (this.realContent == null)
            {
                throw new AcInternalException("Unfinished reading!");
            }
            return this.realContent.getType();
        }

        @NotNull
        @Override
        public DataValue getValue()
        {
            if (this.realContent == null)
            {
                throw new AcInternalException("Unfinished reading!");
            }
            return this.realContent.getValue();
        }

        @Override
        public AcHandle getFieldHandle()
        {
            if (this.realContent == null)
            {
                throw new AcInternalException("Unfinished reading!");
            }
            return this.realContent.getFieldHandle();
        }

        @NotNull
        @Override
        protected CellContent<?> getRealContent()
        {
            if (this.realContent == null)
            {
                throw new AcInternalException("Unfinished reading!");
            }
            return this.realContent;
        }

        @Override
        public void childPopped(@NotNull final DxfReadState state, @NotNull final StackedDxfIOInterface poppedChild)
        {
        }

        @Override
        public boolean setGroup(final short code, final int data,
                @NotNull final DxfReadState state)
        {
            switch (code)
            {
                case 90:
                    // When several flags are set, Value wins over Field, and Field wins over
                    // Block. A mask with none of these three flags throws.
                    final EnumBitMask<CellContentFlags> mask = CellContentFlags.fromInternal(data);
                    if (mask.isSet(CellContentFlags.Value))
                    {
                        this.realContent = new ValueCellContent();
                    }
                    else if (mask.isSet(CellContentFlags.Field))
                    {
                        this.realContent = new FieldCellContent();
                    }
                    else if (mask.isSet(CellContentFlags.Block))
                    {
                        this.realContent = new BlockCellContent();
                    }
                    else
                    {
                        throw new AcInternalException("Unknown content type: " + data);
                    }
                    // The new content replaces this stub as the active reader, so every later
                    // group goes straight to it, while this stub passes getters and write on to
                    // it.
                    StackedIOHelper.exchangeActiveReader(state, this.realContent);
                    return true;
            }
            return false;
        }

        @Override
        public boolean finishRead(@NotNull final DxfReadState state)
        {
            // Returns true without checking realContent.
            return true;
        }

        @Override
        protected void writeContent(@NotNull final ExtendedDxfWriter writer) throws AcException
        {
        }

        @Override
        public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
        {
            // Writes only the real content; writeContent is empty because the stub has no groups
            // of its own.
            if (this.realContent == null)
            {
                throw new AcInternalException("Unfinished reading!");
            }
            this.realContent.write(writer);
        }
    }
}
