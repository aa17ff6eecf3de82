/*
 * Reads attribute-definition entities from DWG: it creates the object through the DwgReader, lets
 * the shared attribute base reader fill the common fields, and then reads the prompt text that
 * plain attributes do not carry.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * AttributeDefinition reader for DWG.
 *
 */
class DwgAttDefReader extends DwgAttBaseReader<AcAttributeDefinition> {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 3;

  @Override
  public @NotNull String getDxfObjectType() {
    return "ATTDEF";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbAttributeDefinition";
  }

  @Override
  protected @NotNull AcAttributeDefinition create(@NotNull final DwgReader reader) {
    return reader.createAttDef();
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final ObjectInfo info, @NotNull final AcAttributeDefinition attdef) throws IOException {
    // The base fields are read first because the question text follows them in the stream.
    super.readInternalData(reader, info, attdef);
    attdef.setQuestionText(reader.readVariableText());
    // From R2010 on, one extra byte follows the question text; it is consumed so that later reads
    // stay aligned.
    if (reader.isR2010AndNewer()) {
      reader.readRawChar();      // unknown byte, ignored
    }
  }
}
