package de.torrino.ac.database;

/**
 * Maps a short value to the secondary edge style, keeping the current one when the code is
 * unknown.
 */
final class SecondaryEnumProperty extends ShortTag {
   SecondaryEnumProperty(final int code) {
      super(code);
   }

   @Override
   protected void writeShortValue(final VisualStyle style, final short value) {
      style.edgeProps.setSecondaryStyle(HatchStyle.fromCode(value, style.edgeProps.getSecondaryStyle()));
   }

   @Override
   protected short readShortValue(final VisualStyle style) {
      return (short)style.edgeProps.getSecondaryStyle().ordinal();
   }
}
