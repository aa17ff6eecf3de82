package unnamed;

import de.torrino.ac.database.DetailView;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * All body reading is inherited from HandleRecordReader; this class adds creation and names.
 */
class RayReader extends HandleRecordReader<DetailView> {

    @Override
    protected DetailView create(DwgFormatReader reader) {
        return new DetailView(reader.getDocument());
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
