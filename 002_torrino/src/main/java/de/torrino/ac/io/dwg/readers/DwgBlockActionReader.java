/*
 * Readers for block actions build on the block element reader and add the fields every action
 * shares: the action position, handles of influenced elements and a list of node IDs. Subclasses
 * call this readObjectData first and then read their own fields, because the DWG stream holds the
 * fields in that order. readIndices is a helper for subclasses that need a counted list of BitLong
 * values.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Empty;
import de.torrino.generics.ExpandableIntIndexable;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base implementation for all action reader classes.
 *
 * @param <T> the action type
 */
abstract class DwgBlockActionReader<T extends AcBlockAction<T>> extends DwgBlockElementReader<T>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull T o) throws IOException
    {
        // Fields inherited from the element readers come first in the stream, so super must run
        // before anything here is read.
        super.readObjectData(reader, ori, o);
        o.setActionPosition(reader.readBitPoint3D());

        // The object's own handle value is passed to every handle read below together with the
        // setter that receives the resolved element.
        final long h1 = o.getHandle().getValue();

        // influenced objects
        final int num1 = reader.readBitLong();
        for (int i=0; i<num1; i++)
        {
            // Each influenced element is not stored directly; the reader is given a callback that
            // adds it to the action.
            reader.readHandleAndAddResolver(h1, o::addInfluencedElement);
        }

        // additional nodes
        final int num2 = reader.readBitLong();
        // The value returned by add is assigned back each time, so the list that ends up on the
        // action is the one add returned, not the empty starting instance.
        ExpandableIntIndexable nodeIDs = ExpandableIntIndexable.empty();
        for (int i=0; i<num2; i++)
        {
            nodeIDs = nodeIDs.add(reader.readBitLong());
        }
        o.setActionNodeIDs(nodeIDs);
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockAction";
    }

    /**
     * Read a variable-sized array of BL indices.
     *
     * @param reader the source
     * @return the indices
     * @throws IOException on I/O errors
     */
    @NotNull
    protected static int[] readIndices(@NotNull DwgReader reader) throws IOException
    {
        // number of entries
        final int entries = reader.readBitLong();
        if (entries == 0)
        {
            return Empty.INT_ARRAY;
        }
        else
        {
            // Starts with at most 16 slots and doubles as needed, capped at the count; for 40
            // entries the size goes 16, then 32 at i=16, then 40 at i=32.
            int[] result = new int[Math.min(entries, 16)];
            for (int i=0; i<entries; i++)
            {
                if (i == result.length)
                {
                    // The long arithmetic keeps doubling from overflowing int before the cap to
                    // the entry count is applied.
                    result = Arrays.copyOf(result, (int)Math.min((long)entries, 2L * result.length));
                }
                result[i] = reader.readBitLong();
            }
            return result;
        }
    }
}
