/*
 * Reads one line type table record from a DWG object stream into the drawing's AcLineType of the
 * same name. The reader first reads the description, alignment and the dash entries. Then it reads
 * the block of embedded text strings and cuts each dash's text out of it. Last it reads the handle
 * references, which are resolved later into text styles. The fields must be read in exactly this
 * order, because each read advances the shared bit stream.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.PatternTypeFlags;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

class DwgLineTypeEntryReader extends DwgTableEntryReader<AcLineType> {
    public static final int DWG_OBJECT_TYPE = 0x39;
    private static final int STRING_SPACE = 256;

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "LTYPE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbLinetypeTableRecord";
    }

    @NotNull
    @Override
    protected AcLineType create(@NotNull final DwgReader reader, final long handle, @NotNull final String name) {
        // Returns the drawing's line type with this name rather than building a new one, so the
        // data read below fills an existing entry.
        return reader.getDrawing().requireLineType(name);
    }

    @Override
    protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcLineType lineType) throws IOException {
        lineType.setDescription(reader.readVariableText());
        reader.readBitDouble(); // pattern length, unused
        lineType.setAlignment((short) reader.readRawChar());
        // Number of pattern entries. When it is zero, nothing else is read for this record, not
        // even the handle references further down.
        final char numDashes = reader.readRawChar();
        if (numDashes > 0) {
            // Holds, for each dash with embedded text, the start position of its string in the
            // text block read after the loop.
            final int[] style = new int[numDashes];
            final AcLineType.PatternEntry[] dashes = new AcLineType.PatternEntry[numDashes];
            boolean hasText = false;
            for (int i = 0; i < numDashes; i++) {
                final AcLineType.PatternEntry dash = new AcLineType.PatternEntry(reader.readBitDouble());
                // The meaning of this short depends on the flags read later for the same dash:
                // with EmbeddedShape it is a shape number, with EmbeddedText it is the start
                // position of the dash's string.
                final short num = reader.readBitShort();
                dash.setXOffset(reader.readRawDouble());
                dash.setYOffset(reader.readRawDouble());
                dash.setScale(reader.readBitDouble());
                dash.setRotation(reader.readBitDouble());
                final EnumBitMask<PatternTypeFlags> flags = PatternTypeFlags.fromInternal(reader.readBitShort());
                dash.setType(flags);
                if (flags.isSet(PatternTypeFlags.EmbeddedShape)) {
                    dash.setShapeNumber(num);
                } else if (flags.isSet(PatternTypeFlags.EmbeddedText)) {
                    hasText = true;
                    style[i] = num;
                }
                dashes[i] = dash;
            }
            // Before R2007 the 256-byte text block is always present, even when no dash has text.
            // From R2007 on it is 512 bytes and is read only if at least one dash has
            // EmbeddedText.
            if (!reader.isR2007AndNewer()) {
                // read embedded texts
                final byte[] buffer = new byte[STRING_SPACE];
                reader.readBytes(buffer);
                final Unicode.UnicodeMapper cd = reader.getTextMapper();
                for (int i = 0; i < numDashes; i++) {
                    if (dashes[i].getType().isSet(PatternTypeFlags.EmbeddedText)) {
                        // Read ASCIIZ String
                        int index = style[i];
                        // Scans forward to the terminating zero byte, or to the end of the block
                        // if there is none. For example, a start of 10 with a zero at 14 decodes
                        // the 4 bytes 10 to 13.
                        while (index < buffer.length && buffer[index] != 0) {
                            index++;
                        }
                        final String decodedStyleName = cd.bytesToUnicode(buffer, style[i], index - style[i]);
                        dashes[i].setText(decodedStyleName);
                    }
                }
            } else if (hasText) {
                // embedded texts in UTF-16
                final byte[] buffer = new byte[256 * 2];
                reader.readBytes(buffer);
                final Unicode.UnicodeMapper cd = Unicode.UC_UTF_16;
                for (int i = 0; i < numDashes; i++) {
                    if (dashes[i].getType().isSet(PatternTypeFlags.EmbeddedText)) {
                        // Read zero-terminated string
                        int index = 2 * style[i];
                        while (index < buffer.length && (buffer[index] != 0 || buffer[index + 1] != 0)) {
                            index += 2;
                        }
                        final String decodedStyleName = cd.bytesToUnicode(buffer, 2 * style[i], index - 2 * style[i]);
                        dashes[i].setText(decodedStyleName);
                    }
                }
            }
            lineType.setPattern(dashes);
            // read handle references
            final long handle = lineType.getHandle().getValue();
            reader.readHandle(handle);



            // Reads one text style reference for each dash, in dash order. Resolution happens
            // later, so each lambda captures the index as a final copy and looks the entry up in
            // the pattern list stored above.
            for (int i = 0; i < numDashes; ++i) {
                final int num = i;
                reader.readHandleAndAddResolver(handle, refHandle -> {
                    final AcTextStyle textStyle = refHandle.getObjectAs(AcTextStyle.class);
                    if (textStyle == null) {
                        reader.showHandleReferenceWarning(refHandle, "STYLE");
                    } else {
                        final AcLineType.PatternEntry pd = lineType.getPatternList().get(num);
                        pd.setStyle(textStyle);
                    }
                });
            }
        }
    }

    @NotNull
    @Override
    public Class<AcLineType> getDecaffClass() {
        return AcLineType.class;
    }
}
