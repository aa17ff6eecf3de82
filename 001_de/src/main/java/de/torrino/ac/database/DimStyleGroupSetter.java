/*
 * During copying, replaces the string placeholder at the recorded index of the copied style's list
 * with an object value holding the handle in the target drawing.
 */
package de.torrino.ac.database;

import unnamed.ObjectValue;

class DimStyleGroupSetter implements ObjectCopier {
  final int index;
  final short groupCode;
  final DimStyle style;

  DimStyleGroupSetter(final DimStyle style, final int index, final short groupCode) {
    this.style = style;
    this.index = index;
    this.groupCode = groupCode;
  }

  @Override
  public void copyTo(final Handle old, final Handle newHandle) {
    style.groups.set(index, new ObjectValue(groupCode, newHandle));
  }
}
