package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

/**
 * Links the copied text style to the owner. A copy that is not a TextStyle is logged and leaves
 * the link unchanged.
 */
class StyleRefListener implements ObjectCopier {
  final PartProps owner;

  StyleRefListener(PartProps owner) {
    this.owner = owner;
  }

  @Override
  public void copyTo(Handle orig, Handle copy) {
    TextStyle value = copy.getObject(TextStyle.class);
    if (value == null) {
      Debug.d("Not a STYLE: %0!", copy.describe());
      return;
    }
    owner.link = value;
  }
}
