/*
 * Writes a received Layout straight into the owner's layout field, bypassing setLayout and its
 * property-change event.
 */
package de.torrino.ac.database;

/**
 * Setter for a layout.
 */
/*package*/ class LayoutSetter implements ObjectReceiver<Layout> {
  final BlockTableRecord owner;

  LayoutSetter(BlockTableRecord owner) {
    this.owner = owner;
  }

  @Override
  public void receive(Layout o) {
    owner.layout = o;
  }
}
