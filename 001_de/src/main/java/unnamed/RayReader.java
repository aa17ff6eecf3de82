/*
 * Reads a ray entity by creating a Ray on the reader's document and leaving all field reading to
 * HandleRecordReader.
 */
package unnamed;

import de.torrino.ac.database.Ray;
import de.torrino.ac.io.dwg.DwgFormatReader;

class RayReader extends HandleRecordReader<Ray> {

    @Override
    protected Ray create(DwgFormatReader reader) {
        return new Ray(reader.getDocument());
    }

    @Override
    public String getDxfName() {
        return "RAY";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRay";
    }
}
