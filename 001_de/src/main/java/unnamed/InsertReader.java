/*
 * Reads INSERT entities into a new MultiInsert of the reader's document and leaves all field
 * reading to AbstractInsertReader.
 */
package unnamed;

import de.torrino.ac.database.MultiInsert;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reader for {@link MultiInsert}.
 */
class InsertReader extends AbstractInsertReader<MultiInsert> {

    @Override
    protected MultiInsert create(DwgFormatReader input) {
        return new MultiInsert(input.getDocument());
    }

    @Override
    public String getDxfName() {
        return "INSERT";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbBlockReference";
    }

}
