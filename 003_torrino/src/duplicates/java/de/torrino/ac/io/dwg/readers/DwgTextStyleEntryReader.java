/*
 * Reads text style table records (type code 53). It reuses or creates a drawing text style by
 * name, then fills it from the object's data stream. The base entry reader supplies the handle and
 * name to create and afterwards calls readInternalData, whose reads must follow the stream's field
 * order exactly.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.SimpleText;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reads a DWG {@code STYLE} object.
 */
class DwgTextStyleEntryReader extends DwgTableEntryReader<AcTextStyle> {

    public final static int DWG_OBJECT_TYPE = 53;

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "STYLE";
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns {@code AcDbTextStyleTableRecord}
     */
    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbTextStyleTableRecord";
    }


    @NotNull
    @Override
    protected AcTextStyle create(@NotNull DwgReader reader, long dwgHandle, @NotNull String name) {
        // Looking up by name first means a style already in the drawing is filled in place; only a
        // missing name creates a new one.
        AcTextStyle style = reader.getDrawing().getTextStyle(name);
        if (style == null) {
            style = reader.getDrawing().createTextStyle(name);
        }
        return style;
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcTextStyle entry) throws IOException {
        // These flags are only ever switched on, so a false bit leaves whatever value the style
        // already had, which matters when create returned an existing style.
        boolean shapeStyle = reader.readBool();
        if (shapeStyle) {
            entry.setShapeStyle(true);
        }
        boolean vertical = reader.readBool();
        if (vertical) {
            entry.setVertical(true);
        }
        entry.setDefaultTextHeight(reader.readBitDouble());
        entry.setAspect(reader.readBitDouble());
        entry.setSlant(reader.readBitDouble());
        // Unlike the bit-coded doubles around it, the mirror flags come as a raw char and are
        // mapped by fromInternal.
        entry.setDefaultMirrorFlags(SimpleText.MirrorFlags.fromInternal(reader.readRawChar()));
        entry.setLastTextHeight(reader.readBitDouble());
        entry.setFontName(reader.readVariableText());
        entry.setBigFontName(reader.readVariableText());
    }
}
