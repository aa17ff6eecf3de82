package unnamed;

import de.torrino.ac.database.Body;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Body reading comes from AcisBodyReader; the subclass marker is the shared modeler geometry one.
 */
class RegionReader extends AcisBodyReader<Body> {
    @Override
    protected Body create(DwgFormatReader reader) {
        return new Body(reader.getDocument());
    }

    @Override
    public String getDxfName() {
        return "REGION";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbModelerGeometry";
    }
}
