package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Table content data, adding a reference to the table style.
 */
public class AcDbTableContent extends AcFormattedTableData
{
    public final static String AUTOCAD_CLASS_NAME = "AcDbTableContent";

    private AcHandledObject<?> tableStyle;

    /**
     * Creates new instance
     *
     * @param tableOwner The table that owns this table data
     */
    public AcDbTableContent(@NotNull final AcHandledObject<?> tableOwner)
    {
        super(tableOwner);
    }

    /**
     * Clone constructor
     *
     * @param tableOwner The table that owns this table data
     * @param original   The original table data
     * @param cc         The clone context
     */
    public AcDbTableContent(@NotNull final AcHandledObject<?> tableOwner,
            @NotNull final AcDbTableContent original, @NotNull final CloneContext cc)
    {
        super(tableOwner, original, cc);
        if (original.tableStyle == null)
        {
            return;
        }
        // If the style's clone already exists in this context it is used directly. Otherwise a
        // listener fills the field once the shared clone is created, so the field can still be
        // null when this constructor returns.
        this.tableStyle = cc.getRegisteredClone(original.tableStyle);
        if (this.tableStyle == null)
        {
            cc.addCloneListener(original.tableStyle.getHandle(), CloneContext.CloneCreation.SharedCreate, (oh, nh) ->
                    this.tableStyle = nh.getObject());
        }
    }

    @Override
    public boolean setGroup(final short code, @NotNull final String str, @NotNull final DxfReadState state)
    {
        // Groups are handled here only while AcDbTableContent is the current subclass. Codes other
        // than 340 then return false instead of reaching the superclass.
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass()))
        {
            switch (code)
            {
                case 340:
                {
                    final Long handleValue = AcHandle.parseHandle(str);
                    // Handle 0 means no table style, so no resolver is added and the field stays
                    // null. The group still counts as consumed.
                    if (handleValue != 0L)
                    {
                        state.addHandleResolver(handleValue, (h) -> this.tableStyle = h.getObject());
                    }
                    return true;
                }
            }
            return false;
        }
        return super.setGroup(code, str, state);
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState state)
    {
        return super.finishRead(state);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        // The parent subclass groups come first, so the 100 marker and the 340 style handle follow
        // them.
        super.write(writer);

        writer.write(100, AUTOCAD_CLASS_NAME);
        writer.writeHandle(340, this.tableStyle);
    }

    /**
     * Returns the tableStyle.
     *
     * @return the tableStyle
     */
    public AcHandledObject<?> getTableStyle()
    {
        return this.tableStyle;
    }

    /**
     * Sets the tableStyle.
     *
     * @param tableStyle the tableStyle to set
     */
    public void setTableStyle(final AcHandledObject<?> tableStyle)
    {
        this.tableStyle = tableStyle;
    }
}
