package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * DbColor object reader.
 */
class DbColorReader extends NonEntityReader<de.torrino.ac.database.DbColor>
{
    @Override
    protected de.torrino.ac.database.DbColor createObject(de.torrino.ac.io.dwg.DwgReader reader)
    {
        return reader.createDbColor();
    }

    @Override
    protected void readObjectData(de.torrino.ac.io.dwg.DwgReader reader, de.torrino.ac.database.DbColor object) throws IOException
    {
        reader.trace("// Position: " + reader.getPosition());
        if (reader.isR2004OrLater())
        {
            // R2004+
            int colorIndex = reader.readBitLong();
            int color = reader.readBitLong();
            reader.readBits(8);
            String colorName = reader.readText();
            String bookName = reader.readText();

            object.setColor(de.torrino.ac.database.AcColor.fromRgb((color), de.torrino.ac.database.AcColor.DEFAULT).withIndex(colorIndex));
            object.setColorName(colorName);
            object.setBookName(bookName);
        }
        else
        {
            // pre R2004
            final int raw_value = ByteUtils.toUnsigned(reader.readBitShort());
            try
            {
                object.setColor(de.torrino.ac.database.AcColor.fromIndex((short) raw_value));
                object.setColorIndex(raw_value);
            }
            catch (IllegalArgumentException e)
            {
                // invalid color index: logged and ignored
                Debug.error(e);
            }
        }
    }

    @Override
    public String getTypeName()
    {
        return "DBCOLOR";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbColor";
    }
}
