/*
 * Reads plot settings from a DWG stream. The static readPlotSettings does all the reading and
 * takes the settings and the named object as separate arguments, so it can serve any such pair;
 * readObjectData passes the AcPlotSettings's own settings and the object itself. Fields are read
 * strictly in stream order with two version gates: the plot view name is read only between R13 and
 * 2000, and three shade-plot fields only on R2004 and newer.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcNamedObject;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.util.measure.PhysicalLength;

import java.io.IOException;

class DwgPlotSettingsReader extends DwgObjectReader<AcPlotSettings> {

    static void readPlotSettings(@NotNull DwgReader reader, @NotNull PlotSettings data,
                                 @NotNull AcNamedObject<?> namedObject) throws IOException {
        // The name is stored on the named object, not on the settings, which is why both are
        // parameters.
        namedObject.setName(reader.readVariableText());
        data.setPrinterOrPlotConfig(reader.readVariableText());
        data.setPlotLayoutFlags(PlotSettings.PlotLayoutFlags.fromInternal(reader.readBitShort()));
        // The margins, paper size, plot origin and image origin doubles are all wrapped as
        // millimetre lengths, independent of the paper units value read later.
        data.setLeftPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
        data.setBottomPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
        data.setRightPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
        data.setTopPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
        data.setPaperWidth(PhysicalLength.mm(reader.readBitDouble()));
        data.setPaperHeight(PhysicalLength.mm(reader.readBitDouble()));
        data.setPaperSize(reader.readVariableText());
        data.setPlotOriginX(PhysicalLength.mm(reader.readBitDouble()));
        data.setPlotOriginY(PhysicalLength.mm(reader.readBitDouble()));
        // The last argument of each of these three calls is the value used when the short matches
        // nothing: Inches for paper units, None for rotation and Extents for plot type. Rotation
        // and plot type treat the short as an enum ordinal.
        data.setPlotPaperUnits(PlotSettings.PlotPaperUnits.fromInternal(reader.readBitShort(),
                                                                        PlotSettings.PlotPaperUnits.Inches));
        data.setPlotRotation(Enums.getEnumFromOrdinal(PlotSettings.PlotRotation.values(), reader.readBitShort(),
                                                      PlotSettings.PlotRotation.None));
        data.setPlotType(Enums.getEnumFromOrdinal(PlotSettings.PlotType.values(), reader.readBitShort(),
                                                  PlotSettings.PlotType.Extents));
        data.setPlotWindowLowerLeftX(reader.readBitDouble());
        data.setPlotWindowLowerLeftY(reader.readBitDouble());
        data.setPlotWindowUpperRightX(reader.readBitDouble());
        data.setPlotWindowUpperRightY(reader.readBitDouble());
        // For versions outside the R13 to 2000 range nothing is read here, so the next double goes
        // straight to paper units.
        if (reader.getAcadVersion().isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000)) {
            data.setPlotViewName(reader.readText(false));
        }
        data.setPaperUnits(reader.readBitDouble());
        data.setDrawingUnits(reader.readBitDouble());
        data.setStyleSheet(reader.readVariableText());
        data.setStandardScaleType(PlotSettings.StandardScaleType.fromInternal(reader.readBitShort()));
        data.setScaleValue(reader.readBitDouble());
        data.setPaperImageOriginX(PhysicalLength.mm(reader.readBitDouble()));
        data.setPaperImageOriginY(PhysicalLength.mm(reader.readBitDouble()));
        // Older files have no shade-plot fields, so reading these three shorts unconditionally
        // would consume bits that are not part of this object.
        if (reader.isR2004AndNewer()) {
            data.setShadePlotMode(PlotSettings.ShadePlotMode.fromInternal(reader.readBitShort()));
            data.setShadePlotResolutionLevel(PlotSettings.ShadePlotResolutionLevel.fromInternal(reader.readBitShort()));
            data.setShadePlotCustomDPI(reader.readBitShort());
        }
    }

    @Override
    protected @NotNull AcPlotSettings create(@NotNull DwgReader reader) {
        // The object comes from the reader rather than a constructor, unlike most readers in this
        // package.
        return reader.createPlotSettings();
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info,
                                  @NotNull AcPlotSettings data) throws IOException {
        // AcPlotSettings has just a PlotSettings class bundled with the AcNamedObject
        readPlotSettings(reader, data.getSettings(), data);
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "PLOTSETTINGS";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbPlotSettings";
    }

    @Override
    public @NotNull Class<AcPlotSettings> getDecaffClass() {
        return AcPlotSettings.class;
    }
}
