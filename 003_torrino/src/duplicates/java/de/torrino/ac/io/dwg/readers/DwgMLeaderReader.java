/*
 * Reads a MULTILEADER entity, with the field layout depending on the file version.
 * readInternalData reads fields strictly in stream order. Some fields come straight from the
 * DwgReader, while the context data, arrowheads and attribute infos are read through a
 * BitStreamReader view of the same reader. Handles to the style, line type and text style are
 * registered as resolvers. These run later, once the objects they point to exist, and each one
 * issues a warning if the target has the wrong type. Versions before R2010 store an arrowhead
 * list, and R2010 and later add a class version and several attachment fields at the end.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.context.MultiLeaderAnnotationContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader class for a multi-leader object ("MULTILEADER")
 */
class DwgMLeaderReader
	extends DwgEntityReader<AcMLeader> {
	static final String AC_CLASS = "AcDbMLeader";

	@Override
	@NotNull
	protected AcMLeader create( @NotNull DwgReader reader ) {
		// The reader builds the multileader itself rather than using a constructor, unlike most
		// entity readers.
		return reader.createMultiLeader();
	}

	@Override
	protected void readInternalData(
			@NotNull final DwgReader reader,
			@NotNull ObjectInfo objectInfo,
			@NotNull final AcMLeader acObject )
			throws IOException {
		long handle = acObject.getHandle().getValue();
		// This view shares its position with reader, so reads made through bitStreamReader and
		// through reader interleave. Their order in the code must match the stream.
		final BitStreamReader bitStreamReader = reader.asBitStreamReader( handle );
		// Only R2010 and later files carry the class version before the context data.
		if ( reader.isR2010AndNewer() ) {
			acObject.setClassVersion( reader.readBitShort() );
		}
		// The context data constructor reads the entire annotation context block from the stream
		// before the leader style handle.
		acObject.setContextData( new MultiLeaderAnnotationContextData( acObject, bitStreamReader ) );
		// The style is resolved after loading. If the handle does not point to an AcMLeaderStyle,
		// a warning is shown and the style is left unset.
		reader.readHandleAndAddResolver( handle, h -> {
			final AcMLeaderStyle objectAs = h.getObjectAs( AcMLeaderStyle.class );
			if ( objectAs == null ) {
				reader.showHandleReferenceWarning( h, "MLEADERSTYLE" );
			} else {
				acObject.setMultiLeaderStyle( objectAs );
			}
		} );

		acObject.setPropertyOverrideFlags( AcMLeader.PropertyOverrideFlags.fromInternal( reader.readBitLong() ) );
		// Each enum read from here on passes a second argument to fromInternal. That argument is
		// Straight or None for the leader and content types, and the object's current value for
		// the others.
		acObject.setLeaderType( AcMLeader.LeaderType.fromInternal( reader.readBitShort(), AcMLeader.LeaderType.Straight ) );
		acObject.setLeaderColor( reader.readCmColor() );
		reader.readHandleAndAddResolver( handle, h -> {
			final AcLineType lt = h.getObjectAs( AcLineType.class );
			if ( lt == null ) {
				reader.showHandleReferenceWarning( h, "LTYPE" );
			} else {
				acObject.setLineType( lt );
			}
		} );
		// The line weight is stored as a bit long and cast to short, which keeps only its low 16
		// bits.
		acObject.setLeaderLineWeight( (short)reader.readBitLong() );
		acObject.setWithLanding( reader.readBool() );
		acObject.setWithDogLeg( reader.readBool() );
		acObject.setDogLegLength( reader.readBitDouble() );
		// The arrowhead and block handles are passed straight to their setters, with no type check
		// or warning.
		reader.readHandleAndAddResolver( handle, acObject::setLeaderArrowHeadBlockHandle );
		acObject.setLeaderArrowHeadSize( reader.readBitDouble() );
		acObject.setContentType( AcMLeader.ContentType.fromInternal( reader.readBitShort(), AcMLeader.ContentType.None ) );
		reader.readHandleAndAddResolver( handle, h -> {
			final AcTextStyle ts = h.getObjectAs( AcTextStyle.class );
			if ( ts == null ) {
				reader.showHandleReferenceWarning( h, "STYLE" );
			} else {
				acObject.setTextStyle( ts );
			}
		} );
		acObject.setLeftAttachment( AcMLeader.TextAttachmentType.fromInternal( reader.readBitShort(), acObject.getLeftAttachment() ) );
		acObject.setRightAttachment( AcMLeader.TextAttachmentType.fromInternal( reader.readBitShort(), acObject.getRightAttachment() ) );
		acObject.setTextAngleType( AcMLeader.TextAngleType.fromInternal( reader.readBitShort(), acObject.getTextAngleType() ) );
		acObject.setTextAdjustmentType( AcMLeader.TextAdjustmentType.fromInternal( reader.readBitShort(), acObject.getTextAdjustmentType() ) );
		acObject.setTextColor( reader.readCmColor() );
		acObject.setWithTextFrame( reader.readBool() );
		reader.readHandleAndAddResolver( handle, acObject::setBlockHandle );
		acObject.setBlockColor( reader.readCmColor() );
		// The block scale is read as a 3D bit vector, and the rotation that follows as radians.
		acObject.setBlockScale( reader.readBitVector3D() );
		acObject.setBlockRotation( Angle.radians( reader.readBitDouble() ) );
		acObject.setBlockAttachmentType( AcMLeader.ContentAttachmentType.fromInternal( reader.readBitShort(), acObject.getBlockAttachmentType() ) );
		acObject.setAnnotative( reader.readBool() );
		// Only files before R2010 store the arrowhead list: a count, then one ArrowHead read per
		// entry. A count of zero or less reads nothing.
		if ( ! reader.isR2010AndNewer() ) {
			int listSize = reader.readBitLong();
			for ( int i = 0; i < listSize; i++ ) {
				acObject.getArrowHeads().add( new AcMLeader.ArrowHead( bitStreamReader ) );
			}
		}
		// The attribute info list appears in every version, laid out as a count followed by the
		// entries.
		int listSize = reader.readBitLong();
		for ( int i = 0; i < listSize; i++ ) {
			acObject.getAttributeInfos().add( new AcMLeader.AttributeInfo( bitStreamReader ) );
		}
		acObject.setTextDirectionInversed( reader.readBool() );
		acObject.setIpeAlign( reader.readBitShort() );
		acObject.setTextJustification( AcMLeader.TextJustification.fromInternal( reader.readBitShort(), acObject.getTextJustification() ) );
		acObject.setScaleFactor( reader.readBitDouble() );
		// R2010 and later append the attachment direction and the top and bottom attachments.
		// R2013 and later add one more flag at the end.
		if ( reader.isR2010AndNewer() ) {
			acObject.setAttachmentDirection( AcMLeader.AttachmentDirection.fromInternal( reader.readBitShort(), acObject.getAttachmentDirection() ) );
			acObject.setTopAttachment( AcMLeader.TextAttachmentType.fromInternal( reader.readBitShort(), acObject.getTopAttachment() ) );
			acObject.setBottomAttachment( AcMLeader.TextAttachmentType.fromInternal( reader.readBitShort(), acObject.getBottomAttachment() ) );

			if ( reader.isR2013AndNewer() ) {
				acObject.setLeaderExtendedToText( reader.readBool() );
			}
		}
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "MULTILEADER";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return AC_CLASS;
	}
}
