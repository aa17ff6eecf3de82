package de.torrino.ac.database;

/**
 * A DXF object that is identified by a name.
 *
 */
public abstract class NamedEntity extends DbObjectBase {
  public NamedEntity(de.torrino.autocad.Document context1) {
    super(context1);
  }


  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion key) {
    return false;
  }

  @Override
  public String getSubclassMarker() {
    // Named entities have no subclass marker of their own.
    return null;
  }

  /**
   * Resets the state of this named entity.
   */
  public abstract void resetState();

  @Override
  public String getSimpleTypeName() {
    String name = getTypeName();
    // Falls back to the superclass type name when no name is set.
    return name != null ? name : super.getSimpleTypeName();
  }
}
