/*
 * Reads a line type table record (object type 57) into the drawing's AcLineType for the record's
 * name. readInternalData reads the description, alignment and dash count, and then the per-dash
 * values. If there are any dashes, it also reads a text area and one text style handle per dash,
 * whose resolvers attach the styles later. The text area is a fixed 256-byte block mapped with the
 * drawing's text mapper before R2007. From R2007 it is 512 bytes of UTF-16, read only when some
 * dash has embedded text. With zero dashes, nothing after the dash count is read.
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

/**
 * DWG-Reader for an ObjectInfo containing a {@link AcLineType}
 */
class DwgLineTypeEntryReader
	extends DwgTableEntryReader<AcLineType> {
	public static final int DWG_OBJECT_TYPE = 57;
	/**
	 * The size of the embedded text area in bytes before R2007, and in characters from R2007 on.
	 */
	private static final int STRING_SPACE = 256;

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "LTYPE";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbLinetypeTableRecord";
	}

	@Override
	@NotNull
	protected AcLineType create( @NotNull DwgReader reader, long dwgObjectHandle, @NotNull String name ) {
		return reader.getDrawing().requireLineType( name );
	}

	@Override
	protected void readInternalData( @NotNull DwgReader reader, @NotNull final AcLineType acObject )
			throws IOException {
		acObject.setDescription( reader.readVariableText() );
		// This bit double is read and thrown away, but the read is still needed to keep the stream
		// aligned for the fields that follow.
		reader.readBitDouble();
		acObject.setAlignment( (short) reader.readRawChar() );
		// The dash count is a single raw char, so at most 255 dashes.
		char numDashes = reader.readRawChar();
		if ( numDashes > 0 ) {
			int[] textAreas = new int[numDashes];
			boolean containsText = false;
			AcLineType.PatternEntry[] dashes = new AcLineType.PatternEntry[numDashes];
			for ( int i = 0; i < numDashes; i++ ) {
				AcLineType.PatternEntry dash = new AcLineType.PatternEntry( reader.readBitDouble() );
				// This value is read before the type is known. It becomes the shape number when
				// EmbeddedShape is set, or the text offset when EmbeddedText is set. Shape is
				// checked first, so it wins when both flags are set.
				short shapeFlag = reader.readBitShort();
				dash.setXOffset( reader.readRawDouble() );
				dash.setYOffset( reader.readRawDouble() );
				dash.setScale( reader.readBitDouble() );
				dash.setRotation( reader.readBitDouble() );
				final EnumBitMask<PatternTypeFlags> type = PatternTypeFlags.fromInternal( reader.readBitShort() );
				dash.setType( type );
				if ( type.isSet( PatternTypeFlags.EmbeddedShape ) ) {
					dash.setShapeNumber( shapeFlag );
				} else if ( type.isSet( PatternTypeFlags.EmbeddedText ) ) {
					containsText = true;
					textAreas[i] = shapeFlag;
				}

				dashes[i] = dash;
			}

			if ( ! reader.isR2007AndNewer() ) {
				byte[] stringSpace = new byte[STRING_SPACE];
				reader.readBytes( stringSpace );
				final Unicode.UnicodeMapper unicodeMapper = reader.getTextMapper();
				for ( int i = 0; i < numDashes; i++ ) {
					if ( dashes[i].getType().isSet( PatternTypeFlags.EmbeddedText ) ) {
						int start = textAreas[i];
						// An offset outside the area is skipped, and that dash's text stays unset.
						if ( start < 0 || start >= stringSpace.length ) {
							continue;
						}
						int end = start;
						// The scan stops at the first zero byte or at the end of the area. For
						// example, a start of 10 with a zero byte at 13 gives end 13, which maps 3
						// bytes.
						while ( end < stringSpace.length && stringSpace[end] != 0 ) {
							end++;
						}
						dashes[i].setText( unicodeMapper.bytesToUnicode( stringSpace, start, end - start ) );
					}
				}
			} else {
				if ( containsText ) {
					// UTF-16 text area: two bytes per character
					byte[] stringSpace = new byte[STRING_SPACE * 2];
					reader.readBytes( stringSpace );
					final Unicode.UnicodeMapper unicodeMapper = Unicode.UC_UTF_16;
					for ( int i = 0; i < numDashes; i++ ) {
						if ( dashes[i].getType().isSet( PatternTypeFlags.EmbeddedText ) ) {
							// The offset counts characters, so it is doubled to get a byte
							// position; an offset of 5 starts at byte 10.
							int start = textAreas[i] * 2;
							if ( start < 0 || start >= stringSpace.length ) {
								continue;
							}
							int end = start;
							// The scan advances two bytes at a time and stops at a zero pair or at
							// the last whole pair.
							while ( end + 1 < stringSpace.length && ( stringSpace[end] != 0 || stringSpace[end + 1] != 0 ) ) {
								end += 2;
							}
							dashes[i].setText( unicodeMapper.bytesToUnicode( stringSpace, start, end - start ) );
						}
					}
				}
			}

			// The pattern is set before the handles are read so that the resolvers can index into
			// getPatternList.
			acObject.setPattern( dashes );

			long handle = acObject.getHandle().getValue();
			// The first handle is read only to move past it; its value is not used.
			reader.readHandle( handle );
			for ( int i = 0; i < numDashes; i++ ) {
				// The lambda needs an effectively final copy of i. With i of 2, the resolved style
				// goes to the third pattern entry.
				final int index = i;
				reader.readHandleAndAddResolver( handle, dwgHandle -> {
					AcTextStyle style = dwgHandle.getObjectAs( AcTextStyle.class );
					if ( style == null ) {
						reader.showHandleReferenceWarning( dwgHandle, "STYLE" );
					} else {
						acObject.getPatternList().get( index ).setStyle( style );
					}
				} );
			}
		}
	}

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public Class<AcLineType> getDecaffClass() {
        return AcLineType.class;
    }
}
