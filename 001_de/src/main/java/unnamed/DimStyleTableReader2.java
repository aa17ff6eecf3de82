package unnamed;

import de.torrino.autocad.UnitSystem;
import de.torrino.ac.database.AngularUnit;
import de.torrino.ac.database.DimFitType;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.DimTextMove;
import de.torrino.ac.database.DimTextVerticalPlacement;
import de.torrino.ac.database.FractionFormat;
import de.torrino.ac.database.LinearUnitFormat;
import de.torrino.ac.database.TableFlags;
import de.torrino.ac.database.TextHorizontalAlignment;
import de.torrino.ac.database.ToleranceJustify;
import de.torrino.ac.database.ZeroSuppressionMode;
import de.torrino.ac.io.dwg.DwgReader2;
import java.io.IOException;

/**
 * Decodes a dimension style into the document's existing style of the same name, using a writer.
 * The two branches follow different stream layouts, so each field must be read exactly in its
 * listed order.
 */
class DimStyleTableReader2 extends AbstractTableRecordReader<DimStyle> {
    @Override
    protected DimStyle createRecord( final DwgReader2 reader, final long handle, final String name ) {
        return reader.getDocument().findDimStyle( name );
    }

    @Override
    protected void readObject( final DwgReader2 reader, final DimStyle dimStyle ) throws IOException {
        final DimStyleWriter writer = new DimStyleWriter( dimStyle, reader.getDocument(), false );
        // Only the default tolerance justification depends on this: when the stored index is out
        // of range, imperial and metric drawings fall back to different values.
        final boolean hostIsImperial = reader.getDocument().getSettings().getUnits() == UnitSystem.Imperial;
        // In newer streams, flags come first as bits and small enumerations as unsigned bytes. An
        // unknown index falls back to the given default instead of failing.
        if ( reader.isAtLeastR2000() ) {
            writer.setTolerance( reader.readBit() ); // tolerances
            writer.setLimits( reader.readBit() ); // limits
            writer.setTextInsideHorizontal( reader.readBit() ); // text inside horizontal
            writer.setTextOutsideHorizontal( reader.readBit() ); // text outside horizontal
            writer.setSuppressExtLine1( reader.readBit() ); // suppress extension line 1
            writer.setSuppressExtLine2( reader.readBit() ); // suppress extension line 2
            writer.setAltUnits( reader.readBit() ); // alternate units
            writer.setTextOutsideLine( reader.readBit() ); // text outside extensions
            writer.setSeparateArrowBlocks( reader.readBit() ); // separate arrow blocks
            writer.setTextInside( reader.readBit() ); // text inside extensions
            writer.setSuppressOutsideExt( reader.readBit() ); // suppress outside extension lines
            // The decimal count is a byte from 0 to 255, so the cast to short does not lose its
            // value.
            writer.setAltDecimals( (short)reader.readUnsignedByte() ); // alternate decimal places
            writer.setZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readUnsignedByte(),
                    ZeroSuppressionMode.DEFAULT ) ); // zero suppression
            writer.setSuppressDimLine1( reader.readBit() ); // suppress dimension line 1
            writer.setSuppressDimLine2( reader.readBit() ); // suppress dimension line 2
            writer.setToleranceJustify( ToleranceJustify.fromIndex( reader.readUnsignedByte(),
                    hostIsImperial ? ToleranceJustify.DEFAULT_IMPERIAL : ToleranceJustify.DEFAULT_METRIC ) ); // tolerance justification
            writer.setTextHorizontalAlignment( TextHorizontalAlignment.fromIndex( reader.readUnsignedByte(),
                    TextHorizontalAlignment.DEFAULT ) ); // text horizontal alignment
            reader.readUnsignedByte(); // unused
            writer.setUserPositionedText( reader.readBit() ); // user positioned text
            writer.setToleranceZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readUnsignedByte(),
                    ZeroSuppressionMode.DEFAULT ) ); // tolerance zero suppression
            writer.setAltZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readUnsignedByte(),
                    ZeroSuppressionMode.DEFAULT ) ); // alternate zero suppression
            writer.setAltToleranceZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readUnsignedByte(),
                    ZeroSuppressionMode.DEFAULT ) ); // alternate tolerance zero suppression
            writer.setTextAbove( DimTextVerticalPlacement.fromIndex( reader.readUnsignedByte(),
                    DimTextVerticalPlacement.DEFAULT ) ); // text above
            reader.readBitShort(); // unused
            writer.setAngularUnit( AngularUnit.fromIndex( reader.readBitShort(), AngularUnit.DEFAULT ) ); // angular unit format
            writer.setDecimals( reader.readBitShort() ); // primary decimals
            writer.setToleranceDecimals( reader.readBitShort() ); // tolerance decimals
            writer.setAltUnitFormat( LinearUnitFormat.fromIndex( reader.readBitShort(), LinearUnitFormat.DEFAULT ) ); // alternate unit format
            writer.setAltToleranceDecimals( reader.readBitShort() ); // alternate tolerance decimals
            writer.setScale( reader.readDouble() ); // scale factor
            writer.setArrowSize( reader.readDouble() ); // arrow size
            writer.setExtLineOffset( reader.readDouble() ); // extension line offset
            writer.setDimLineIncrement( reader.readDouble() ); // dimension line increment
            writer.setExtLineExtension( reader.readDouble() ); // extension line extension
            writer.setRounding( reader.readDouble() ); // rounding value
            writer.setDimLineExtension( reader.readDouble() ); // dimension line extension
            writer.setTolerancePlus( reader.readDouble() ); // plus tolerance
            writer.setToleranceMinus( reader.readDouble() ); // minus tolerance
            writer.setTextHeight( reader.readDouble() ); // text height
            writer.setCenterMarkSize( reader.readDouble() ); // center mark size
            writer.setTickSize( reader.readDouble() ); // tick size
            writer.setAltScale( reader.readDouble() ); // alternate scale
            writer.setLinearScale( reader.readDouble() ); // linear measurements scale
            writer.setTextVerticalPos( reader.readDouble() ); // text vertical position
            writer.setToleranceScale( reader.readDouble() ); // tolerance text scale
            writer.setTextGap( reader.readDouble() ); // text gap
            writer.setPostfix( reader.readString( true ) ); // postfix
            writer.setAltPostfix( reader.readString( true ) ); // alternate postfix
            // Arrow block names are read now but looked up later, since the blocks they name may
            // not exist in the document yet.
            final String arrowBlockName = reader.readString( true ); // arrow block name
            final String arrowBlockName1 = reader.readString( true ); // arrow block 1 name
            final String arrowBlockName2 = reader.readString( true ); // arrow block 2 name
            reader.addDeferred( new DimStyleNameResolver( this, arrowBlockName, writer, reader, arrowBlockName1, arrowBlockName2 ) );
            // In this layout colors are plain short values, while the older branch reads them as
            // triplets.
            writer.setDimLineColor( reader.readBitShort() ); // dimension line color
            writer.setExtLineColor( reader.readBitShort() ); // extension line color
            writer.setTextColor( reader.readBitShort() ); // text color
        }
        else {
            writer.setAltDecimals( reader.readRawShort() ); // alternate decimal places
            writer.setAngularDecimals( reader.readRawShort() ); // angular decimals
            writer.setScale( reader.readDouble() ); // scale factor
            writer.setArrowSize( reader.readDouble() ); // arrow size
            writer.setExtLineOffset( reader.readDouble() ); // extension line offset
            writer.setDimLineIncrement( reader.readDouble() ); // dimension line increment
            writer.setExtLineExtension( reader.readDouble() ); // extension line extension
            writer.setRounding( reader.readDouble() ); // rounding value
            writer.setDimLineExtension( reader.readDouble() ); // dimension line extension
            writer.setTolerancePlus( reader.readDouble() ); // plus tolerance
            writer.setToleranceMinus( reader.readDouble() ); // minus tolerance
            // These fields are present only with extra fields. They are read just to advance the
            // stream, and their values are discarded.
            if ( reader.hasExtraFields() ) {
                reader.readDouble();
                reader.readDouble();
                reader.readBitShort();
                reader.readTriplet();
            }
            writer.setTolerance( reader.readBit() ); // tolerances
            writer.setLimits( reader.readBit() ); // limits
            writer.setTextInsideHorizontal( reader.readBit() ); // text inside horizontal
            writer.setTextOutsideHorizontal( reader.readBit() ); // text outside horizontal
            writer.setSuppressExtLine1( reader.readBit() ); // suppress extension line 1
            writer.setSuppressExtLine2( reader.readBit() ); // suppress extension line 2
            writer.setTextAbove( DimTextVerticalPlacement.fromIndex( reader.readBitShort(), DimTextVerticalPlacement.DEFAULT ) ); // text above
            writer.setZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readBitShort(), ZeroSuppressionMode.DEFAULT ) ); // zero suppression
            writer.setFitType( DimFitType.fromIndex( reader.readBitShort() ) ); // fit type
            if ( reader.hasExtraFields() ) {
                reader.readBitShort();
            }
            writer.setTextHeight( reader.readDouble() ); // text height
            writer.setCenterMarkSize( reader.readDouble() ); // center mark size
            writer.setTickSize( reader.readDouble() ); // tick size
            writer.setAltScale( reader.readDouble() ); // alternate scale
            writer.setLinearScale( reader.readDouble() ); // linear measurements scale
            writer.setTextVerticalPos( reader.readDouble() ); // text vertical position
            writer.setToleranceScale( reader.readDouble() ); // tolerance text scale
            writer.setTextGap( reader.readDouble() ); // text gap
            writer.setAltRounding( reader.readDouble() ); // alternate rounding value
            writer.setAltUnits( reader.readBit() ); // alternate units
            // Alternate decimals are set again here from a second field, so this later value
            // replaces the one read at the start of this branch.
            writer.setAltDecimals( reader.readBitShort() ); // alternate decimal places
            writer.setTextOutsideLine( reader.readBit() ); // text outside extensions
            writer.setSeparateArrowBlocks( reader.readBit() ); // separate arrow blocks
            writer.setTextInside( reader.readBit() ); // text inside extensions
            writer.setSuppressOutsideExt( reader.readBit() ); // suppress outside extension lines
            writer.setDimLineColor( reader.readTriplet().getValue() ); // dimension line color
            writer.setExtLineColor( reader.readTriplet().getValue() ); // extension line color
            writer.setTextColor( reader.readTriplet().getValue() ); // text color
            writer.setAngularDecimals( reader.readBitShort() ); // angular decimals
            writer.setDecimals( reader.readBitShort() ); // primary decimals
            writer.setToleranceDecimals( reader.readBitShort() ); // tolerance decimals
            writer.setAltUnitFormat( LinearUnitFormat.fromIndex( reader.readBitShort(), LinearUnitFormat.DEFAULT ) ); // alternate unit format
            writer.setAltToleranceDecimals( reader.readBitShort() ); // alternate tolerance decimals
            writer.setAngularUnit( AngularUnit.fromIndex( reader.readBitShort(), AngularUnit.DEFAULT ) ); // angular unit format
            writer.setFractionFormat( FractionFormat.fromIndex( reader.readBitShort(), FractionFormat.Horizontal ) ); // fraction format
            writer.setLinearUnit( LinearUnitFormat.fromIndex( reader.readBitShort(), LinearUnitFormat.DEFAULT ) ); // linear unit format
            // The bit short is narrowed to char, so only its low 16 bits remain.
            writer.setDecimalSeparator( (char)reader.readBitShort() ); // decimal separator
            writer.setTextMove( DimTextMove.fromIndex( reader.readBitShort(), DimTextMove.DEFAULT ) ); // text move
            writer.setTextHorizontalAlignment( TextHorizontalAlignment.fromIndex( reader.readBitShort(),
                    TextHorizontalAlignment.DEFAULT ) ); // text horizontal alignment
            writer.setSuppressDimLine1( reader.readBit() ); // suppress dimension line 1
            writer.setSuppressDimLine2( reader.readBit() ); // suppress dimension line 2
            writer.setToleranceJustify( ToleranceJustify.fromIndex( reader.readBitShort(),
                    hostIsImperial ? ToleranceJustify.DEFAULT_IMPERIAL : ToleranceJustify.DEFAULT_METRIC ) ); // tolerance justification
            writer.setToleranceZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readBitShort(),
                    ZeroSuppressionMode.DEFAULT ) ); // tolerance zero suppression
            writer.setAltZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readBitShort(), ZeroSuppressionMode.DEFAULT ) ); // alternate zero suppression
            writer.setAltToleranceZeroSuppression( ZeroSuppressionMode.fromIndex( reader.readBitShort(),
                    ZeroSuppressionMode.DEFAULT ) ); // alternate tolerance zero suppression
            writer.setUserPositionedText( reader.readBit() ); // user positioned text
            reader.readBitShort(); // unused
            // The compact fields are present only when extra fields are also present; all of them
            // are discarded.
            if ( reader.hasExtraFields() ) {
                reader.readBit();
                if ( reader.isCompact() ) {
                    reader.readBit();
                    reader.readDouble();
                    reader.readRawShort();
                    reader.readDouble();
                    reader.readRawShort();
                }
            }
            writer.setDimLineWeight( reader.readBitShort() ); // dimension line weight
            writer.setExtLineWeight( reader.readBitShort() ); // extension line weight
        }
        // This trailing bit is read in both branches, and it can only set the flag, never clear
        // it.
        if ( reader.readBit() ) {
            dimStyle.setTableFlags( TableFlags.DimStyleUnknown );
        }
        final long handle = dimStyle.getHandle().getValue();
        // The first handle is read and discarded before the style's own handle resolution.
        reader.skipHandle( handle );
        reader.resolveHandle( handle, new DimStyleHandleResolver( this, reader, writer ) );
        // Four link handles follow only when the stream has children. Their order is text style,
        // arrow, linetype and lineweight, followed by three discarded handles when extra fields
        // are present.
        if ( reader.hasChildren() ) {
            DimStyleLinkReader.link( handle, reader, new TextStyleLinkResolver( this, writer ) );
            DimStyleLinkReader.link( handle, reader, new ArrowLinkResolver( this, writer ) );
            DimStyleLinkReader.link( handle, reader, new LinetypeLinkResolver( this, writer ) );
            DimStyleLinkReader.link( handle, reader, new LineweightLinkResolver( this, writer ) );
            if ( reader.hasExtraFields() ) {
                reader.skipHandle( handle );
                reader.skipHandle( handle );
                reader.skipHandle( handle );
            }
        }
    }

    @Override
    public String getTypeName() {
        return "DIMSTYLE";
    }

    @Override
    public String getClassName() {
        return "AcDbDimStyleTableRecord";
    }
}
