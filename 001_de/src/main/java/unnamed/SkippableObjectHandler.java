/*
 * Base for handlers of object types that are not decoded: read either reports the type to the
 * document as unknown or just logs that it is skipped, and it always claims the highest priority.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.debug.Debug;

/**
 * Base class for object handlers that can be skipped.
 *
 */
abstract class SkippableObjectHandler implements DwgObjectReader {
  private final boolean enabled;

  protected SkippableObjectHandler(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void read(DwgFormatReader reader, ChunkRecord chunkRecord) {
    // When true, the type name is passed to the document's unknown-entity report; when false, it
    // only produces an info log line.
    if (enabled) {
      reader.getDocument().reportUnknownEntity(getDxfName());
    } else {
      Debug.info("Skipping %0 ...", getDxfName());
    }
  }

  @Override
  public Priority getPriority() {
    return Priority.Highest;
  }
}
