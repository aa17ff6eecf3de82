/*
 * Reads the fields shared by attribute entities after the text fields: a format version from
 * R2010, then from R2018 an optional embedded multiline text block, then tag, field length, flags
 * and, from R2007, the locked-position flag. Version checks decide which fields exist, so the read
 * order must match the stream exactly.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcAttributeBase;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AttributeFlags;
import de.torrino.ac.db.AttributeType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reads a DWG file's ATT_BASE objects.
 */
abstract class DwgAttBaseReader<T extends AcAttributeBase<T>> extends DwgTextBaseReader<T> {

  @Override
  protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull T object) throws IOException {
    super.readInternalData(reader, objectInfo, object);

    // The owner handle keys the handle resolvers and the embedded text reads below.
    final long ownerHandle = object.getHandle().getValue();

    if (reader.isR2010AndNewer()) {
      object.setFormatVersion((short) reader.readRawChar());
    }

    if (reader.isR2018AndNewer()) {
      int type2Code = reader.readRawChar();
      // SingleLine is passed to fromInternal as the fallback; only a type other than SingleLine
      // reads the embedded MText block.
      AttributeType type2 = AttributeType.fromInternal(type2Code, AttributeType.SingleLine);

      if (type2 != AttributeType.SingleLine) {
        AcMText mText = object.requireEmbeddedMText();
        ReadHelper.readCommonEmbeddedEntityData(reader, mText, ownerHandle);
        DwgMTextReader mTextReader = new DwgMTextReader();
        mTextReader.readInternalData(reader, ownerHandle, mText);
        int arrayMemberCount = reader.readBitShort();
        // For a nonzero count, that many bytes are skipped, then an APPID handle (only warned
        // about when it resolves to something else) and a BitShort are read.
        if (arrayMemberCount != 0) {
          reader.readBytes(new byte[arrayMemberCount]);
          reader.readHandleAndAddResolver(ownerHandle, handle -> {
            AcAppId appId = handle.getObjectAs(AcAppId.class);
            if (appId == null) {
              reader.showHandleReferenceWarning(handle, "APPID");
            }
          });
          reader.readBitShort();
        }
      }
    }

    object.setAttribTag(reader.readVariableText());
    object.setFieldLength(reader.readBitShort());
    object.setAttribFlags(AttributeFlags.fromInternal(reader.readRawChar()));
    
    if (reader.isR2007AndNewer()) {
      object.setLockedPosition(reader.readBool());
    }
  }

}
