package unnamed;

import de.torrino.ac.database.ScaleObject;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Reads {@link ScaleObject} instances from a DWG file.
 *
 */
class ScaleReader extends AbstractEntryCodec<ScaleObject> {

  @Override
  protected ScaleObject create(DwgFormatReader reader) {
    // The name stays empty; the scale name read in readFields is group 300.
    return new ScaleObject("", reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ScaleObject tableRecord) throws IOException {
    // The order is fixed by the stream: flags, name, paper units, drawing units, then the
    // unit-scale bit.
    tableRecord.setFlags(reader.readShort());
    tableRecord.onString((short) 300, reader.readStringValue(), null);
    tableRecord.setPaperUnits(reader.readDouble());
    tableRecord.setDrawingUnits(reader.readDouble());
    tableRecord.setUnitScale(reader.readBit());
  }

  @Override
  public String getDxfName() {
    return "SCALE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbScale";
  }
}
