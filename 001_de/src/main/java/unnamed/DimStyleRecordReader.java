package unnamed;

import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.ac.database.AngleUnit;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.DimTextMove;
import de.torrino.ac.database.DimTextVerticalPlacement;
import de.torrino.ac.database.HorizontalTextPosition;
import de.torrino.ac.database.LinearUnitType;
import de.torrino.ac.database.LinearZeroHandling;
import de.torrino.ac.database.StackOrientation;
import de.torrino.ac.database.TableFlags;
import de.torrino.ac.database.VerticalToleranceJustification;
import de.torrino.ac.database.ZeroHandlingFlags;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

/**
 * Decodes a dimension style into the document's existing style of the same name, using a writer.
 * The two branches follow different stream layouts, so each field must be read exactly in its
 * listed order.
 */
class DimStyleRecordReader extends AbstractTableRecordReader<DimStyle> {
    /**
     * Returns the style of that name already in the document. No new record is made here.
     */
    @Override
    protected DimStyle createRecord( final DwgFormatReader reader, final long handle, final String name ) {
        return reader.getDocument().findDimStyle( name );
    }

    /**
     * Every read advances the stream. Skipping or reordering any read shifts every field after it.
     */
    @Override
    protected void readRecordBody( final DwgFormatReader reader, final DimStyle dimStyle ) throws IOException {
        final DimStyleWriter writer = new DimStyleWriter( dimStyle, reader.getDocument(), false );
        // Only the default tolerance justification depends on this: when the stored index is out
        // of range, imperial and metric drawings fall back to different values.
        final boolean hostIsImperial = reader.getDocument().getSettingsView().getUnits() == MetricEnvironment.Imperial;
        // In newer streams, flags come first as bits and small enumerations as unsigned bytes. An
        // unknown index falls back to the given default instead of failing.
        if ( reader.isR13OrR14() ) {
            // In this layout the record starts with a run of bits.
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
            writer.setAltDecimals( (short)reader.readChar() ); // alternate decimal places
            // An unknown zero suppression code falls back to ZERO, as do the other zero
            // suppression fields.
            writer.setZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readChar(), LinearZeroHandling.ZERO ) ); // zero suppression
            writer.setSuppressDimLine1( reader.readBit() ); // suppress dimension line 1
            writer.setSuppressDimLine2( reader.readBit() ); // suppress dimension line 2
            // An index out of range gives middle for imperial drawings and top for metric ones.
            writer.setToleranceJustify( VerticalToleranceJustification.fromValue( reader.readChar(), hostIsImperial ? VerticalToleranceJustification.middle : VerticalToleranceJustification.top ) ); // tolerance justification
            writer.setTextHorizontalAlignment( HorizontalTextPosition.fromCodeOrDefault( reader.readChar(), HorizontalTextPosition.DEFAULT ) ); // text horizontal alignment
            reader.readChar(); // unused
            writer.setUserPositionedText( reader.readBit() ); // user positioned text
            writer.setToleranceZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readChar(), LinearZeroHandling.ZERO ) ); // tolerance zero suppression
            writer.setAltZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readChar(), LinearZeroHandling.ZERO ) ); // alternate zero suppression
            writer.setAltToleranceZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readChar(), LinearZeroHandling.ZERO ) ); // alternate tolerance zero suppression
            // Here text placement is a byte, while the other branch reads it as a short.
            writer.setTextAbove( DimTextVerticalPlacement.fromIndex( reader.readChar(),
                    DimTextVerticalPlacement.DEFAULT ) ); // text above
            reader.readShort(); // unused
            // The angular unit comes before the decimal counts in this layout.
            writer.setAngularUnit( AngleUnit.fromIndex( reader.readShort(), AngleUnit.DEFAULT ) ); // angular unit format
            writer.setDecimals( reader.readShort() ); // primary decimals
            writer.setToleranceDecimals( reader.readShort() ); // tolerance decimals
            writer.setAltUnitFormat( LinearUnitType.fromCodeOrDefault( reader.readShort(), LinearUnitType.DEFAULT ) ); // alternate unit format
            writer.setAltToleranceDecimals( reader.readShort() ); // alternate tolerance decimals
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
            // Strings in this layout are read with readCadString, while the other branch uses
            // readStringValue.
            writer.setPostfix( reader.readCadString( true ) ); // postfix
            writer.setAltPostfix( reader.readCadString( true ) ); // alternate postfix
            // Arrow block names are read now but looked up later, since the blocks they name may
            // not exist in the document yet.
            final String arrowBlockName = reader.readCadString( true ); // arrow block name
            final String arrowBlockName1 = reader.readCadString( true ); // arrow block 1 name
            final String arrowBlockName2 = reader.readCadString( true ); // arrow block 2 name
            // The writer is handed to a deferred task, so it must stay usable until the deferred
            // tasks run.
            reader.deferTask( new DimStyleNameResolver( this, arrowBlockName, writer, reader, arrowBlockName1, arrowBlockName2 ) );
            // In this layout colors are plain short values, while the older branch reads them as
            // triplets.
            writer.setDimLineColor( reader.readShort() ); // dimension line color
            writer.setExtLineColor( reader.readShort() ); // extension line color
            writer.setTextColor( reader.readShort() ); // text color
        }
        else {
            // This layout opens with the two postfix strings, then the block of doubles.
            writer.setPostfix( reader.readStringValue() ); // postfix
            writer.setAltPostfix( reader.readStringValue() ); // alternate postfix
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
            if ( reader.isR2007OrLater() ) {
                reader.readDouble();
                reader.readDouble();
                reader.readShort();
                reader.readColorValue();
            }
            writer.setTolerance( reader.readBit() ); // tolerances
            writer.setLimits( reader.readBit() ); // limits
            writer.setTextInsideHorizontal( reader.readBit() ); // text inside horizontal
            writer.setTextOutsideHorizontal( reader.readBit() ); // text outside horizontal
            writer.setSuppressExtLine1( reader.readBit() ); // suppress extension line 1
            writer.setSuppressExtLine2( reader.readBit() ); // suppress extension line 2
            // Text placement, zero suppression and angular zero suppression are all shorts here.
            writer.setTextAbove( DimTextVerticalPlacement.fromIndex( reader.readShort(), DimTextVerticalPlacement.DEFAULT ) ); // text above
            writer.setZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readShort(), LinearZeroHandling.ZERO ) ); // zero suppression
            writer.setAngularZeroSuppression( ZeroHandlingFlags.fromValue( reader.readShort() ) ); // angular zero suppression
            if ( reader.isR2007OrLater() ) {
                // An extra short is present only from R2007 on, and it is discarded.
                reader.readShort();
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
            // This layout stores the alternate-units flag after the doubles, not among the leading
            // bits.
            writer.setAltUnits( reader.readBit() ); // alternate units
            // Alternate decimals are set again here from a second field, so this later value
            // replaces the one read at the start of this branch.
            writer.setAltDecimals( reader.readShort() ); // alternate decimal places
            writer.setTextOutsideLine( reader.readBit() ); // text outside extensions
            writer.setSeparateArrowBlocks( reader.readBit() ); // separate arrow blocks
            writer.setTextInside( reader.readBit() ); // text inside extensions
            writer.setSuppressOutsideExt( reader.readBit() ); // suppress outside extension lines
            // Colors are full color values here. Only their short index is kept.
            writer.setDimLineColor( reader.readColorValue().getShortIndex() ); // dimension line color
            writer.setExtLineColor( reader.readColorValue().getShortIndex() ); // extension line color
            writer.setTextColor( reader.readColorValue().getShortIndex() ); // text color
            writer.setAngularDecimals( reader.readShort() ); // angular decimals
            writer.setDecimals( reader.readShort() ); // primary decimals
            writer.setToleranceDecimals( reader.readShort() ); // tolerance decimals
            writer.setAltUnitFormat( LinearUnitType.fromCodeOrDefault( reader.readShort(), LinearUnitType.DEFAULT ) ); // alternate unit format
            writer.setAltToleranceDecimals( reader.readShort() ); // alternate tolerance decimals
            // The angular unit comes late in this layout, after the alternate tolerance decimals.
            writer.setAngularUnit( AngleUnit.fromIndex( reader.readShort(), AngleUnit.DEFAULT ) ); // angular unit format
            writer.setFractionFormat( StackOrientation.fromCodeOrDefault( reader.readShort(), StackOrientation.Horizontal ) ); // fraction format
            writer.setLinearUnit( LinearUnitType.fromCodeOrDefault( reader.readShort(), LinearUnitType.DEFAULT ) ); // linear unit format
            // The bit short is narrowed to char, so only its low 16 bits remain.
            writer.setDecimalSeparator( (char)reader.readShort() ); // decimal separator
            writer.setTextMove( DimTextMove.fromIndex( reader.readShort(), DimTextMove.DEFAULT ) ); // text move
            writer.setTextHorizontalAlignment( HorizontalTextPosition.fromCodeOrDefault( reader.readShort(), HorizontalTextPosition.DEFAULT ) ); // text horizontal alignment
            writer.setSuppressDimLine1( reader.readBit() ); // suppress dimension line 1
            writer.setSuppressDimLine2( reader.readBit() ); // suppress dimension line 2
            // It uses the same imperial or metric fallback as the other branch.
            writer.setToleranceJustify( VerticalToleranceJustification.fromValue( reader.readShort(), hostIsImperial ? VerticalToleranceJustification.middle : VerticalToleranceJustification.top ) ); // tolerance justification
            writer.setToleranceZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readShort(), LinearZeroHandling.ZERO ) ); // tolerance zero suppression
            writer.setAltZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readShort(), LinearZeroHandling.ZERO ) ); // alternate zero suppression
            writer.setAltToleranceZeroSuppression( LinearZeroHandling.fromCodeOrDefault( reader.readShort(), LinearZeroHandling.ZERO ) ); // alternate tolerance zero suppression
            writer.setUserPositionedText( reader.readBit() ); // user positioned text
            reader.readShort(); // unused
            // The compact fields are present only when extra fields are also present; all of them
            // are discarded.
            if ( reader.isR2007OrLater() ) {
                reader.readBit();
                if ( reader.isR2010OrLater() ) {
                    reader.readBit();
                    reader.readDouble();
                    reader.readStringValue();
                    reader.readDouble();
                    reader.readStringValue();
                }
            }
            // Line weights exist only in this layout.
            writer.setDimLineWeight( reader.readShort() ); // dimension line weight
            writer.setExtLineWeight( reader.readShort() ); // extension line weight
        }
        // This trailing bit is read in both branches, and it can only set the flag, never clear
        // it.
        if ( reader.readBit() ) {
            dimStyle.setFlag( TableFlags.DimStyleUnknown, true );
        }
        // This handle serves as the base for every handle read below.
        final long handle = dimStyle.getHandle().getValue();
        // The first handle is read and discarded before the style's own handle resolution.
        reader.getPositionAt( handle );
        // The handler gets the writer, so it can apply the referenced style when the reference is
        // resolved.
        reader.resolveReference( handle, new StyleEntityHandler( this, reader, writer ) );
        // From R2000 on, four arrow block handles follow: leader, arrow, first and second arrow;
        // from R2007 on, three discarded line type handles follow them.
        if ( reader.isR2000OrLater() ) {
            // Each callback sets one block role on the writer. Swapping these calls would put
            // blocks into the wrong roles.
            DwgObjectDispatcher.readBlockReference( handle, reader, new LeaderBlockCallback( this, writer ) );
            DwgObjectDispatcher.readBlockReference( handle, reader, new ArrowBlockCallback( this, writer ) );
            DwgObjectDispatcher.readBlockReference( handle, reader, new ArrowBlock1Callback( this, writer ) );
            DwgObjectDispatcher.readBlockReference( handle, reader, new ArrowBlock2Callback( this, writer ) );
            if ( reader.isR2007OrLater() ) {
                // These three handles are read only to advance the stream.
                reader.getPositionAt( handle );
                reader.getPositionAt( handle );
                reader.getPositionAt( handle );
            }
        }
    }

    @Override
    public String getDxfName() {
        // The same name is returned for every dimension style record.
        return "DIMSTYLE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbDimStyleTableRecord";
    }
}
