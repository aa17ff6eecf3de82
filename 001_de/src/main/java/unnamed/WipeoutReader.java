package unnamed;

import de.torrino.ac.database.ImageWipeout;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reads {@link ImageWipeout} instances from a DWG file.
 *
 */
class WipeoutReader extends AbstractImageReader<ImageWipeout> {
  @Override
  protected ImageWipeout create(DwgFormatReader reader) {
    // A fresh wipeout bound to the current document. Its fields come from AbstractImageReader.
    return new ImageWipeout(reader.getDocument());
  }

  @Override
  public String getDxfName() {
    return "WIPEOUT";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbWipeout";
  }
}
