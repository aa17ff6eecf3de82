package unnamed;

import de.torrino.ac.database.DisplayState;
import de.torrino.ac.database.LayerColor;
import de.torrino.ac.database.LengthUnit;
import de.torrino.ac.io.dwg.DwgFormatReader;

class RasterVariablesReader extends AbstractEntryCodec<LayerColor> {

    @Override
    protected LayerColor create(DwgFormatReader reader) {
        return new LayerColor(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, LayerColor layerColor) {
        layerColor.setClassVersion(reader.readSignedInt());
        // An unknown frame display code falls back to DisplayAndPlot.
        layerColor.setFrameDisplay(DisplayState.fromCodeOrDefault(reader.readShort(), DisplayState.DisplayAndPlot));
        // Any nonzero value means high quality.
        layerColor.setHighQuality(reader.readShort() != 0);
        layerColor.setImageUnits(LengthUnit.fromCode(reader.readShort()));
    }

    @Override
    public String getDxfName() {
        return "RASTERVARIABLES";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRasterVariables";
    }
}
