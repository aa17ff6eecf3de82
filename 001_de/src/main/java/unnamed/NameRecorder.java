/*
 * Resolves a handle to its object, untyped, and stores that object as the table content of the
 * wrapped object.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class NameRecorder implements ObjectResolver {
  final TableContentObject sink;

  NameRecorder(TableContentObject x) {
    sink = x;
  }

  @Override
  public void resolve(Handle handle) {
    sink.setTableContent(handle.getObject());
  }
}
