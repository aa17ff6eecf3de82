package unnamed;

import de.torrino.ac.database.XLine;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reads {@link XLine} instances from a DWG file.
 *
 */
class XLineReader extends HandleRecordReader<XLine> {
  @Override
  protected XLine create(DwgFormatReader reader) {
    // A new XLine for the document is created for each XLINE read.
    return new XLine(reader.getDocument());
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
