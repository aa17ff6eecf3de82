package de.torrino.ac.database;

/**
 * {@link ObjectSetListener} for the {@link DimStyle} of a dimension.
 */
class DimensionStyleListener implements ObjectSetListener<DimStyle> {
  final de.torrino.autocad.Document database;
  final Dimension owner;

  /**
   * There is one listener per dimension; the document supplies the STANDARD style when the style
   * in use is removed.
   */
  DimensionStyleListener(Dimension owner, de.torrino.autocad.Document database) {
    this.owner = owner;
    this.database = database;
  }

  @Override
  public void onAdded(ObjectSet<? extends DimStyle> event, DimStyle style) {
    // Ignore, as at this event we do not know if the style is really used.
  }

  @Override
  public void onRemoved(ObjectSet<? extends DimStyle> event, DimStyle style) {
    // Compared by identity, so only the exact style object this dimension uses triggers the
    // fallback to "STANDARD".
    if (style == owner.style) {
      // A dimension may not have a null associated style
      owner.style = database.findDimStyle("STANDARD");
    }
  }

  /**
   * The identity check again; the new style goes through setStyle, while the STANDARD fallback in
   * onRemoved writes the field directly.
   */
  @Override
  public void onReplaced(ObjectSet<? extends DimStyle> event, DimStyle oldStyle, DimStyle style) {
    if (oldStyle == owner.style) {
      // Only dimensions that used the replaced style switch to the new one.
      owner.setStyle(style);
    }
  }

  @Override
  public Object getKey() {
    // Returning the owner lets the dimension remove this listener using itself as the key.
    return owner;
  }
}
