/*
 * Binds a colour-valued tag to the edge properties' background colour, so reads and writes of that
 * code go straight through to it.
 */
package de.torrino.ac.database;

final class SecondaryColorProperty extends AbstractEnumCodeTag {
   SecondaryColorProperty(final int code) {
      super(code);
   }

   @Override
   public void setValue(final VisualStyle style, final Colour colour) {
      style.edgeProps.setBackgroundColor(colour);
   }

   @Override
   public Colour getValue(final VisualStyle style) {
      return style.edgeProps.getBackgroundColor();
   }
}
