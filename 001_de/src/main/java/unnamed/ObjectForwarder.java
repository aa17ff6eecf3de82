/*
 * Passes a resolved handle, without looking up its object, to the ObjectRef it wraps.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class ObjectForwarder implements ObjectResolver {
  final ObjectRef delegate;

  ObjectForwarder(ObjectRef z) {
    delegate = z;
  }

  @Override
  public void resolve(Handle handle) {
    delegate.setHandle(handle);
  }
}
