/*
 * A schema property read as two unsigned ints at the reader's current position: size in bytes,
 * then flags. accept logs it as a "Schema Property" group through SchemaPropertyWriter.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

/// Schema Properties
///
class SchemaProperty implements MessageSource {

    final int size; // bytes
    final int flags;

    public SchemaProperty(DwgFormatReader reader) {
        this.size = reader.readUnsignedInt();
        this.flags = reader.readUnsignedInt();
    }

    @Override
    public void accept(MessageSink sink) {
        sink.logWithCallback("Schema Property", new SchemaPropertyWriter(this));
    }
}
