package unnamed;

import de.torrino.ac.database.Handle;

/**
 * Object resolver that stores the resolved value in the owner's overrides.
 *
 */
class ShapeDocumentSetter implements ObjectResolver {
  ShapeDocumentSetter(LeaderLine group) {
    this.owner = group;
  }

  /**
   * Stores the given handle in the owner's overrides.
   *
   * @param document the resolved handle
   */
  @Override
  public void resolve(Handle document) {
    // Overwrites any handle stored before; the owner is fixed at construction.
    owner.getOverrides().handle = document;
  }

  final LeaderLine owner;
}
