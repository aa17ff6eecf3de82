package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Object reader for block records.
 */
class BlockRecordReader extends TableRecordReader<de.torrino.ac.database.BlockReference>
{
    private static final AtomicInteger counter = new AtomicInteger();

    @Override
    public String getTypeName()
    {
        return "BLOCK_RECORD";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbBlockTableRecord";
    }

    @Override
    protected de.torrino.ac.database.BlockReference createRecord(de.torrino.ac.io.dwg.DwgReader reader, long handle, String name)
    {
        // Resolve conflicts with an already existing block record of the same name
        de.torrino.ac.database.BlockReference layout = reader.getDatabase().findBlockRecord(name);
        if (layout != null)
        {
            if (layout.isModelSpace() || layout.isPaperSpace() && handle == reader.getPaperSpaceHandle().getValue())
            {
                return layout;
            }
            int index = counter.getAndIncrement();
            name = String.format("<%d>%s", index, name);
        }
        return reader.createBlockRecord(name);
    }

    @Override
    protected void readObjectData(de.torrino.ac.io.dwg.DwgReader reader, de.torrino.ac.database.BlockReference brec) throws IOException
    {
        if (reader.readBit()) brec.addFlag(de.torrino.ac.database.ObjectFlag.BlockAnonymous);

        if (reader.readBit()) brec.addFlag(de.torrino.ac.database.ObjectFlag.BlockHasVariableAttributes);

        if (reader.readBit()) brec.addFlags(new de.torrino.ac.database.ObjectFlag[]{ de.torrino.ac.database.ObjectFlag.BlockXRef });

        if (reader.readBit()) brec.addFlags(new de.torrino.ac.database.ObjectFlag[]{ de.torrino.ac.database.ObjectFlag.BlockXRefOverlay });

        // number of owned objects, only read for blocks which are no xrefs
        int xrefedObjectDataEndOffset = 0;
        boolean notAnonymous = !brec.getFlags().containsAny(de.torrino.ac.database.ObjectFlag.XREF_FLAGS);
        if (reader.isR2000OrLater())
        {
            // this bit is ignored
            reader.readBit();

            if (reader.isR2004OrLater() && notAnonymous)
            {
                xrefedObjectDataEndOffset = reader.readBitLong();
            }
        }

        BlockSetup mainBuilder = new BlockSetup(brec);
        mainBuilder.setBasePoint(reader.readPoint3D());
        mainBuilder.setXRefPath(reader.readText());

        int blockRecordOwnedObjectCount = 0;
        if (reader.isR2000OrLater())
        {
            // count the entries which are read as handles further below
            while (reader.readRawChar() != 0) blockRecordOwnedObjectCount++;

            mainBuilder.setDescription(reader.readText());

            short previewBinarySize = reader.readBitShort();
            if (previewBinarySize > 0)
            {
                final byte[] data = new byte[previewBinarySize];
                reader.readBytes(data);
                brec.setPreviewData(data);
            }
            if (reader.isR2007OrLater())
            {
                brec.setInsertUnits(de.torrino.ac.database.InsertUnits.fromCode(reader.readBitShort(), brec.getInsertUnits()));
                brec.setExplodable(reader.readBit());
                final char code = reader.readRawChar();
                brec.setBlockScaling(de.torrino.ac.database.BlockScaling.fromCode(code & 1, brec.getBlockScaling()));
            }
        }
        final long handle = brec.getHandle().getValue();
        reader.readHandle(handle);
        reader.resolveLater(reader.readHandle(handle).getValue(), mainBuilder);

        if (reader.getVersion().isBetween(de.torrino.autocad.EntityType.R13, de.torrino.autocad.EntityType.R2004))
        {
            if (notAnonymous)
            {
                DimStyleLinkReader.read(handle, reader);
            }
        }
        else
        {
            DimStyleLinkReader.read(handle, reader, xrefedObjectDataEndOffset);
        }

        reader.readHandle(handle);
        if (reader.isR2000OrLater())
        {
            // skip the handles counted above
            for (int i = 0; i < blockRecordOwnedObjectCount; i++)
            {
            	reader.readHandle(handle);
            }

            // layout
            reader.readReference( handle, new BlockRecordLayoutCallback(this, reader, brec) );
        }
    }
}
