package unnamed;

import de.torrino.ac.database.ProxyEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reads {@link ProxyEntity} instances from a DWG file.
 *
 */
class XLineReader extends HandleRecordReader<ProxyEntity> {
  @Override
  protected ProxyEntity create(DwgFormatReader reader) {
    // A new ProxyEntity for the document is created for each XLINE read.
    return new ProxyEntity(reader.getDocument());
  }

  @Override
  public String getDxfName() {
    return "XLINE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbXline";
  }
}
