/*
 * Reads a BLOCK object. The entity fields go into a property sink and the block name is read next.
 * Linking the block to its block table record is put off until the sink reports its data
 * available, and BlockLinker does that step.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

class BlockBeginCodec implements DwgObjectReader {

    @Override
    public String getDxfName() {
        return "BLOCK";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbBlockBegin";
    }

    @Override
    public void read(DwgFormatReader reader, ChunkRecord objectRecord) throws IOException {
        final ObservablePropertySink block = new ObservablePropertySink(reader.getDocument());
        DwgObjectDispatcher.readEntity(reader, block, objectRecord);

        // The name is read now, in stream order. The deferred linker only receives the decoded
        // string.
        final String name = reader.readStringValue();

        block.whenAvailable(reader.getDocument(), new BlockLinker(this, block, reader, name));
    }

    @Override
    public Priority getPriority() {
        return Priority.Lowest; // Least important
    }
}
