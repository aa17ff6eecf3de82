package unnamed;

import de.torrino.ac.database.EntityTransform;
import de.torrino.ac.database.LinetypeSegment;
import de.torrino.ac.database.PatternType;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.io.dwg.DwgReader2;
import java.io.IOException;

/**
 * Decodes a linetype record into the document's linetype with the same name, so the record is
 * looked up rather than created.
 */
class LinetypeTableReader extends AbstractTableRecordReader<EntityTransform> {
    @Override
    public String getTypeName() {
        return "LTYPE";
    }

    @Override
    public String getClassName() {
        return "AcDbLinetypeTableRecord";
    }

    @Override
    protected EntityTransform createRecord( final DwgReader2 reader, final long handle, final String name ) {
        return reader.getDocument().findLinetype( name );
    }

    @Override
    protected void readObject( final DwgReader2 reader, final EntityTransform linetype ) throws IOException {
        linetype.setAlignment( reader.readRawShort() );
        reader.readDouble();
        // The shape count is an unsigned byte, 0 to 255, so narrowing it to short keeps its value.
        linetype.setShapeCount( (short)reader.readUnsignedByte() );
        final int segmentCount = reader.readUnsignedByte();
        if ( segmentCount > 0 ) {
            // read segments
            boolean shapeStyles = false;
            final int[] textOffsets = new int[segmentCount];
            final LinetypeSegment[] segments = new LinetypeSegment[segmentCount];
            for ( int i = 0; i < segmentCount; i++ ) {
                final LinetypeSegment segment = new LinetypeSegment( reader.readDouble() );
                // One field does double duty: it is a shape number for embedded shapes and a text
                // offset for embedded text.
                final short offsetOrShapeNumber = reader.readBitShort();
                segment.setOffsetX( reader.readRawDouble() );
                segment.setOffsetY( reader.readRawDouble() );
                segment.setScale( reader.readDouble() );
                segment.setRotation( reader.readDouble() );
                final EnumFlags segmentType = PatternType.fromValue( reader.readBitShort() );
                segment.setType( segmentType );
                if ( segmentType.contains( PatternType.EmbeddedShape ) ) {
                    segment.setShapeNumber( offsetOrShapeNumber );
                }
                else if ( segmentType.contains( PatternType.EmbeddedText ) ) {
                    shapeStyles = true;
                    textOffsets[i] = offsetOrShapeNumber;
                }
                segments[i] = segment;
            }
            // read embedded texts
            if ( !reader.hasExtraFields() ) {
                final byte[] bytes = new byte[256];
                reader.readBytes( bytes );
                final FontFormat fonts = reader.getFontResolver();
                for ( int i = 0; i < segmentCount; i++ ) {
                    if ( segments[i].getType().contains( PatternType.EmbeddedText ) ) {
                        int begin = textOffsets[i];
                        // An offset outside the buffer is skipped and leaves that segment with no
                        // text.
                        if ( begin < 0 || begin >= bytes.length ) {
                            continue;
                        }
                        int end = begin;
                        while ( end < bytes.length && bytes[end] != 0 ) {
                            end++;
                        }
                        segments[i].setText( fonts.decode( bytes, begin, end - begin ) );
                    }
                }
            }
            else if ( shapeStyles ) {
                final byte[] bytes = new byte[512];
                reader.readBytes( bytes );
                final FontFormat fonts = FontFormatType.UNICODE;
                for ( int i = 0; i < segmentCount; i++ ) {
                    if ( segments[i].getType().contains( PatternType.EmbeddedText ) ) {
                        int begin = 2 * textOffsets[i];
                        if ( begin < 0 || begin >= bytes.length ) {
                            continue;
                        }
                        int end = begin;
                        while ( end + 1 < bytes.length && (bytes[end] != 0 || bytes[end + 1] != 0) ) {
                            end += 2;
                        }
                        segments[i].setText( fonts.decode( bytes, begin, end - begin ) );
                    }
                }
            }
            linetype.setSegments( segments );
            // resolve segment handles
            final long handle = linetype.getHandle().getValue();
            // The first handle is read and discarded; after it comes one shape handle per segment,
            // in segment order.
            reader.skipHandle( handle );
            for ( int i = 0; i < segmentCount; i++ ) {
                reader.resolveHandle( handle, new SegmentShapeResolver( this, reader, linetype, i ) );
            }
        }
    }
}
