package unnamed;

import de.torrino.ac.database.Handle;

/**
 * An ObjectResolver that sets the handle reference in the ObjectRef
 */
class OwnerSetter implements ObjectResolver {
  final ObjectRef owner;

  OwnerSetter(ObjectRef arg) {
    this.owner = arg;
  }

  /**
   * Stores the resolved handle in the owner reference, replacing any earlier handle.
   */
  @Override
  public void resolve(Handle o) {
    this.owner.handle = o;
  }
}
