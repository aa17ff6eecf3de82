/*
 * Maps a short group code to the edge hatch pattern: reading passes the index and the current
 * pattern to LinePattern.fromIndex, and writing emits the pattern's ordinal.
 */
package de.torrino.ac.database;

final class EdgeEnumProperty extends ShortTag {
   EdgeEnumProperty(final int code) {
      super(code);
   }

   @Override
   protected void setCode(final VisualStyle style, final short value) {
      style.edgeProps.setHatchPattern(LinePattern.fromIndex(value, style.edgeProps.getHatchPattern()));
   }

   @Override
   protected short getCode(final VisualStyle style) {
      return (short)style.edgeProps.getHatchPattern().ordinal();
   }
}
