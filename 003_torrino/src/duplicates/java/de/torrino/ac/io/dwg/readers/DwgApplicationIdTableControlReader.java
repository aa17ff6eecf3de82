package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;

/**
 * Reads a DWG file's APPLICATION_ID table control objects.
 */
class DwgApplicationIdTableControlReader extends DwgTableControlReader<AcAppId, AcTables.TableCollection<AcAppId>> {

  /**
   * The DWG object type of the read object.
   */
  public static final int DWG_OBJECT_TYPE = 0x42;

  /**
   * The DXF object type of the read object.
   */
  private static final String DXF_OBJECT_TYPE = "TABLE APPID";

  @NotNull
  @Override
  protected AcTables.TableCollection<AcAppId> create(@NotNull Drawing drawing) {
    // Hands back the drawing's existing APPID table, so entries attach to it rather than to a new
    // collection.
    return drawing.getTables().getTableAPPID();
  }

  @NotNull
  @Override
  public String getDxfObjectType() {
    return DXF_OBJECT_TYPE;
  }

}
