/*
 * Reads a DBCOLOR object whose layout depends on the version: R2004+ stores an index word, a color
 * value, eight skipped bits and two names, while older files store one color index short.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * DbColor object reader.
 */
class DbColorReader extends AbstractEntryCodec<de.torrino.ac.database.DbColor>
{
    @Override
    protected de.torrino.ac.database.DbColor create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return reader.createColor();
    }

    @Override
    protected void readFields(de.torrino.ac.io.dwg.DwgFormatReader reader, de.torrino.ac.database.DbColor object) throws IOException
    {
        reader.debugLine("// Position: " + reader.getStreamPosition());
        if (reader.isR2004OrLater())
        {
            // R2004+
            int colorIndex = reader.readSignedInt();
            int color = reader.readSignedInt();
            reader.readBits(8);
            String colorName = reader.readStringValue();
            String bookName = reader.readStringValue();

            // An unknown color value falls back to white, and the index word is applied as flags
            // on the result.
            object.setColor(de.torrino.ac.database.Colour.fromOrDefault((color), de.torrino.ac.database.Colour.white).withFlags(colorIndex));
            object.setName(colorName);
            object.setBookName(bookName);
        }
        else
        {
            // pre R2004
            final int raw_value = ByteUtils.toUnsignedInt(reader.readShort());
            // The index is set only after indexed() succeeds, so an invalid value leaves both
            // color and index unchanged.
            try
            {
                object.setColor(de.torrino.ac.database.Colour.indexed((short) raw_value));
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
    public String getDxfName()
    {
        return "DBCOLOR";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbColor";
    }
}
