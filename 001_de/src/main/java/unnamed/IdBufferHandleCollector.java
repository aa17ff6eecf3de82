/*
 * Resolves each handle of an id buffer into that buffer through insertSorted.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.IdBuffer;

class IdBufferHandleCollector implements ObjectResolver {
  final IdBuffer buffer;

  final IdBufferReader owner;

  IdBufferHandleCollector(IdBufferReader idBufferReader, IdBuffer idBuffer) {
    owner = idBufferReader;
    buffer = idBuffer;
  }

  @Override
  public void resolve(Handle handle) {
    buffer.insertSorted(handle);
  }
}
