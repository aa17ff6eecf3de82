/*
 * Maps a short group code to the edge outline pattern: reading passes the index and the current
 * pattern to LinePattern.fromIndex, and writing emits the pattern's ordinal.
 */
package de.torrino.ac.database;

final class SecondaryEnumProperty extends ShortTag {
   SecondaryEnumProperty(final int code) {
      super(code);
   }

   @Override
   protected void setCode(final VisualStyle style, final short value) {
      style.edgeProps.setOutlinePattern(LinePattern.fromIndex(value, style.edgeProps.getOutlinePattern()));
   }

   @Override
   protected short getCode(final VisualStyle style) {
      return (short)style.edgeProps.getOutlinePattern().ordinal();
   }
}
