/*
 * Reads the body of a DWG linetype table record into the document's existing linetype of the same
 * name. The steps run in order: description, alignment, the segment list, the embedded text area,
 * and then one reference resolver per segment. Each segment's short field is either a shape number
 * or a text offset, depending on its pattern flags. Text offsets point into a fixed-size area that
 * follows the segments: 256 single-byte bytes before release 2007, and 512 bytes of two-byte
 * characters from 2007 on.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LinetypeElement;
import de.torrino.ac.database.PatternType;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class LinetypeRecordReader extends AbstractTableRecordReader<LinetypeTableRecord> {
    @Override
    public String getDxfName() {
        return "LTYPE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLinetypeTableRecord";
    }

    @Override
    protected LinetypeTableRecord createRecord( final DwgFormatReader reader, final long handle, final String name ) {
        // No new record is built; the body is read into the linetype the document already holds
        // under this name.
        return reader.getDocument().findLinetypeByName( name );
    }

    @Override
    protected void readRecordBody( final DwgFormatReader reader, final LinetypeTableRecord linetype ) throws IOException {
        linetype.setDescription( reader.readStringValue() );
        // Consumes a double the record does not store, so later fields are read from the right
        // position.
        reader.readDouble();
        // The alignment is an unsigned byte, 0 to 255, so narrowing it to short keeps its value.
        linetype.setAlignment( (short)reader.readChar() );
        // Zero or a negative count skips all pattern reading, so no text area is read and no
        // pattern is set.
        final int segmentCount = reader.readChar();
        if ( segmentCount > 0 ) {
            // read segments
            boolean shapeStyles = false;
            final int[] textOffsets = new int[segmentCount];
            final LinetypeElement[] segments = new LinetypeElement[segmentCount];
            for ( int i = 0; i < segmentCount; i++ ) {
                final LinetypeElement segment = new LinetypeElement( reader.readDouble() );
                // One short, two roles: a shape number for embedded shapes, or the text's offset
                // into the text area for embedded text.
                final short offsetOrShapeNumber = reader.readShort();
                segment.setOffsetX( reader.readRawDouble() );
                segment.setOffsetY( reader.readRawDouble() );
                segment.setScale( reader.readDouble() );
                segment.setRotation( reader.readDouble() );
                final EnumFlags segmentType = PatternType.fromValue( reader.readShort() );
                segment.setPatternType( segmentType );
                if ( segmentType.contains( PatternType.EmbeddedShape ) ) {
                    segment.setShapeNumber( offsetOrShapeNumber );
                }
                else if ( segmentType.contains( PatternType.EmbeddedText ) ) {
                    // Records that some segment has text; this decides below whether a 2007+ file
                    // has a text area to read.
                    shapeStyles = true;
                    textOffsets[i] = offsetOrShapeNumber;
                }
                segments[i] = segment;
            }
            // read embedded texts
            if ( !reader.isR2007OrLater() ) {
                final byte[] bytes = new byte[256];
                reader.readFully( bytes );
                final FontFormat fonts = reader.readCharset();
                for ( int i = 0; i < segmentCount; i++ ) {
                    if ( segments[i].getPatternType().contains( PatternType.EmbeddedText ) ) {
                        int begin = textOffsets[i];
                        // An offset outside the area leaves that segment without text instead of
                        // failing.
                        if ( begin < 0 || begin >= bytes.length ) {
                            continue;
                        }
                        int end = begin;
                        // Text runs to the first zero byte or the area's end; offset 10 with a
                        // zero at 14 decodes bytes 10 to 13.
                        while ( end < bytes.length && bytes[end] != 0 ) {
                            end++;
                        }
                        segments[i].setText( fonts.decode( bytes, begin, end - begin ) );
                    }
                }
            }
            else if ( shapeStyles ) {
                final byte[] bytes = new byte[512];
                reader.readFully( bytes );
                final FontFormat fonts = FontFormatType.UNICODE;
                for ( int i = 0; i < segmentCount; i++ ) {
                    if ( segments[i].getPatternType().contains( PatternType.EmbeddedText ) ) {
                        // Offsets count two-byte characters here, so they are doubled: offset 5
                        // starts at byte 10.
                        int begin = 2 * textOffsets[i];
                        if ( begin < 0 || begin >= bytes.length ) {
                            continue;
                        }
                        int end = begin;
                        // Scans a character at a time for a zero character; end - begin stays
                        // even, so only whole characters are decoded.
                        while ( end + 1 < bytes.length && (bytes[end] != 0 || bytes[end + 1] != 0) ) {
                            end += 2;
                        }
                        segments[i].setText( fonts.decode( bytes, begin, end - begin ) );
                    }
                }
            }
            linetype.setPattern( segments );
            // resolve segment handles
            final long handle = linetype.getHandle().getValue();
            reader.getPositionAt( handle );
            for ( int i = 0; i < segmentCount; i++ ) {
                // Each resolver gets the segment index, so the reference it resolves is applied to
                // that segment only.
                reader.resolveReference( handle, new SegmentShapeResolver( this, reader, linetype, i ) );
            }
        }
    }
}
