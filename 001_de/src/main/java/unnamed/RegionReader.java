package unnamed;

import de.torrino.ac.database.Body;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Body reading comes from AcisBodyReader; the subclass marker is the shared modeler geometry one.
 */
class RegionReader extends AcisBodyReader<Body> {
    @Override
    protected Body create(DwgReader2 reader) {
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
