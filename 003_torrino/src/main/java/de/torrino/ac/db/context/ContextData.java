package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Common interface for context data (of any type) objects.
 */
public interface ContextData<T extends ContextData<T>> extends DxfReadInterface
{
    /**
     * Group code under which the "CONTEXT_DATA{" start marker is written. The matching END_MARKER
     * closes the block; in AbstractBasicContextData it is written with group code 301.
     */
    short CONTEXT_DATA_START_CODE = 300;
    /**
     * Closing text paired with the start marker. Readers and writers must agree on it, so changing
     * it breaks the framing of every context data block.
     */
    String END_MARKER = "}";

    /**
     * Returns the AutoCAD object to which this context data belongs.
     *
     * @return The AutoCAD object to which this context data belongs.
     */
    @NotNull AcHandledObject<?> getOwner();

    /**
     * Returns the AutoCAD class name of this context data.
     *
     * @return The AutoCAD class name of this context data.
     */
    @NotNull String getAutocadClassName();

    /**
     * Returns the DXF record name of this context data.
     *
     * @return The DXF record name of this context data.
     */
    @NotNull String getDxfRecordName();

    /**
     * Accept a {@link ContextDataVisitor}.
     *
     * @param visitor The {@code ContextDataVisitor} to accept.
     */
    void accept(final @NotNull ContextDataVisitor visitor);

    /**
     * Returns a {@code ContextData} that is a deep clone of this one.
     *
     * @param cloneOwner The owner of the clone.
     * @param context The clone context.
     * @return A {@code ContextData} that is a deep clone of this one.
     */
    @NotNull T getDeepClone(final @NotNull AcHandledObject<?> cloneOwner, final @NotNull CloneContext context);

    /**
     * Writes this {@code ContextData} to the provided {@code DXF} writer.
     *
     * @param writer         The {@code DXF} writer to write to.
     * @param withoutMarkers If the start and end markers are omitted.
     *
     * @throws AcException on write problems
     */
    void write(final @NotNull ExtendedDxfWriter writer, final boolean withoutMarkers) throws AcException;
}
