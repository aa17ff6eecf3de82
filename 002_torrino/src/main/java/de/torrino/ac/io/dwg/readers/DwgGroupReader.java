/*
 * Reads a GROUP object: a description, two short flags turned into booleans, and a counted list of
 * entity handles. The handles are not looked up on the spot; each one is registered with the
 * reader together with the group's own handle as owner, and the callback puts the resolved object
 * into the group's entity collection.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * 72 -- GROUP entry
 * <pre>
 * Object data contents:
 *
 * TV   Description
 * BS   Anonymous flag
 * BS   Selectable flag
 * BL   Number of entities
 * H    Entity handle{ repeat }
 * </pre>
 */

class DwgGroupReader extends DwgObjectReader<AcGroup>
{

    public static final int DWG_OBJECT_TYPE = 72;

    @Override
    @NotNull
    protected AcGroup create(@NotNull DwgReader dwgReader)
    {
        return dwgReader.createGroup();
    }

    @Override
    protected void readObjectData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo readInfo, @NotNull AcGroup group) throws IOException
    {
        group.setDescription(dwgReader.readVariableText());
        // Any nonzero short counts as true for both flags, so 0 means not anonymous while 1 or 2
        // both mean anonymous.
        group.setAnonymous(dwgReader.readBitShort() != 0);
        group.setSelectable(dwgReader.readBitShort() != 0);
        final int entryCount = dwgReader.readBitLong();
        final long groupHandle = group.getHandle().getValue();
        for (int i = 0; i < entryCount; ++i)
        {
            dwgReader.readHandleAndAddResolver(groupHandle, h ->
            {
                final AcEntity object = h.getObjectAs(AcEntity.class);
                // A handle that resolves to something other than an AcEntity is reported and left
                // out, so the group can end up holding fewer entities than entryCount.
                if (object == null)
                {
                    Debug.error("Not an entity: %0!", h.getObject());
                }
                else
                {
                    group.getEntities().add(object);
                }
            });
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "GROUP";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public String getAcClass()
    {
        return "AcDbGroup";
    }

    @Override
    @NotNull
    public Class<AcGroup> getDecaffClass()
    {
        return AcGroup.class;
    }
}
