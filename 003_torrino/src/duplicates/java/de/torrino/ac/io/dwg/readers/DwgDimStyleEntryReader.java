/*
 * Reads a dimension style table record from a DWG stream into the drawing's dimension style of
 * that name. Every value is written through a DimensionStyleAccess wrapper. The record has two
 * layouts. R13/R14 puts boolean flags and raw-char codes first and names arrow blocks by text. The
 * later layout starts with postfix texts and doubles, stores colors as CmColor values and adds
 * fields gated on R2007 and R2010. Both layouts end with a shared flag and a handle section whose
 * text style and, from R2000, arrow block references are applied through resolvers.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcSettings;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.AngularUnits;
import de.torrino.ac.db.DimensionStyleAccess;
import de.torrino.ac.db.DimensionTextMovementRules;
import de.torrino.ac.db.DimensionTextPlacement;
import de.torrino.ac.db.FractionFormat;
import de.torrino.ac.db.HorizontalDimensionTextPosition;
import de.torrino.ac.db.LinearUnitsDisplay;
import de.torrino.ac.db.LinearZeroHandling;
import de.torrino.ac.db.TableFlags;
import de.torrino.ac.db.VerticalToleranceJustification;
import de.torrino.ac.db.ZeroHandlingFlags;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * An entry reader for dimension styles
 */
class DwgDimStyleEntryReader extends DwgTableEntryReader<AcDimStyle>
{
    public static final int DWG_OBJECT_TYPE = 0x45;

    @Override
    @NotNull
    protected AcDimStyle create(@NotNull DwgReader reader, long handle, @NotNull String name)
    {
        // The style object is taken from the drawing by the record name rather than built here.
        return reader.getDrawing().requireDimensionStyle(name);
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcDimStyle dimStyle) throws IOException
    {
        // All values below go through this wrapper rather than straight onto dimStyle; only the
        // trailing flag is set on dimStyle directly.
        final DimensionStyleAccess sta = new DimensionStyleAccess(dimStyle, reader.getDrawing(), false);
        // The imperial flag picks which default is passed to
        // VerticalToleranceJustification.fromInternal in both layouts.
        final boolean imperial = reader.getDrawing().getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;

        // R13/R14 records use a different field order and encoding from the later layout. Every
        // read must stay in exactly this sequence, because swapping two reads shifts every field
        // after them.
        if (reader.isR13R14())
        {
            sta.setGeneratingTolerances(reader.readBool());
            sta.setGeneratingLimits(reader.readBool());
            sta.setTextInsideHorizontal(reader.readBool());
            sta.setTextOutsideHorizontal(reader.readBool());
            sta.setSuppressingFirstExtensionLine(reader.readBool());
            sta.setSuppressingSecondExtensionLine(reader.readBool());
            sta.setUsingAlternativeUnits(reader.readBool());
            sta.setForcingDimensionLineWhenTextIsOutside(reader.readBool());
            sta.setUsingSeparateArrowBlocks(reader.readBool());
            sta.setTextInsideExtension(reader.readBool());
            sta.setSuppressingArrowsOutsideExtensions(reader.readBool());
            // Decimal places are a raw char in this layout but a bit short in the later one.
            sta.setAlternativeUnitsDecimalPlaces((short)reader.readRawChar());
            // Each fromInternal call gets the stored code together with the default value for that
            // enum.
            sta.setZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            sta.setSuppressingFirstDimensionLine(reader.readBool());
            sta.setSuppressingSecondDimensionLine(reader.readBool());
            sta.setVerticalToleranceJustification(
                    VerticalToleranceJustification.fromInternal(reader.readRawChar(),
                            imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL : VerticalToleranceJustification.DEFAULT_METRIC));
            sta.setHorizontalTextJustification(
                    HorizontalDimensionTextPosition.fromInternal(reader.readRawChar(), HorizontalDimensionTextPosition.DEFAULT));
            // This R13/R14-only byte must be consumed so the following flag and codes line up.
            final char alternativeUnitsInterval = reader.readRawChar();    // R13/R14 only
            sta.setCursorMovingText(reader.readBool());
            sta.setToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            sta.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            sta.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            sta.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(reader.readRawChar(), DimensionTextPlacement.DEFAULT));
            // Consumed here so the angular unit is read from the right position.
            final short alternateDecimalPlaces = reader.readBitShort();
            sta.setAngularUnit(AngularUnits.fromInternal(reader.readBitShort(), AngularUnits.DEFAULT));
            sta.setDimensionDigits(reader.readBitShort());
            sta.setToleranceDigits(reader.readBitShort());
            sta.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(reader.readBitShort(), LinearUnitsDisplay.DEFAULT));
            sta.setAlternativeUnitsToleranceDecimalPlaces(reader.readBitShort());

