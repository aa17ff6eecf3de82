/*
 * Cell content holding one DataValue plus a name written under group 300, which defaults to VALUE.
 * On read it accepts the CELLCONTENT_BEGIN marker. On group 300 it stores the name and pushes the
 * DataValue as the active reader, so the following groups go to the value. On CELLCONTENT_END it
 * pops itself off the reader stack. Block and field accessors throw, because getType reports this
 * content as a value.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Value content of a cell.
 */
public class ValueCellContent extends CellContent<ValueCellContent> {
    @NotNull
    private String valueName = "VALUE";
    @NotNull
    private DataValue value;

    /**
     * Create empty {@code ValueCellContent}.
     */
    public ValueCellContent() {
        // The default content wraps a fresh, empty DataValue, so value is never null.
        this(new DataValue());
    }

    /**
     * Create {@code ValueCellContent} with given data.
     * @param value the data
     */
    public ValueCellContent(@NotNull DataValue value) {
        this.value = value;
    }

    /**
     * ctor for cloning
     */
    protected ValueCellContent(@NotNull ValueCellContent other, @NotNull CloneContext context) {
        super(other, context);
        // The value is deep-cloned through the context, so the clone does not share its DataValue
        // with the source.
        this.value = other.value.getDeepClone(context);
    }

    @NotNull
    @Override
    public ValueCellContent getDeepClone(@NotNull CloneContext context) {
        return new ValueCellContent(this, context);
    }

    @Nullable
    @Override
    public AcBlockRecord getBlockRecord() {
        // Callers must check getType first; asking a value cell for a block record always throws.
        throw new AcInternalException("VALUE is not BLOCK!");
    }

    @Override
    public AcHandle getFieldHandle() {
        throw new AcInternalException("VALUE is not FIELD!");
    }

    @NotNull
    @Override
    protected CellContent<?> getRealContent() {
        // A value cell has no indirection, so its real content is itself.
        return this;
    }

    @NotNull
    @Override
    public CellContentFlags getType() {
        return CellContentFlags.Value;
    }

    @NotNull
    @Override
    public DataValue getValue() {
        return value;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Only the DataValue has read-time work to finish, so its result is passed straight
        // through.
        return value.finishRead(state);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        switch(groupCode) {
            case 1:
                if(value.equals("CELLCONTENT_BEGIN")) {
                    return true;
                }
                break;
            case 300:
                // The name is stored before the push because, once the value becomes the active
                // reader, the following groups go to it instead.
                this.valueName = value;
                StackedIOHelper.pushActiveReader(state, this.value);
                return true;
            case 309:
                if(value.equals("CELLCONTENT_END")) {
                    // This pops the reader only when the string is exactly CELLCONTENT_END.
                    StackedIOHelper.popActiveReader(state);
                    return true;
                }
                break;
            default:
                break;
        }

        // Unrecognised strings, including a group 1 string other than the begin marker, return
        // false.
        return false;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        this.value.prepareWrite(preparator);
    }

    @Override
    protected void writeContent(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The name is written before the value, so on read group 300 arrives first and pushes the
        // value reader ahead of the value's own groups.
        writer.write(300, valueName);
        this.value.write(writer);
    }

    @Override
    public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi) {
    }
}
