/*
 * Reads TABLECONTENT objects by passing their content to the table content parsing of
 * DwgAcadTableReader, which is shared with table entities.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcTableContent;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for {@link AcTableContent} objects.
 *
 * <dl>
 * <dt>DWG</dt>
 * <dd><b>Object type:</b> &ndash; </dd>
 * <dd><b>Class:</b> AcDbTableContent</dd>
 * <dt>DXF</dt>
 * <dd><b>Object type:</b> <var>TABLECONTENT</var></dd>
 * <dd><b>Class:</b> AcDbTableContent</dd>
 * </dl>
 */
class DwgTableContentReader extends DwgObjectReader<AcTableContent> {

  @Override
  @NotNull
  public String getDxfObjectType() {
    return "TABLECONTENT";
  }

  @Override
  @NotNull
  public String getAcClass() {
    return "AcDbTableContent";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return null;
  }

  @Override
  @NotNull
  protected AcTableContent create(@NotNull DwgReader reader) {
    // The object is created empty and filled in by readObjectData.
    return new AcTableContent(reader.getDrawing());
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcTableContent object) throws IOException {
    // The object's handle must already be set here, because its value is passed on, just as the
    // geometry reader passes its own handle value to readHandleAndAddResolver.
    DwgAcadTableReader.readTableContent(reader, object.getContent(), object.getHandle().getValue());
  }

  @NotNull
  @Override
  public Class<AcTableContent> getDecaffClass() {
    return AcTableContent.class;
  }
}