            // Seventeen bit doubles follow in fixed order, from the overall scale factor to the
            // dimension line gap.
            sta.setOverallScaleFactor(reader.readBitDouble());
            sta.setArrowSize(reader.readBitDouble());
            sta.setExtensionLineOffset(reader.readBitDouble());
            sta.setDimensionLineIncrement(reader.readBitDouble());
            sta.setExtensionLineExtension(reader.readBitDouble());
            sta.setDimensionRounding(reader.readBitDouble());
            sta.setDimensionLineExtension(reader.readBitDouble());
            sta.setPlusTolerance(reader.readBitDouble());
            sta.setMinusTolerance(reader.readBitDouble());
            sta.setDimensionTextHeight(reader.readBitDouble());
            sta.setCenterMarkSize(reader.readBitDouble());
            sta.setTickSize(reader.readBitDouble());
            sta.setAlternativeUnitsScaleFactor(reader.readBitDouble());
            sta.setLinearScaleFactor(reader.readBitDouble());
            sta.setTextVerticalOffset(reader.readBitDouble());
            sta.setToleranceScaleFactor(reader.readBitDouble());
            sta.setDimensionLineGap(reader.readBitDouble());
            // This layout reads the postfix and block-name strings with readText(true); the later
            // layout uses readVariableText for the postfixes.
            sta.setDimensionPostfix(reader.readText(true));
            sta.setAlternativeUnitsPostfix(reader.readText(true));

            // Referenced block names
            final String arrowBlockName = reader.readText(true);
            final String arrowBlockName1 = reader.readText(true);
            final String arrowBlockName2 = reader.readText(true);
            // Arrow blocks are stored by name in R13/R14. The name lookup is deferred to a late
            // runner, and an empty name leaves that arrow block unset.
            reader.addLateRunner(() ->{
                                if (!arrowBlockName.isEmpty())
                                    sta.setArrowBlock(reader.getDrawing().getBlock(arrowBlockName));
                                if (!arrowBlockName1.isEmpty())
                                    sta.setArrowBlock1(reader.getDrawing().getBlock(arrowBlockName1));
                                if (!arrowBlockName2.isEmpty())
                                    sta.setArrowBlock2(reader.getDrawing().getBlock(arrowBlockName2));
            });

