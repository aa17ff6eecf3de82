package de.torrino.ac.database;

/**
 * Maps a short value to the edge style, keeping the current style when the code is unknown.
 */
final class EdgeEnumProperty extends ShortTag {
   EdgeEnumProperty(final int code) {
      super(code);
   }

   @Override
   protected void writeShortValue(final VisualStyle style, final short value) {
      style.edgeProps.setEdgeStyle(HatchStyle.fromCode(value, style.edgeProps.getEdgeStyle()));
   }

   @Override
   protected short readShortValue(final VisualStyle style) {
      return (short)style.edgeProps.getEdgeStyle().ordinal();
   }
}
