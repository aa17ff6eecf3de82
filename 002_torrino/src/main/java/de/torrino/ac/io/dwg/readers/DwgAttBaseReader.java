/*
 * Reads the fields shared by attributes and attribute definitions after the text data read by
 * DwgTextBaseReader. Newer files carry a version byte and, from R2018 on, an attribute type. For
 * types other than single line, an embedded MText is read with DwgMTextReader, followed by an
 * optional extended data block. The tag, field length, flags and, from R2007 on, the
 * locked-position flag close the record.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcAttributeBase;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AttributeFlags;
import de.torrino.ac.db.AttributeType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * The base class for ATTRIB/ATTDEF DWG object reader.
 */

abstract class DwgAttBaseReader<T extends AcAttributeBase<T>> extends DwgTextBaseReader<T> {

    //
    // Implementation of the abstract methods in DwgEntityReader
    //

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T entity) throws IOException {
        super.readEntityData(reader, info, entity);
        final long handle = entity.getHandle().getValue();
        if (reader.isR2010AndNewer()) {
            entity.setFormatVersion((short) reader.readRawChar());
        }
        if (reader.isR2018AndNewer()) {
            // An unrecognised type code falls back to SingleLine, which skips the whole embedded
            // MText block.
            final AttributeType attributeType = AttributeType.fromInternal(reader.readRawChar(), AttributeType.SingleLine);
            if (attributeType != AttributeType.SingleLine) {
                // The embedded MText comes from the entity itself; its common data and body are
                // read under the owning entity's handle.
                final AcMText mText = entity.requireEmbeddedMText();
                ReadHelper.readCommonEmbeddedEntityData(reader, mText, handle);
                final DwgMTextReader mTextReader = new DwgMTextReader();
                mTextReader.readInternalData(reader, info, handle, mText);
                // edSize is the byte count of an extended data block, and zero means no block
                // follows. The bytes are read but not stored, the following handle is only checked
                // for an AcAppId, and one more short is consumed.
                final short edSize = reader.readBitShort();
                if (edSize != 0) {
                    final byte[] bytes = new byte[edSize];
                    reader.readBytes(bytes);
                    reader.readHandleAndAddResolver(handle, none -> {
                        final AcAppId applicationID = none.getObjectAs(AcAppId.class);
                        if (applicationID == null) {
                            reader.showHandleReferenceWarning(none, "APPID");
                        }
                    });
                    reader.readBitShort();
                }
            }
        }
        // These fields follow for every attribute type, after any embedded MText.
        entity.setAttribTag(reader.readVariableText());
        entity.setFieldLength(reader.readBitShort());
        entity.setAttribFlags(AttributeFlags.fromInternal(reader.readRawChar()));
        if (reader.isR2007AndNewer()) {
            entity.setLockedPosition(reader.readBool());
        }
    }

}
