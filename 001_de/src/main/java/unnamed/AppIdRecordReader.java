/*
 * Reads registered-application table records, which use the name APPID and the marker
 * AcDbRegAppTableRecord.
 */
package unnamed;

import de.torrino.ac.database.RegAppRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

class AppIdRecordReader extends AbstractTableRecordReader<RegAppRecord> {

    @Override
    protected RegAppRecord createRecord(DwgFormatReader input,
                                        long handle,
                                        String objectName) {
        // The record is found in the document by its name rather than created here, and the handle
        // is ignored.
        return input.getDocument().findAppId(objectName);
    }

    @Override
    protected void readRecordBody(DwgFormatReader input,
                                  RegAppRecord appId) {
        // This char is read only to move the stream past it; its value is dropped.
        input.readChar(); // Unknown
    }

    @Override
    public String getDxfName() {
        return "APPID";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRegAppTableRecord";
    }

}
