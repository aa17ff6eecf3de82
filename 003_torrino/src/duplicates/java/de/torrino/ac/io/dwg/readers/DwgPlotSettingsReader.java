/*
 * Reads plot settings objects. The static helper readPlotSettings parses the full plot-settings
 * record in stream order into a PlotSettings plus a named object, and readInternalData calls it
 * with the settings and the owning AcPlotSettings. Some fields exist only for certain file
 * versions, so the reads depend on reader.getAcadVersion and isR2004AndNewer.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcNamedObject;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.Enums;
import de.torrino.util.measure.PhysicalLength;

import java.io.IOException;

/**
 * DWG reader for {@link AcPlotSettings} nodes.
 * Helper methods to read plot settings.
 */
class DwgPlotSettingsReader extends DwgObjectReader<AcPlotSettings>
{
	static final String AC_CLASS = "AcDbPlotSettings";

	/**
	 * The settings and the object that receives the name are separate parameters, so this works
	 * for any named object that carries PlotSettings. Every read advances the shared bit stream,
	 * so the call order here is the field order in the file; adding, dropping or reordering a read
	 * shifts every later field.
	 */
	static void readPlotSettings(@NotNull DwgReader reader, @NotNull PlotSettings settings, @NotNull AcNamedObject<?> ps) throws IOException
	{
		ps.setName(reader.readVariableText());
		settings.setPrinterOrPlotConfig(reader.readVariableText());
		settings.setPlotLayoutFlags(PlotSettings.PlotLayoutFlags.fromInternal(reader.readBitShort()));
		// Margins, paper size, plot origin and paper image origin are wrapped as millimetre
		// lengths; the plot window corners and scale values stay plain doubles.
		settings.setLeftPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
		settings.setBottomPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
		settings.setRightPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
		settings.setTopPaperMargin(PhysicalLength.mm(reader.readBitDouble()));
		settings.setPaperWidth(PhysicalLength.mm(reader.readBitDouble()));
		settings.setPaperHeight(PhysicalLength.mm(reader.readBitDouble()));
		settings.setPaperSize(reader.readVariableText());
		settings.setPlotOriginX(PhysicalLength.mm(reader.readBitDouble()));
		settings.setPlotOriginY(PhysicalLength.mm(reader.readBitDouble()));
		// Inches is passed as the fallback for a raw value that does not map to a known unit.
		settings.setPlotPaperUnits(PlotSettings.PlotPaperUnits.fromInternal(reader.readBitShort(), PlotSettings.PlotPaperUnits.Inches));
		// A raw ordinate is turned into a rotation; None is passed as the fallback if it does not
		// match a constant.
		settings.setPlotRotation(Enums.getEnumFromOrdinal(PlotSettings.PlotRotation.values(), reader.readBitShort(), PlotSettings.PlotRotation.None));
		// Same ordinal lookup for the plot type, with Extents as the fallback.
		settings.setPlotType(Enums.getEnumFromOrdinal(PlotSettings.PlotType.values(), reader.readBitShort(), PlotSettings.PlotType.Extents));
		settings.setPlotWindowLowerLeftX(reader.readBitDouble());
		settings.setPlotWindowLowerLeftY(reader.readBitDouble());
		settings.setPlotWindowUpperRightX(reader.readBitDouble());
		settings.setPlotWindowUpperRightY(reader.readBitDouble());
		// The plot view name is present only for versions from R13 to 2000; in other files the
		// next field is read straight away.
		if (reader.getAcadVersion().isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000))
		{
			settings.setPlotViewName(reader.readText(false));
		}
		settings.setPaperUnits(reader.readBitDouble());
		settings.setDrawingUnits(reader.readBitDouble());
		settings.setStyleSheet(reader.readVariableText());
		settings.setStandardScaleType(PlotSettings.StandardScaleType.fromInternal(reader.readBitShort()));
		settings.setScaleValue(reader.readBitDouble());
		settings.setPaperImageOriginX(PhysicalLength.mm(reader.readBitDouble()));
		settings.setPaperImageOriginY(PhysicalLength.mm(reader.readBitDouble()));
		// The three shade-plot fields exist only from R2004 on; older files end the record at the
		// image origin.
		if (reader.isR2004AndNewer())
		{
			settings.setShadePlotMode(PlotSettings.ShadePlotMode.fromInternal(reader.readBitShort()));
			settings.setShadePlotResolutionLevel(PlotSettings.ShadePlotResolutionLevel.fromInternal(reader.readBitShort()));
			settings.setShadePlotCustomDPI(reader.readBitShort());
		}
	}

	@NotNull
	@Override
	protected AcPlotSettings create(@NotNull DwgReader reader)
	{
		return reader.createPlotSettings();
	}

	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull AcPlotSettings ps) throws IOException
	{
		// The object itself is also the named target, so the name read first lands on the
		// AcPlotSettings.
		readPlotSettings(reader, ps.getSettings(), ps);
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return "PLOTSETTINGS";
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return AC_CLASS;
	}
}
