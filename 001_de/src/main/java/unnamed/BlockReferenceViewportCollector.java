/*
 * Resolves a handle read for an IdBlockReference and stores the viewport it points to on that
 * reference. The reader is kept so that handles that fail to resolve can be reported.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.IdBlockReference;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.io.dwg.DwgFormatReader;

class BlockReferenceViewportCollector implements ObjectResolver {
  final DwgFormatReader reader;

  final IdBlockReference reference;

  final BlockReferenceReader owner;

  BlockReferenceViewportCollector(BlockReferenceReader blockReferenceReader, DwgFormatReader dwgReader, IdBlockReference idBlockReference) {
    owner = blockReferenceReader;
    reader = dwgReader;
    reference = idBlockReference;
  }

  @Override
  public void resolve(Handle handle) {
    Viewport viewport = handle.getObject(Viewport.class);
    // When the handle does not lead to a Viewport, a single warning naming the expected type is
    // issued. The reference keeps its previous viewport.
    if (viewport == null) {
      reader.warnOnce(handle, "VIEWPORT");
      return;
    }

    reference.setViewport(viewport);
  }
}
