/*
 * Reads a block table record from a DWG object stream. It picks or creates the record by name,
 * then reads flags, a point and strings, a preview and version-dependent settings, and finally
 * handle references. Reads follow the stream layout, so each version check (R2000, R2004, R2007)
 * must match exactly or every later field is misaligned. The layout reference is resolved through
 * BlockRecordLayoutCallback.
 */
package unnamed;

import de.torrino.ac.database.TableFlags;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Object reader for block records.
 */
class BlockRecordReader extends AbstractTableRecordReader<de.torrino.ac.database.BlockTableRecord>
{
    /**
     * Static, so the prefix numbers for renamed duplicates keep rising across all readers for as
     * long as the class is loaded.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    @Override
    public String getDxfName()
    {
        return "BLOCK_RECORD";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbBlockTableRecord";
    }

    @Override
    protected de.torrino.ac.database.BlockTableRecord createRecord(de.torrino.ac.io.dwg.DwgFormatReader reader, long handle, String name)
    {
        // Resolve conflicts with an already existing block record of the same name
        de.torrino.ac.database.BlockTableRecord layout = reader.getDocument().getBlockRecord(name);
        // Model space is reused as is, and paper space only when the handle equals the reader's
        // paper space block handle. Any other name clash gets a counter prefix: with the counter
        // at 0, a second "A" becomes "<0>A" and a third "<1>A".
        if (layout != null)
        {
            if (layout.isModelSpace() || layout.isPaperSpace() && handle == reader.getPaperSpaceBlock().getValue())
            {
                return layout;
            }
            int index = counter.getAndIncrement();
            name = String.format("<%d>%s", index, name);
        }
        return reader.getBlockRecord(name);
    }

    @Override
    protected void readRecordBody(de.torrino.ac.io.dwg.DwgFormatReader reader, de.torrino.ac.database.BlockTableRecord brec) throws IOException
    {
        // Four flag bits in fixed order; a cleared bit leaves the flag as it was rather than
        // clearing it.
        if (reader.readBit()) brec.setFlag(TableFlags.BlockAnonymous, true);

        if (reader.readBit()) brec.setFlag(TableFlags.BlockHasVariableAttributes, true);

        if (reader.readBit()) brec.setFlag(TableFlags.BlockXRef, true);

        if (reader.readBit()) brec.setFlag(TableFlags.BlockXRefOverlay, true);

        // number of owned objects, only read for blocks which are no xrefs
        int xrefedObjectDataEndOffset = 0;
        // True only when neither flag of the xref pair is set; it gates the R2004+ offset and the
        // R13 to R2000 handle pair.
        boolean notAnonymous = !brec.getFlags().intersects(TableFlags.BLOCK_XREF_PAIR);
        if (reader.isR2000OrLater())
        {
            // this bit is ignored
            reader.readBit();

            if (reader.isR2004OrLater() && notAnonymous)
            {
                xrefedObjectDataEndOffset = reader.readSignedInt();
            }
        }

        // The point and strings are kept on a StyleSettings builder, which is registered with the
        // reader below.
        StyleSettings mainBuilder = new StyleSettings(brec);
        mainBuilder.setColorValue(reader.readPoint3d());
        mainBuilder.setPrefix(reader.readStringValue());

        int blockRecordOwnedObjectCount = 0;
        if (reader.isR2000OrLater())
        {
            // count the entries which are read as handles further below
            while (reader.readChar() != 0) blockRecordOwnedObjectCount++;

            mainBuilder.setSuffix(reader.readStringValue());

            short previewBinarySize = reader.readShort();
            // A size of zero or a negative short means no preview, so the preview bytes stay
            // unset.
            if (previewBinarySize > 0)
            {
                final byte[] data = new byte[previewBinarySize];
                reader.readFully(data);
                brec.setPreviewBytes(data);
            }
            if (reader.isR2007OrLater())
            {
                brec.setInsertionUnits(de.torrino.ac.database.DrawingUnit.fromCode(reader.readShort(), brec.getInsertionUnits()));
                brec.setExplodable(reader.readBit());
                final char code = reader.readChar();
                // Only the lowest bit of the char selects the scalability, with the current value
                // passed as fallback.
                brec.setScalability(de.torrino.ac.database.ShadeRestriction.fromCode(code & 1, brec.getScalability()));
            }
        }
        final long handle = brec.getHandle().getValue();
        reader.getPositionAt(handle);
        reader.registerBlockRecord(reader.getPositionAt(handle).getHandle(), mainBuilder);

        // R13 to R2000 read a handle pair, and only for records without xref flags; other versions
        // read a handle list bounded by the offset above, which stays 0 before R2004 or for xref
        // records.
        if (reader.getVersion().isBetween(de.torrino.autocad.DrawingVersion.R13, de.torrino.autocad.DrawingVersion.R2000))
        {
            if (notAnonymous)
            {
                DwgObjectDispatcher.readHandlePair(handle, reader);
            }
        }
        else
        {
            DwgObjectDispatcher.readHandleList(handle, reader, xrefedObjectDataEndOffset);
        }

        reader.getPositionAt(handle);
        if (reader.isR2000OrLater())
        {
            // skip the handles counted above
            for (int i = 0; i < blockRecordOwnedObjectCount; i++)
            {
            	reader.getPositionAt(handle);
            }

            // layout
            reader.resolveReference( handle, new BlockRecordLayoutCallback(this, reader, brec) );
        }
    }
}
