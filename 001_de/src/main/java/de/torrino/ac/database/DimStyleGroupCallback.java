/*
 * Once the referenced object is read, replaces the string placeholder at the recorded index of a
 * DimStyle's group list with an object value under the same group code.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;
import unnamed.ObjectValue;

class DimStyleGroupCallback implements ObjectResolver {
  final int index;
  final short groupCode;
  final DimStyle style;

  DimStyleGroupCallback(final DimStyle style, final int index, final short code) {
    this.style = style;
    this.index = index;
    groupCode = code;
  }

  @Override
  @SuppressWarnings("boxing")
  public void resolve(final Handle handle) {
    style.groups.set(index, new ObjectValue(groupCode, handle));
  }
}
