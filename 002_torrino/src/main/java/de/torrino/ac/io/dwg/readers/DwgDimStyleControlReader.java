/*
 * Reads the DIMSTYLE table control object into the drawing's existing DIMSTYLE collection, which
 * create returns instead of building a new one. After the base table control data, files from
 * R2000 on carry a count and that many extra handles. These are gathered through resolvers and
 * then appended to the table's dim style handle list by a late runner, in file order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DwgDimStyleControlReader extends DwgTableControlReader<AcDimStyle, AcTables.TableCollection<AcDimStyle>>
{
    public static final int DWG_OBJECT_TYPE = 0x44;
    private static final String DXF_OBJECT_TYPE = "TABLE DIMSTYLE";

    @Override
    protected @NotNull AcTables.TableCollection<AcDimStyle> create(@NotNull Drawing parameter)
    {
        return parameter.getTables().getTableDIMSTYLE();
    }

    @Override
    protected void readInternally(@NotNull DwgReader reader, @NotNull AcTables.TableCollection<AcDimStyle> table)
            throws IOException
    {
        // The base control fields precede the extra handle list, so super must run first.
        super.readInternally(reader, table);

        if (reader.isR2000AndNewer())
        {
            final char handleCount = reader.readRawChar();

            if (handleCount > 0)
            {
                // The table's own handle value is the base for resolving each extra handle.
                final long tableHandle = table.getHandle().getValue();
                final List<AcHandle> handles = new ArrayList<>(handleCount);

                for (int i = 0; i < handleCount; i++)
                {
                    final int readIndex = i;
                    // The null placeholder makes slot i exist so the resolver can fill it by
                    // index, keeping file order whatever order resolvers run in; set on a missing
                    // index would throw IndexOutOfBoundsException.
                    handles.add(null);

                    reader.readHandleAndAddResolver(tableHandle, (AcHandle handle) ->
                    {
                        handles.set(readIndex, handle);
                    });
                }

                // The copy happens in one late step, and slots still null, whose resolver never
                // supplied a handle, are left out; e.g. slots h1, null, h3 append h1 and h3.
                reader.addLateRunner(() ->
                {
                    final List<AcHandle> targetList = table.requireDimStyleHandles();
                    for (AcHandle handle : handles)
                    {
                        if (handle != null)
                        {
                            targetList.add(handle);
                        }
                    }
                });
            }
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return DXF_OBJECT_TYPE;
    }

    @Override
    @Nullable
    public Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    @Nullable
    protected Class<AcDimStyle> getTableEntryClass()
    {
        return AcDimStyle.class;
    }
}
