package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ReferenceListener;

/**
 * A ReferenceListener that sets the handle reference in the ObjectRef
 */
class OwnerSetterListener implements ReferenceListener {
  final ObjectRef owner;

  OwnerSetterListener(ObjectRef arg) {
    this.owner = arg;
  }

  @Override
  public void handleChanged(Handle old, Handle replacement) {
    this.owner.handle = replacement;
  }
}
