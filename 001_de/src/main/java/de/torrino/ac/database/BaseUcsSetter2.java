package de.torrino.ac.database;

/**
 * Setter to set the base UCS.
 */
class BaseUcsSetter2 implements ObjectReceiver<Ucs> {
  /** The UCS which gets the base UCS */
  final Ucs owner;

  BaseUcsSetter2(Ucs ucs) {
    owner = ucs;
  }

  @Override
  public void receive(Ucs ucs) {
    // This writes the package-private field directly, skipping any public setter.
    owner.baseUcs = ucs;
  }
}
