/*
 * Decodes a DIMSTYLE table record into the drawing's dimension style of that name, writing every
 * setting through a DimensionStyleAccess wrapper. The layout depends on the file version. R13/R14
 * files store switches as bools and raw chars and the arrow blocks as names; later files use bit
 * shorts for most enums, CmColor values for colors, and add R2007 and R2010 fields that are read
 * and dropped. Both paths then read a shared flag bit and the symbol table handles, and from R2000
 * on the arrow block handles. Every read must stay in stream order, since a missed or extra read
 * shifts all later fields.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcSettings;
import de.torrino.ac.db.AcDimStyle;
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
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgDimStyleEntryReader extends DwgTableEntryReader<AcDimStyle>
{
    public static final int DWG_OBJECT_TYPE = 0x45;

    @Override
    @NotNull
    protected AcDimStyle create(@NotNull DwgReader reader, long handleValue, @NotNull String name)
    {
        // The record is written into the style the drawing holds under this name, not into a
        // free-standing object.
        return reader.getDrawing().requireDimensionStyle(name);
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcDimStyle dimStyle) throws IOException
    {
        // All setters below go through this one accessor, which is also captured by the late
        // runner and the handle resolvers.
        final DimensionStyleAccess accessor = new DimensionStyleAccess(dimStyle, reader.getDrawing(), false);

        // The measurement setting only chooses which default constant, DEFAULT_IMPERIAL for
        // Imperial and DEFAULT_METRIC otherwise, is passed when decoding vertical tolerance
        // justification in either branch.
        final boolean imperial = reader.getDrawing().getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;

        // R13/R14 layout: switches and small enums as single bools or raw chars, then bit shorts,
        // then doubles, then texts for the two postfixes and three arrow block names, and finally
        // three color indices.
        if (reader.isR13R14())
        {
            accessor.setGeneratingTolerances(reader.readBool());
            accessor.setGeneratingLimits(reader.readBool());
            accessor.setTextInsideHorizontal(reader.readBool());
            accessor.setTextOutsideHorizontal(reader.readBool());
            accessor.setSuppressingFirstExtensionLine(reader.readBool());
            accessor.setSuppressingSecondExtensionLine(reader.readBool());
            accessor.setUsingAlternativeUnits(reader.readBool());
            accessor.setForcingDimensionLineWhenTextIsOutside(reader.readBool());
            accessor.setUsingSeparateArrowBlocks(reader.readBool());
            accessor.setTextInsideExtension(reader.readBool());
            accessor.setSuppressingArrowsOutsideExtensions(reader.readBool());
            // The raw char is narrowed to short to fit the setter.
            accessor.setAlternativeUnitsDecimalPlaces((short) reader.readRawChar());
            accessor.setZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            accessor.setSuppressingFirstDimensionLine(reader.readBool());
            accessor.setSuppressingSecondDimensionLine(reader.readBool());
            accessor.setVerticalToleranceJustification(VerticalToleranceJustification.fromInternal(reader.readRawChar(),
                                (imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL
                                          : VerticalToleranceJustification.DEFAULT_METRIC)
                    ));
            accessor.setHorizontalTextJustification(HorizontalDimensionTextPosition.fromInternal(reader.readRawChar(),
                                                    HorizontalDimensionTextPosition.DEFAULT));
            reader.readRawChar(); // unused
            accessor.setCursorMovingText(reader.readBool());
            accessor.setToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            accessor.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            accessor.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readRawChar(), LinearZeroHandling.DEFAULT));
            accessor.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(reader.readRawChar(), DimensionTextPlacement.DEFAULT));
            reader.readBitShort(); // unused
            // From here on, the numeric formats are bit shorts even in this older layout.
            accessor.setAngularUnit(AngularUnits.fromInternal(reader.readBitShort(), AngularUnits.DEFAULT));
            accessor.setDimensionDigits(reader.readBitShort());
            accessor.setToleranceDigits(reader.readBitShort());
            accessor.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(reader.readBitShort(), LinearUnitsDisplay.DEFAULT));
            accessor.setAlternativeUnitsToleranceDecimalPlaces(reader.readBitShort());
            accessor.setOverallScaleFactor(reader.readBitDouble());
            accessor.setArrowSize(reader.readBitDouble());
            accessor.setExtensionLineOffset(reader.readBitDouble());
            accessor.setDimensionLineIncrement(reader.readBitDouble());
            accessor.setExtensionLineExtension(reader.readBitDouble());
            accessor.setDimensionRounding(reader.readBitDouble());
            accessor.setDimensionLineExtension(reader.readBitDouble());
            accessor.setPlusTolerance(reader.readBitDouble());
            accessor.setMinusTolerance(reader.readBitDouble());
            accessor.setDimensionTextHeight(reader.readBitDouble());
            accessor.setCenterMarkSize(reader.readBitDouble());
            accessor.setTickSize(reader.readBitDouble());
            accessor.setAlternativeUnitsScaleFactor(reader.readBitDouble());
            accessor.setLinearScaleFactor(reader.readBitDouble());
            accessor.setTextVerticalOffset(reader.readBitDouble());
            accessor.setToleranceScaleFactor(reader.readBitDouble());
            accessor.setDimensionLineGap(reader.readBitDouble());
            // These strings are read with readText(true) here, while the later layout reads its
            // postfixes with readVariableText.
            accessor.setDimensionPostfix(reader.readText(true));
            accessor.setAlternativeUnitsPostfix(reader.readText(true));
            final String arrowBlockName = reader.readText(true);
            final String arrowBlock1Name = reader.readText(true);
            final String arrowBlock2Name = reader.readText(true);
            // The block lookup by name runs later through a late runner instead of here; an empty
            // name leaves that arrow block untouched, and getBlock decides what a name without a
            // matching block yields.
            reader.addLateRunner(() ->
            {
                if (! arrowBlockName.isEmpty())
                {
                    accessor.setArrowBlock(reader.getDrawing().getBlock(arrowBlockName));
                }
                if (! arrowBlock1Name.isEmpty())
                {
                    accessor.setArrowBlock1(reader.getDrawing().getBlock(arrowBlock1Name));
                }
                if (! arrowBlock2Name.isEmpty())
                {
                    accessor.setArrowBlock2(reader.getDrawing().getBlock(arrowBlock2Name));
                }
            });

            // Colors are plain index bit shorts here; the later layout reduces a CmColor to its
            // best matching index instead.
            accessor.setDimensionLineColorIndex(reader.readBitShort());
            accessor.setExtensionLineColorIndex(reader.readBitShort());
            accessor.setTextColorIndex(reader.readBitShort());
        }
        else
        {
            // Layout for files after R13/R14: postfix strings first, then the scale and tolerance
            // doubles, then the switches.
            accessor.setDimensionPostfix(reader.readVariableText());
            accessor.setAlternativeUnitsPostfix(reader.readVariableText());
            accessor.setOverallScaleFactor(reader.readBitDouble());
            accessor.setArrowSize(reader.readBitDouble());
            accessor.setExtensionLineOffset(reader.readBitDouble());
            accessor.setDimensionLineIncrement(reader.readBitDouble());
            accessor.setExtensionLineExtension(reader.readBitDouble());
            accessor.setDimensionRounding(reader.readBitDouble());
            accessor.setDimensionLineExtension(reader.readBitDouble());
            accessor.setPlusTolerance(reader.readBitDouble());
            accessor.setMinusTolerance(reader.readBitDouble());
            // These R2007 and newer values are read only to move past them; none of them reaches
            // the style.
            if (reader.isR2007AndNewer())
            {
                reader.readBitDouble(); // DIMFXL
                reader.readBitDouble(); // DIMJOGANG
                reader.readBitShort(); // DIMTFILL
                reader.readCmColor(); // DIMTFILLCLR
            }
            // The same six switches as at the start of the older layout, now placed after the
            // doubles.
            accessor.setGeneratingTolerances(reader.readBool());
            accessor.setGeneratingLimits(reader.readBool());
            accessor.setTextInsideHorizontal(reader.readBool());
            accessor.setTextOutsideHorizontal(reader.readBool());
            accessor.setSuppressingFirstExtensionLine(reader.readBool());
            accessor.setSuppressingSecondExtensionLine(reader.readBool());
            // Text placement and zero handling are bit shorts here rather than raw chars.
            accessor.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(reader.readBitShort(), DimensionTextPlacement.DEFAULT));
            accessor.setZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            // Angular zero handling is read only in this layout, decoded as a flag mask without a
            // default argument.
            accessor.setAngularDimensionZeroHandling(ZeroHandlingFlags.fromInternal(reader.readBitShort()));
            if (reader.isR2007AndNewer())
            {
                reader.readBitShort(); // DIMARCSYM
            }
            accessor.setDimensionTextHeight(reader.readBitDouble()); // DIMTXT
            accessor.setCenterMarkSize(reader.readBitDouble()); // DIMCEN
            accessor.setTickSize(reader.readBitDouble()); // DIMTSZ
            accessor.setAlternativeUnitsScaleFactor(reader.readBitDouble());
            accessor.setLinearScaleFactor(reader.readBitDouble());
            accessor.setTextVerticalOffset(reader.readBitDouble());
            accessor.setToleranceScaleFactor(reader.readBitDouble());
            accessor.setDimensionLineGap(reader.readBitDouble());
            // Alternative-unit rounding is read only in this layout.
            accessor.setAlternativeUnitsRounding(reader.readBitDouble());
            accessor.setUsingAlternativeUnits(reader.readBool());
            accessor.setAlternativeUnitsDecimalPlaces(reader.readBitShort());
            accessor.setForcingDimensionLineWhenTextIsOutside(reader.readBool());
            accessor.setUsingSeparateArrowBlocks(reader.readBool());
            accessor.setTextInsideExtension(reader.readBool());
            accessor.setSuppressingArrowsOutsideExtensions(reader.readBool());

            // Each color is a full CmColor reduced to an index; a color without an exact index
            // gets the best matching one.
            accessor.setDimensionLineColorIndex(reader.readCmColor().getBestMatchingColorIndex()); // DIMCLRD
            accessor.setExtensionLineColorIndex(reader.readCmColor().getBestMatchingColorIndex()); // DIMCLRE
            accessor.setTextColorIndex(reader.readCmColor().getBestMatchingColorIndex()); // DIMCLRT

            accessor.setAngularDimensionDigits(reader.readBitShort());
            accessor.setDimensionDigits(reader.readBitShort());
            accessor.setToleranceDigits(reader.readBitShort());
            accessor.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(reader.readBitShort(), LinearUnitsDisplay.DEFAULT));
            accessor.setAlternativeUnitsToleranceDecimalPlaces(reader.readBitShort());
            accessor.setAngularUnit(AngularUnits.fromInternal(reader.readBitShort(), AngularUnits.DEFAULT));
            accessor.setFractionFormat(FractionFormat.fromInternal(reader.readBitShort(), FractionFormat.Horizontal));
            accessor.setLinearUnitsFormat(LinearUnitsDisplay.fromInternal(reader.readBitShort(), LinearUnitsDisplay.DEFAULT));
            // The bit short is cast straight to a character code, e.g. 46 gives '.' and 44 gives
            // ','.
            accessor.setDecimalSeparator((char) reader.readBitShort());
            accessor.setDimensionTextMovementRule(DimensionTextMovementRules.fromInternal(reader.readBitShort(), DimensionTextMovementRules.DEFAULT));
            accessor.setHorizontalTextJustification(HorizontalDimensionTextPosition.fromInternal(reader.readBitShort(), HorizontalDimensionTextPosition.DEFAULT));
            accessor.setSuppressingFirstDimensionLine(reader.readBool());
            accessor.setSuppressingSecondDimensionLine(reader.readBool());
            accessor.setVerticalToleranceJustification(VerticalToleranceJustification.fromInternal(reader.readBitShort(),
                                (imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL
                                          : VerticalToleranceJustification.DEFAULT_METRIC)
                    ));
            accessor.setToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            accessor.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            accessor.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(reader.readBitShort(), LinearZeroHandling.DEFAULT));
            accessor.setCursorMovingText(reader.readBool());

            reader.readBitShort(); // ignored

            // These R2007 and R2010 fields are consumed without storing anything, which keeps the
            // line weights that follow in position.
            if (reader.isR2007AndNewer())
            {
                reader.readBool(); // ignored
                if (reader.isR2010AndNewer())
                {
                    reader.readBool();
                    reader.readBitDouble();
                    reader.readVariableText();
                    reader.readBitDouble();
                    reader.readVariableText();
                }
            }
            // Line weights are stored as read, and only in this layout.
            accessor.setDimensionLineWeight(reader.readBitShort());
            accessor.setExtensionLineWeight(reader.readBitShort());
        }

        // Shared by both layouts: a set bit adds TableFlags.DimStyleUnknown to the style; a clear
        // bit leaves its flags as they are.
        if (reader.readBool())
        {
            dimStyle.setFlag(TableFlags.DimStyleUnknown);
        }

        // The record's own handle value is the base for every handle read from here on, starting
        // with the first one, which is read and dropped.
        final long value = dimStyle.getHandle().getValue();
        // AcDbSymbolTableRecord begin
        reader.readHandle(value);	// ignored

        // The text style is set only when the resolved handle refers to an AcTextStyle; any other
        // or missing object gives a warning naming STYLE and leaves the current text style.
        reader.readHandleAndAddResolver(value, (handle) ->
        {
            final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
            if (textStyle == null)
            {
                reader.showHandleReferenceWarning(handle, "STYLE");
            }
            else
            {
                accessor.setDimensionTextStyle(textStyle);
            }
        });
        // AcDbSymbolTableRecord end

        // AcDbDimStyleTableRecord begin

        if (reader.isR2000AndNewer())
        {
            // From R2000 on, four block handles follow, in the order leader arrow, arrow, first
            // arrow, second arrow, each passed to its setter through ReadHelper; R13/R14 files
            // took these blocks from the names read earlier.
            ReadHelper.readHandleAndSetBlock(value, reader, accessor::setLeaderArrowBlock);     // DIMLDRBLK
            ReadHelper.readHandleAndSetBlock(value, reader, accessor::setArrowBlock);           // DIMBLK
            ReadHelper.readHandleAndSetBlock(value, reader, accessor::setArrowBlock1);           // DIMBLK1
            ReadHelper.readHandleAndSetBlock(value, reader, accessor::setArrowBlock2);           // DIMBLK2

            if (reader.isR2007AndNewer())
            {
                reader.readHandle(value);	// DIMLTYPE
                reader.readHandle(value);	// DIMLTEX1
                reader.readHandle(value);	// DIMLTEX2
            }
        }

        // AcDbDimStyleTableRecord end
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "DIMSTYLE";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbDimStyleTableRecord";
    }

    @Override
    public @NotNull Class<AcDimStyle> getDecaffClass()
    {
        return AcDimStyle.class;
    }
}
