/*
 * Loads a 3DSOLID entity. The superclass reads the ACIS body fields first. For R2007 and later, a
 * ModelerGeometryReader is then registered against the solid's own handle value, so the resolved
 * handle becomes its shape data. Every solid loaded is reported to the document as an unknown
 * entity by its type name.
 */
package unnamed;

import de.torrino.ac.database.Solid3dEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

class Solid3dLoader extends AcisBodyReader<Solid3dEntity> {

  @Override
  protected Solid3dEntity create(DwgFormatReader reader) {
    return new Solid3dEntity(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord record,
      Solid3dEntity solid) throws IOException {
    super.readFields(reader, record, solid);

    if (reader.isR2007OrLater()) {
      reader.resolveReference(solid.getHandle().getValue(),
          new ModelerGeometryReader(this, solid));
    }

    reader.getDocument().reportUnknownEntity(solid.getTypeName());
  }

  @Override
  public String getDxfName() {
    return "3DSOLID";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbModelerGeometry";
  }
}
