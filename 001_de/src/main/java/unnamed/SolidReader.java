package unnamed;

import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reads {@link SolidEntity} instances from a DWG file.
 *
 */
class SolidReader extends AbstractPointsReader<SolidEntity> {
  /**
   * Fields are read by AbstractPointsReader; only construction is specific here.
   */
  @Override
  protected SolidEntity create(DwgFormatReader reader) {
    return new SolidEntity(reader.getDocument());
  }

  @Override
  public String getDxfName() {
    return "SOLID";
  }

  @Override
  public String getSubclassMarker() {
    // SOLID reports the AcDbTrace marker, not a solid-specific one.
    return "AcDbTrace";
  }
}
