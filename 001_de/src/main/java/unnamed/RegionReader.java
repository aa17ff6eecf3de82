/*
 * Reads a region entity through AcisBodyReader, which handles the body data. This class only
 * creates the Region and supplies its names.
 */
package unnamed;

import de.torrino.ac.database.Region;
import de.torrino.ac.io.dwg.DwgFormatReader;

class RegionReader extends AcisBodyReader<Region> {
    @Override
    protected Region create(DwgFormatReader reader) {
        return new Region(reader.getDocument());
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
