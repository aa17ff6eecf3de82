/*
 * Reads the fields shared by attributes and attribute definitions after the text fields of
 * AbstractTextReader. These are a version byte from R2010, an optional embedded MText block from
 * R2018, then the tag, field length and flags, and from R2007 a lock flag.
 */
package unnamed;

import de.torrino.ac.database.AttributeBase;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.TextLineMode;
import de.torrino.ac.database.ViewportStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Base class for reading attributes and attribute definitions.
 */
abstract class AttributeBaseReader<T extends AttributeBase<T>> extends AbstractTextReader<T> {

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              T entity) throws IOException {

        super.readFields(input, record, entity);

        long handle = entity.getHandle().getValue();
        if (input.isR2010OrLater()) {
            entity.setReadVersion( (short)input.readChar() );
        }
        // Because of the short-circuit, the line-mode byte is read only from R2018; single-line
        // mode skips the whole embedded block.
        if (input.isR2018OrLater() &&
                TextLineMode.fromCodeOrDefault(input.readChar(), TextLineMode.SingleLine) !=
                        TextLineMode.SingleLine) {
            // read Text data
            MTextEntity text = entity.createEmbeddedMText();
            DwgObjectDispatcher.readNonEntity(input, text, handle);
            new MTextCodec().readMTextBody(input, handle, text);

            short appIdSize = input.readShort();
            // A negative size is an error; a size of zero means no APPID bytes, no reference and
            // no trailing short follow.
            if (appIdSize < 0) {
                throw new IOException("Invalid APPID size " + appIdSize);
            }
            if (appIdSize != 0) {
                final byte[] appId = new byte[appIdSize];
                input.readFully(appId);
                // The APPID bytes are read and dropped; the handle reference is only checked by
                // AppIdMissingChecker for a registered application.
                input.resolveReference(handle, new AppIdMissingChecker(this, input));
                input.readShort(); // Unknown
            }
        }
        entity.setTag( input.readStringValue() );
        entity.setFieldLength( input.readShort() );
        entity.setFlags( ViewportStyle.ofCode(input.readChar()) );
        if (input.isR2007OrLater()) {
            entity.setLockPosition( input.readBit() );
        }
    }

}
