/*
 * Reads block lookup actions. After the common action fields it reads a table of setups with one
 * text per row and column, then one column info record per column, then a final flag. The column
 * count read at the start sizes both the table and the column info list, so the two parts must
 * stay in step.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockLookupAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.mda.TwoDimensionalAccess;
import de.torrino.generics.mda.TwoDimensionalArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader for {@link AcBlockLookupAction}s.
 */
class DwgBlockLookupActionReader extends DwgBlockActionReader<AcBlockLookupAction>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockLookupAction o) throws IOException
    {
        super.readObjectData(reader, ori, o);

        // The row count is read before the column count, and both are BitLong values.
        final int numSetups = reader.readBitLong();
        final int numColumns = reader.readBitLong();
        final TwoDimensionalAccess<String> array;
        // With zero setups no texts are read, but the table keeps the column count, so the column
        // info loop below still reads numColumns records.
        if (numSetups == 0)
        {
            array = TwoDimensionalAccess.zeroX(numColumns);
        }
        else
        {
            // Texts are stored row by row; for 2 setups and 3 columns, six strings are read and
            // the string at index 3 is row 1, column 0.
            final List<String> texts = new ArrayList<>();
            for (int iRow=0; iRow<numSetups; iRow++)
            {
                for (int iColumn=0; iColumn<numColumns; iColumn++)
                {
                    texts.add(reader.readVariableText());
                }
            }
            // The table is filled after all texts have been read; the index walks the list in the
            // same row-major order used while reading.
            array = new TwoDimensionalArray<String>(numSetups, numColumns);
            int index = 0;
            for (int iRow=0; iRow<numSetups; iRow++)
            {
                for (int iColumn=0; iColumn<numColumns; iColumn++)
                {
                    final String s = texts.get(index++);
                    array.setElementAt(s, iRow, iColumn);
                }
            }
        }
        o.setSetups(array);

        // Creates numColumns fresh ColumnInfo objects, which the loop then fills in place, so the
        // number of records read equals the column count.
        final MutableIndexable<AcBlockLookupAction.ColumnInfo> columnInfos = MutableIndexable.init(numColumns, AcBlockLookupAction.ColumnInfo::new);
        for (AcBlockLookupAction.ColumnInfo columnInfo : columnInfos)
        {
            // Each record is read as flags, node index, type, a flag, custom text, the editable
            // flag and purpose text, and this order must not change.
            final int flags = reader.readBitLong();
            columnInfo.setFlags(flags);
            final int nodeIndex = reader.readBitLong();
            columnInfo.setNodeIndex(nodeIndex);
            final int type = reader.readBitLong();
            columnInfo.setType(type);
            final boolean flag1 = reader.readBool();
            columnInfo.setFlag1(flag1);
            final String custom = reader.readVariableText();
            columnInfo.setCustom(custom);
            final boolean editable = reader.readBool();
            columnInfo.setEditable(editable);
            final String purpose = reader.readVariableText();
            columnInfo.setPurpose(purpose);
        }
        o.setColumnInfos(columnInfos);

        // A single bit after all column records ends the lookup action data.
        final boolean flag = reader.readBool();
        o.setUnknownFlag(flag);
    }

    @NotNull
    @Override
    protected AcBlockLookupAction create(@NotNull DwgReader reader)
    {
        return new AcBlockLookupAction(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockLookupAction";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKLOOKUPACTION";
    }

    @NotNull
    @Override
    public Class<AcBlockLookupAction> getDecaffClass()
    {
        return AcBlockLookupAction.class;
    }
}
