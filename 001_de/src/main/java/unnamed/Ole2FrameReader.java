/*
 * Reads OLE2FRAME entities. The entity object comes from reader.getOleEmbed() instead of being
 * constructed, and the base reader decodes its data.
 */
package unnamed;

import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.io.dwg.DwgFormatReader;

class Ole2FrameReader extends RawEntityReader<OleEmbed> {
  @Override
  protected OleEmbed create(DwgFormatReader reader) {
    return reader.getOleEmbed();
  }

  @Override
  public String getDxfName() {
    return "OLE2FRAME";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbOle2Frame";
  }
}
