package de.torrino.ac.database;

/**
 * Setter to set the base UCS.
 */
class UcsBaseUcsSetter implements ObjectReceiver<Ucs> {
  /** The UCS which gets the base UCS */
  final Ucs owner;

  /**
   * Holds the UCS to update. That UCS gets its base only when receive is called.
   */
  UcsBaseUcsSetter(Ucs ucs) {
    owner = ucs;
  }

  @Override
  public void receive(Ucs ucs) {
    // This writes the package-private field directly, skipping any public setter.
    owner.baseUcs = ucs;
  }
}
