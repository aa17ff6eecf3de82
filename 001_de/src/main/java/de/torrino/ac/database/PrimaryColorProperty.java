/*
 * Binds a colour-valued tag to the edge properties' text colour, so reads and writes of that code
 * go straight through to it.
 */
package de.torrino.ac.database;

final class PrimaryColorProperty extends AbstractEnumCodeTag {
   PrimaryColorProperty(final int code) {
      super(code);
   }

   @Override
   public void setValue(final VisualStyle style, final Colour colour) {
      style.edgeProps.setTextColor(colour);
   }

   @Override
   public Colour getValue(final VisualStyle style) {
      return style.edgeProps.getTextColor();
   }
}
