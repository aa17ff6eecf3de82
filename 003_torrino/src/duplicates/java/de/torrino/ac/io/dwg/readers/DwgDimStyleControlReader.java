/*
 * Reads the dimension style table's control object into the drawing's existing DIMSTYLE collection
 * instead of a new object. From R2000 on, the shared control fields are followed by a raw count
 * byte and then that many handles. Each handle gets a resolver that stores it in its own slot of a
 * list pre-filled with nulls. A late runner then copies the resolved non-null handles, in file
 * order, into the collection's dimension style handle list.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Control reader for dimension styles
 */
class DwgDimStyleControlReader extends DwgTableControlReader<AcDimStyle,
        AcTables.TableCollection<AcDimStyle>>
{
    public static final int DWG_OBJECT_TYPE = 0x44;

    private static final String DXF_OBJECT_TYPE = "TABLE DIMSTYLE";

    @Override
    @NotNull
    protected AcTables.TableCollection<AcDimStyle> create(@NotNull Drawing drawing)
    {
        return drawing.getTables().getTableDIMSTYLE();
    }

    @Override
    protected void readInternally(@NotNull DwgReader reader, @NotNull AcTables.TableCollection<AcDimStyle> dimStyleCollection) throws IOException
    {
        super.readInternally(reader, dimStyleCollection);

        if (reader.isR2000AndNewer())
        {
            final char count = reader.readRawChar();
            // A count of zero skips both the handle reads and the late runner.
            if (count > 0)
            {
                final long collectionHandle = dimStyleCollection.getHandle().getValue();
                final List<AcHandle> handles = new ArrayList<>(count);
                for (int i = 0; i < count; i++)
                {
                    // The loop index is copied to an effectively final local so the resolver
                    // lambda can capture it.
                    final int index = i;
                    // Adding the null placeholder first makes the slot exist, so the resolver's
                    // set(index, h) cannot fail. It also keeps file order no matter when each
                    // handle resolves.
                    handles.add(null);
                    reader.readHandleAndAddResolver(collectionHandle, (AcHandle h) -> {
                        final AcHandle old = handles.set(index, h);
                    });
                }
                reader.addLateRunner(() ->
                {
                    final List<AcHandle> dimStyleCollectionHandles = dimStyleCollection.requireDimStyleHandles();
                    for (AcHandle dimStyleHandle : handles)
                    {
                        // Slots whose resolver never delivered a handle stay null and are skipped
                        // here.
                        if (dimStyleHandle != null)
                            dimStyleCollectionHandles.add(dimStyleHandle);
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
}
