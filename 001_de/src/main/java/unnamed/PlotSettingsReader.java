package unnamed;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.PlotSettingsData;
import de.torrino.ac.database.NamedObject;
import de.torrino.ac.database.PaperUnits;
import de.torrino.ac.database.PlotOption;
import de.torrino.ac.database.PlotRotation;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.PlotType;
import de.torrino.ac.database.ShadePlotMode;
import de.torrino.ac.database.ShadePlotResolution;
import de.torrino.ac.database.StandardScale;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.measure.Length;
import java.io.IOException;

/**
 * Reads plot settings objects.
 */
class PlotSettingsReader extends AbstractEntryCodec<PlotSettings> {

    /**
     * Reads the properties for a {@link PlotSettings} object.
     *
     * @param reader   The reader.
     * @param settings The settings to apply.
     * @param name     The object receiving the name.
     */
    static void readPlotSettingsData(DwgFormatReader reader, PlotSettingsData settings, NamedObject<?> name) throws IOException {
        // Fields must be read in exactly this order because each read advances the stream.
        name.setName(reader.readStringValue());
        settings.setPrinterName(reader.readStringValue());
        // Static so callers can pass a settings target and a name holder that are different
        // objects.
        settings.setLayoutFlags(PlotOption.fromBits(reader.readShort()));
        settings.setLeftMargin(Length.of(reader.readDouble()));
        settings.setBottomMargin(Length.of(reader.readDouble()));
        settings.setRightMargin(Length.of(reader.readDouble()));
        settings.setTopMargin(Length.of(reader.readDouble()));
        settings.setPaperWidth(Length.of(reader.readDouble()));
        settings.setPaperHeight(Length.of(reader.readDouble()));
        settings.setPaperSize(reader.readStringValue());
        settings.setPlotOriginX(reader.readDouble());
        settings.setPlotOriginY(reader.readDouble());
        // An unknown paper unit code falls back to Inches.
        settings.setPlotPaperUnits(PaperUnits.fromCode(reader.readShort(), PaperUnits.Inches));
        short code = reader.readShort();
        // The code is used as an ordinal of PlotRotation; an out-of-range value gives None.
        settings.setPlotRotation(EnumUtils.getByOrdinalOr(PlotRotation.values(), code, PlotRotation.None));
        // Same ordinal lookup; an out-of-range value gives Extents.
        settings.setPlotType(EnumUtils.getByOrdinalOr(PlotType.values(), reader.readShort(), PlotType.Extents));
        settings.setWindowLowerLeftX(reader.readDouble());
        settings.setWindowLowerLeftY(reader.readDouble());
        settings.setWindowUpperRightX(reader.readDouble());
        settings.setWindowUpperRightY(reader.readDouble());
        // The plot view name is stored as text only from R13 to R2000; later versions keep a
        // handle instead, so reading it there would shift every following value.
        if (reader.getVersion().isBetween(DrawingVersion.R13, DrawingVersion.R2000)) {
            settings.setPlotViewName(reader.readCadString(false));
        }
        // The unit scale pair comes before the style sheet, the scale and image origin after it,
        // following the stream layout.
        settings.setPaperUnitScale(reader.readDouble());
        settings.setDrawingUnitScale(reader.readDouble());
        settings.setStyleSheet(reader.readStringValue());
        settings.setStandardScale(StandardScale.fromCode(reader.readShort()));
        settings.setScaleValue(reader.readDouble());
        settings.setPaperImageOriginX(reader.readDouble());
        settings.setPaperImageOriginY(reader.readDouble());
        // The three shade plot fields exist only when isR2004OrLater is set; otherwise they keep their
        // prior values.
        if (reader.isR2004OrLater()) {
            settings.setShadePlotMode(ShadePlotMode.fromCode(reader.readShort()));
            settings.setShadePlotResolution(ShadePlotResolution.fromCode(reader.readShort()));
            settings.setShadePlotDpi(reader.readShort());
        }
    }

    @Override
    protected PlotSettings create(DwgFormatReader reader) {
        return reader.getPlotSettings();
    }

    @Override
    protected void readFields(DwgFormatReader reader, PlotSettings plotSettings) throws IOException {
        // Plot fields go to the contained settings, while the name goes to the PlotSettings object
        // itself.
        readPlotSettingsData(reader, plotSettings.getSettings(), plotSettings);
    }

    @Override
    public String getDxfName() {
        return "PLOTSETTINGS";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPlotSettings";
    }
}
