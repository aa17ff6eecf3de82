/*
 * Reads a FIELDLIST object: a count, one skipped flag bit and that many handles. Each handle is
 * resolved by callback into a FIELD that is added to the list's references.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcField;
import de.torrino.ac.db.AcFieldList;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * A class for FIELDLIST reading.
 *
 * @see AcFieldList
 */
public class DwgFieldListReader extends DwgObjectReader<AcFieldList> {
  @Override
  protected @NotNull AcFieldList create(@NotNull DwgReader reader) {
    return new AcFieldList(reader.getDrawing());
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcFieldList object) throws IOException {
    // The list's own handle is the owner under which the deferred resolvers are registered.
    final long ownerHandle = object.getHandle().getValue();
    final int num = reader.readBitLong();
    // The bit must still be read to keep the stream aligned.
    reader.readBool(); // bit1 unknown
    for (int i = 0; i < num; i++) {
      reader.readHandleAndAddResolver(ownerHandle, h -> {
        final AcField field = h.getObjectAs(AcField.class);
        // A handle that does not lead to an AcField triggers a warning and is left out, so the
        // references can hold fewer than num entries.
        if (field == null) {
          reader.showHandleReferenceWarning(h, "FIELD");
          return;
        }
        object.getReferences().addObject(field);
      });
    }
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "FIELDLIST";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return null;
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbFieldList";
  }

  @Override
  public @NotNull Class<AcFieldList> getDecaffClass() {
    return AcFieldList.class;
  }
}
