/*
 * Frames a context data record's DXF output: the public write writes a start group (code 300, text
 * "CONTEXT_DATA{"), then the subclass's own groups, then an end group (code 301, text "}").
 * Subclasses supply only the body and keep the owner given at construction.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Base class for context data which writes its fields framed by start and end markers.
 */
public abstract class AbstractBasicContextData<T extends AbstractBasicContextData<T>> implements ContextData<T>
{
    public static final String CONTEXT_DATA_START_MARKER = "CONTEXT_DATA{";
    private static final DxfGroup CONTEXT_DATA_START_GROUP = new DxfStringGroup(ContextData.CONTEXT_DATA_START_CODE, CONTEXT_DATA_START_MARKER);

    /**
     * The end group uses code 301, one above the start code, and carries the closing brace marker.
     */
    private static final DxfGroup CONTEXT_DATA_END_GROUP = new DxfStringGroup((short)301, ContextData.END_MARKER);

    private final AcHandledObject<?> owner;

    protected AbstractBasicContextData(final AcHandledObject<?> owner)
    {
        this.owner = owner;
    }

    @Override
    public @NotNull AcHandledObject<?> getOwner()
    {
        return this.owner;
    }

    @Override
    public void write(final @NotNull ExtendedDxfWriter writer, final boolean withoutMarkers) throws AcException
    {
        // Both markers depend on the same flag, so output is either fully framed or bare.
        if (!withoutMarkers) writer.write(CONTEXT_DATA_START_GROUP);
        this.write(writer);
        if (!withoutMarkers) writer.write(CONTEXT_DATA_END_GROUP);
    }

    /**
     * Writes only the subclass's own groups; framing is left to the public write.
     */
    protected abstract void write(final @NotNull ExtendedDxfWriter writer) throws AcException;
}
