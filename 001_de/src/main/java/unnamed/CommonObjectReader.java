package unnamed;

import de.torrino.autocad.EntityType;
import de.torrino.ac.database.NamedObject;
import de.torrino.ac.database.PaperUnit;
import de.torrino.ac.database.PlotOption;
import de.torrino.ac.database.PlotRotation;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.PlotSettingsTarget;
import de.torrino.ac.database.PlotStyleMode;
import de.torrino.ac.database.PlotWhat;
import de.torrino.ac.database.ShadePlot;
import de.torrino.ac.database.ShadePlotResolution;
import de.torrino.ac.io.dwg.DwgReader2;
import de.torrino.util.measure.Length;
import java.io.IOException;

/**
 * Reads plot settings objects.
 */
class CommonObjectReader extends AbstractEntryCodec<PlotSettings> {

    /**
     * Reads the properties for a {@link PlotSettings} object.
     *
     * @param reader   The reader.
     * @param settings The settings to apply.
     * @param name     The object receiving the name.
     */
    static void readPlotSettingsData(DwgReader2 reader, PlotSettingsTarget settings, NamedObject<?> name) throws IOException {
        // Fields must be read in exactly this order because each read advances the stream.
        name.setName(reader.readStringValue());
        settings.setPlotterName(reader.readStringValue());
        // Static so callers can pass a settings target and a name holder that are different
        // objects.
        settings.setPlotOption(PlotOption.fromCode(reader.readShort()));
        settings.setMarginLeft(Length.of(reader.readDouble()));
        settings.setMarginRight(Length.of(reader.readDouble()));
        settings.setMarginTop(Length.of(reader.readDouble()));
        settings.setMarginBottom(Length.of(reader.readDouble()));
        settings.setPrintOffsetX(Length.of(reader.readDouble()));
        settings.setPrintOffsetY(Length.of(reader.readDouble()));
        settings.setPaperName(reader.readStringValue());
        settings.setPaperWidth(reader.readDouble());
        settings.setPaperHeight(reader.readDouble());
        // An unknown paper unit code falls back to Inches.
        settings.setPaperUnits(PaperUnit.fromCodeOrDefault(reader.readShort(), PaperUnit.Inches));
        short code = reader.readShort();
        // The code is used as an ordinal of PlotRotation; an out-of-range value gives None.
        settings.setRotation(EnumUtils.getByOrdinalOr(PlotRotation.values(), code, PlotRotation.None));
        // Same ordinal lookup; an out-of-range value gives Extents.
        settings.setPlotWhat(EnumUtils.getByOrdinalOr(PlotWhat.values(), reader.readShort(), PlotWhat.Extents));
        settings.setScaleNumerator(reader.readDouble());
        settings.setScaleDenominator(reader.readDouble());
        settings.setOriginX(reader.readDouble());
        settings.setOriginY(reader.readDouble());
        // The custom paper name is present only for versions between R2004 and
        // LAST_WITH_CUSTOM_PAPER_NAME; other versions skip this read.
        if (reader.getVersion().isBetween(EntityType.R2004, EntityType.LAST_WITH_CUSTOM_PAPER_NAME)) {
            settings.setCustomPaperName(reader.readCadString(false));
        }
        // Left and bottom come before the style sheet, right and top after it, following the
        // stream layout.
        settings.setWindowLeft(reader.readDouble());
        settings.setWindowBottom(reader.readDouble());
        settings.setStyleSheet(reader.readStringValue());
        settings.setStyleMode(PlotStyleMode.fromCode(reader.readShort()));
        settings.setWindowRight(reader.readDouble());
        settings.setWindowTop(reader.readDouble());
        settings.setWindowScale(reader.readDouble());
        // The three shade plot fields exist only when hasFlagI is set; otherwise they keep their
        // prior values.
        if (reader.hasFlagI()) {
            settings.setShadePlot(ShadePlot.fromCode(reader.readShort()));
            settings.setShadePlotResolution(ShadePlotResolution.fromCode(reader.readShort()));
            settings.setShadePlotDpi(reader.readShort());
        }
    }

    @Override
    protected PlotSettings create(DwgReader2 reader) {
        return reader.getPlotSettings();
    }

    @Override
    protected void readBody(DwgReader2 reader, PlotSettings plotSettings) throws IOException {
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
