/*
 * During copying, sets the row overrides' text style to the copy viewed as a TextStyle. If the
 * copy is not a text style, a debug message describes it and the current style is kept.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.TableStyleOverrides;

class StyleRefListener implements ObjectCopier {
  final TableStyleOverrides.RowOverrides owner;

  StyleRefListener(TableStyleOverrides.RowOverrides owner) {
    this.owner = owner;
  }

  @Override
  public void copyTo(Handle orig, Handle copy) {
    TextStyle value = copy.getObject(TextStyle.class);
    if (value == null) {
      Debug.d("Not a STYLE: %0!", copy.describe());
      return;
    }
    owner.textStyle = value;
  }
}
