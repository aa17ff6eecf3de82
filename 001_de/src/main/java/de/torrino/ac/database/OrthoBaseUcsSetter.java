package de.torrino.ac.database;

/**
 * Setter to set the ortho base UCS.
 */
class OrthoBaseUcsSetter implements Setter<Ucs> {
  /** The UCS which gets the ortho base UCS */
  final Ucs owner;

  OrthoBaseUcsSetter(Ucs ucs) {
    owner = ucs;
  }

  @Override
  public void set(Ucs ucs) {
    // This writes the package-private field directly, skipping any public setter.
    owner.orthoBaseUcs = ucs;
  }
}
