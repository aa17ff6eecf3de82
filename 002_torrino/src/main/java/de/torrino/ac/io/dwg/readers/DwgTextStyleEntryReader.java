/*
 * Reads text style table records, with DWG type code 53. create reuses a style that the drawing
 * already has under the same name and creates one only when none exists, so a name maps to a
 * single style. readInternalData then reads the flags, sizes, mirror flags and font names in
 * stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.SimpleText;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgTextStyleEntryReader extends DwgTableEntryReader<AcTextStyle> {
    public static final int DWG_OBJECT_TYPE = 53;

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "STYLE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbTextStyleTableRecord";
    }

    @NotNull
    @Override
    protected AcTextStyle create(@NotNull DwgReader reader, long handle, @NotNull String name) {
        AcTextStyle textStyle = reader.getDrawing().getTextStyle(name);
        if (textStyle == null) {
            textStyle = reader.getDrawing().createTextStyle(name);
        }
        return textStyle;
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcTextStyle textStyle) throws IOException {
        // The two bools can only switch their flags on. A false value leaves the current setting,
        // which matters when an existing style is reused.
        if (reader.readBool()) {
            textStyle.setShapeStyle(true);
        }
        if (reader.readBool()) {
            textStyle.setVertical(true);
        }
        textStyle.setDefaultTextHeight(reader.readBitDouble());
        textStyle.setAspect(reader.readBitDouble());
        textStyle.setSlant(reader.readBitDouble());
        // Here the mirror flags are a raw char, whereas text entities store them as a bit short.
        textStyle.setDefaultMirrorFlags(SimpleText.MirrorFlags.fromInternal(reader.readRawChar()));
        textStyle.setLastTextHeight(reader.readBitDouble());
        // The font name comes before the big font name, and both are variable-length text.
        textStyle.setFontName(reader.readVariableText());
        textStyle.setBigFontName(reader.readVariableText());
    }

    @NotNull
    @Override
    public Class<AcTextStyle> getDecaffClass() {
        return AcTextStyle.class;
    }
}
