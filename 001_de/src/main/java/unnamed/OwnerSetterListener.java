package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ObjectCopier;

/**
 * An ObjectCopier that sets the handle reference in the ObjectRef
 */
class OwnerSetterListener implements ObjectCopier {
  final ObjectRef owner;

  OwnerSetterListener(ObjectRef arg) {
    this.owner = arg;
  }

  /**
   * Only the replacement is stored; the old handle is ignored.
   */
  @Override
  public void copyTo(Handle old, Handle replacement) {
    this.owner.handle = replacement;
  }
}