            // R13/R14 stores plain color indices as bit shorts, unlike the CmColor values of the
            // later layout.
            sta.setDimensionLineColorIndex(reader.readBitShort());
            sta.setExtensionLineColorIndex(reader.readBitShort());
            sta.setTextColorIndex(reader.readBitShort());
        }
        else
        {
            // In the later layout the postfix texts come first, ahead of the scale and tolerance
            // doubles.
            sta.setDimensionPostfix(reader.readVariableText());
            sta.setAlternativeUnitsPostfix(reader.readVariableText());

            sta.setOverallScaleFactor(reader.readBitDouble());
            sta.setArrowSize(reader.readBitDouble());
            sta.setExtensionLineOffset(reader.readBitDouble());
            sta.setDimensionLineIncrement(reader.readBitDouble());
            sta.setExtensionLineExtension(reader.readBitDouble());
            sta.setDimensionRounding(reader.readBitDouble());
            sta.setDimensionLineExtension(reader.readBitDouble());
            sta.setPlusTolerance(reader.readBitDouble());
            sta.setMinusTolerance(reader.readBitDouble());
            // R2007 and newer insert two doubles, a short and a CmColor at this point. Each must
            // be consumed so the boolean flags that follow are read from the right position.
            if (reader.isR2007AndNewer())
            {
                final double dimtfac = reader.readBitDouble();
                final double dimgap = reader.readBitDouble();
                final double dimtxsty = reader.readBitShort();
                reader.readCmColor();
            }
            // These six flags keep their R13/R14 relative order but come after the doubles here.
            sta.setGeneratingTolerances(reader.readBool());
            sta.setGeneratingLimits(reader.readBool());
            sta.setTextInsideHorizontal(reader.readBool());
            sta.setTextOutsideHorizontal(reader.readBool());
            sta.setSuppressingFirstExtensionLine(reader.readBool());
            sta.setSuppressingSecondExtensionLine(reader.readBool());
            // In this layout enum codes are bit shorts rather than raw chars.
            sta.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(reader.readBitShort(), DimensionTextPlacement.DEFAULT));
            sta.setZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            // Angular zero handling is read as a flag mask, with no default value passed.
            sta.setAngularDimensionZeroHandling(ZeroHandlingFlags.fromInternal(reader.readBitShort()));
            // Another R2007+ short sits between the zero handling codes and the text height.
            if (reader.isR2007AndNewer())
            {
                final short dimaunit = reader.readBitShort();
            }
            sta.setDimensionTextHeight(reader.readBitDouble());
            sta.setCenterMarkSize(reader.readBitDouble());
            sta.setTickSize(reader.readBitDouble());
            sta.setAlternativeUnitsScaleFactor(reader.readBitDouble());
            sta.setLinearScaleFactor(reader.readBitDouble());
            sta.setTextVerticalOffset(reader.readBitDouble());
            sta.setToleranceScaleFactor(reader.readBitDouble());
            sta.setDimensionLineGap(reader.readBitDouble());
            // Alternative units rounding is read only in this layout.
            sta.setAlternativeUnitsRounding(reader.readBitDouble());
            sta.setUsingAlternativeUnits(reader.readBool());
            sta.setAlternativeUnitsDecimalPlaces(reader.readBitShort());
            sta.setForcingDimensionLineWhenTextIsOutside(reader.readBool());
            sta.setUsingSeparateArrowBlocks(reader.readBool());
            sta.setTextInsideExtension(reader.readBool());
            sta.setSuppressingArrowsOutsideExtensions(reader.readBool());
            // Referenced color indices
            sta.setDimensionLineColorIndex(reader.readCmColor().getBestMatchingColorIndex());
            sta.setExtensionLineColorIndex(reader.readCmColor().getBestMatchingColorIndex());
            sta.setTextColorIndex(reader.readCmColor().getBestMatchingColorIndex());
            // Angular dimension digits are read only in this layout and come before the linear
            // digit counts.
            sta.setAngularDimensionDigits(reader.readBitShort());
            sta.setDimensionDigits(reader.readBitShort());
            sta.setToleranceDigits(reader.readBitShort());
            sta.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(reader.readBitShort(), LinearUnitsDisplay.DEFAULT));
            sta.setAlternativeUnitsToleranceDecimalPlaces(reader.readBitShort());
            sta.setAngularUnit(AngularUnits.fromInternal(reader.readBitShort(), AngularUnits.DEFAULT));
            // Horizontal is the default passed for the fraction format.
            sta.setFractionFormat(FractionFormat.fromInternal(reader.readBitShort(), FractionFormat.Horizontal));
            sta.setLinearUnitsFormat(LinearUnitsDisplay.fromInternal(reader.readBitShort(), LinearUnitsDisplay.DEFAULT));
            // The separator is stored as a character code in a bit short, and the cast keeps its
            // 16 bits. For example, a stored 46 becomes '.'.
            sta.setDecimalSeparator((char)reader.readBitShort());
            sta.setDimensionTextMovementRule(DimensionTextMovementRules.fromInternal(reader.readBitShort(), DimensionTextMovementRules.DEFAULT));
            sta.setHorizontalTextJustification(HorizontalDimensionTextPosition.fromInternal(reader.readBitShort(), HorizontalDimensionTextPosition.DEFAULT));
            sta.setSuppressingFirstDimensionLine(reader.readBool());
            sta.setSuppressingSecondDimensionLine(reader.readBool());
            sta.setVerticalToleranceJustification(
                    VerticalToleranceJustification.fromInternal(reader.readBitShort(),
                            imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL : VerticalToleranceJustification.DEFAULT_METRIC));
            sta.setToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            sta.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            sta.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            sta.setCursorMovingText(reader.readBool());
            final short alternateDecimalPlaces = reader.readBitShort();
            // TODO: Do something with alternateDecimalPlaces?
            if (reader.isR2007AndNewer())
            {
                // R2007 adds one flag here, and R2010 adds five more fields after it. All are read
                // in order before the line weights.
                final boolean t3Fit = reader.readBool();

                if (reader.isR2010AndNewer())
                {
                    final boolean bUseOtherColors = reader.readBool();
                    final double dBreakGapGivenAnnotationHeight = reader.readBitDouble();
                    final String dimPostText = reader.readVariableText();
                    final double dScaleInDecimal = reader.readBitDouble();
                    final String alternatePostText = reader.readVariableText();
                }
            }
            // Line weights are present only in the later layout and close its data part.
            sta.setDimensionLineWeight(reader.readBitShort());
            sta.setExtensionLineWeight(reader.readBitShort());
        }

        // This flag ends the data part in both layouts and is recorded on the style as
        // DimStyleUnknown.
        final boolean unknown = reader.readBool();
        if (unknown)
            dimStyle.setFlag(TableFlags.DimStyleUnknown);

        // Every handle below is read relative to this style's own handle value.
        final long dimStyleHandle = dimStyle.getHandle().getValue();
        // handles follow
        final AcHandle ownerHandle = reader.readHandle(dimStyleHandle);
        // The text style reference is checked when it resolves. A handle that does not point to an
        // AcTextStyle raises a STYLE reference warning and leaves the current text style in place.
        reader.readHandleAndAddResolver(dimStyleHandle, (AcHandle handle) ->
        {
            final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
            if (textStyle == null)
                reader.showHandleReferenceWarning(handle, "STYLE");
            else
                sta.setDimensionTextStyle(textStyle);
        });
        // From R2000, four block handles follow in this order: leader arrow, arrow, first arrow,
        // second arrow. In R13/R14 these blocks came by name above instead.
        if (reader.isR2000AndNewer())
        {
            // Which block ends up in which setter depends only on this call order.
            ReadHelper.readHandleAndSetBlock(dimStyleHandle, reader, sta::setLeaderArrowBlock);
            ReadHelper.readHandleAndSetBlock(dimStyleHandle, reader, sta::setArrowBlock);
            ReadHelper.readHandleAndSetBlock(dimStyleHandle, reader, sta::setArrowBlock1);
            ReadHelper.readHandleAndSetBlock(dimStyleHandle, reader, sta::setArrowBlock2);
            // R2007 and newer end the record with three more handles that are read here without
            // resolvers.
            if (reader.isR2007AndNewer())
            {
                final AcHandle shxHandle = reader.readHandle(dimStyleHandle);
                final AcHandle shx1Handle = reader.readHandle(dimStyleHandle);
                final AcHandle shx2Handle = reader.readHandle(dimStyleHandle);
            }
        }
    }

    /**
     * Returns the DXF object type of all objects of this type
     *
     * @return the DXF object type of all objects of this type
     */
    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "DIMSTYLE";
    }

    /**
     * Returns the AC CLASS of all objects of this type
     *
     * @return the AC CLASS of all objects of this type
     */
    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbDimStyleTableRecord";
    }
}
