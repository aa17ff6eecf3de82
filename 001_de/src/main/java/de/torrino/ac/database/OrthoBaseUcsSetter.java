package de.torrino.ac.database;

/**
 * Setter to set the ortho base UCS.
 */
class OrthoBaseUcsSetter implements ObjectReceiver<Ucs> {
  /** The UCS which gets the ortho base UCS */
  final Ucs owner;

  OrthoBaseUcsSetter(Ucs ucs) {
    owner = ucs;
  }

  @Override
  public void receive(Ucs ucs) {
    // This writes the package-private field directly, skipping any public setter.
    owner.orthoBaseUcs = ucs;
  }
}
