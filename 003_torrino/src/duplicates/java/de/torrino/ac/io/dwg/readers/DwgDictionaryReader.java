/*
 * Reads DICTIONARY objects from DWG: after a count and some release-dependent flags it reads name
 * and handle pairs, and registers one resolver per pair that adds the entry once the handle's
 * object is available.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.DuplicateRecordCloning;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for dictionaries.
 *
 */
class DwgDictionaryReader extends DwgObjectReader<AcDictionary> {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 42;

  @Override
  protected @NotNull AcDictionary create(@NotNull final DwgReader reader) {
    return new AcDictionary(reader.getDrawing());
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcDictionary dictionary) throws IOException {
    final int numitems = reader.readBitLong();
    final AcVersion version = reader.getAcadVersion();
    // Only files from R14 beta through R14 carry one extra byte here, which is consumed and
    // ignored.
    if (version.isInInterval(AcVersion.VERSION_ACAD_R14_BETA, AcVersion.VERSION_ACAD_R14)) {
      reader.readRawChar();
    }
    if (reader.isR2000AndNewer()) {
      dictionary.setDuplicateRecordCloningType(DuplicateRecordCloning.fromInternal(reader.readBitShort(), dictionary.getDuplicateRecordCloningType()));
      dictionary.setHardOwner(reader.readRawChar() != 0);
    }
    final long h = dictionary.getHandle().getValue();
    for (int i = 0; i < numitems; i++) {
      // name is a fresh final local in each iteration, so each resolver adds its own name rather
      // than the last one read.
      final String name = reader.readVariableText();
      reader.readHandleAndAddResolver(h, ref -> dictionary.addEntry(name, ref.getObject()));
    }
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "DICTIONARY";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbDictionary";
  }
}
