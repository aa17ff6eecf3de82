/*
 * Reads raster display variables in stream order: a class version integer, the frame display
 * state, a high-quality switch and the image length unit.
 */
package unnamed;

import de.torrino.ac.database.DisplayState;
import de.torrino.ac.database.RasterVariables;
import de.torrino.ac.database.LengthUnit;
import de.torrino.ac.io.dwg.DwgFormatReader;

class RasterVariablesReader extends AbstractEntryCodec<RasterVariables> {

    @Override
    protected RasterVariables create(DwgFormatReader reader) {
        return new RasterVariables(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, RasterVariables layerColor) {
        // The parameter named layerColor is the RasterVariables object being filled.
        layerColor.setClassVersion(reader.readSignedInt());
        // A frame display code that fromCodeOrDefault cannot match falls back to DisplayAndPlot.
        layerColor.setFrameDisplay(DisplayState.fromCodeOrDefault(reader.readShort(), DisplayState.DisplayAndPlot));
        // Any nonzero short turns high quality on; for example, both 1 and -1 give true.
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
