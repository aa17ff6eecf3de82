/*
 * Reads STYLE table records into the document's text styles. The record is looked up by name and
 * created only when missing, so a repeated name reuses one TextStyle. The body then fills the
 * shape and vertical flags, heights, aspect ratio, slant, mirror direction and the two font names.
 */
package unnamed;

import java.io.IOException;

import de.torrino.ac.database.Mirror;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reader for textstyle records
 */
class TextStyleRecordReader extends AbstractTableRecordReader<TextStyle>
{
    @Override
    public String getDxfName()
    {
        return "STYLE";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTextStyleTableRecord";
    }

    @Override
    protected TextStyle createRecord(final DwgFormatReader r, final long handle, final String ref_name)
    {
        TextStyle textStyle = r.getDocument().findTextStyle(ref_name);
        if (textStyle == null) {
            textStyle = r.getDocument().createTextStyle(ref_name);
        }
        return textStyle;
    }

    @Override
    protected void readRecordBody(final DwgFormatReader r, final TextStyle text_style)
    throws IOException
    {
        // The shape and vertical flags are only ever switched on here, so a clear bit leaves an
        // existing true value in place.
        if (r.readBit())
            text_style.setShape(true);
        if (r.readBit())
            text_style.setVertical(true);

        text_style.setHeight(r.readDouble());
        text_style.setAspectRatio(r.readDouble());
        text_style.setSlantValue(r.readDouble());
        text_style.setDirection(Mirror.fromValue(r.readChar()));
        text_style.setLastHeight(r.readDouble());
        text_style.setFontName(r.readStringValue());
        text_style.setBigFontName(r.readStringValue());
    }
}
