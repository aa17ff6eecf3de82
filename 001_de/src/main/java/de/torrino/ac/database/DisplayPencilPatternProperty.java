/*
 * Integer handler for the hatch style. An index becomes a LinePattern through
 * LinePattern.fromIndex, given the current style as its second argument, and the style's ordinal
 * is returned.
 */
package de.torrino.ac.database;

final class DisplayPencilPatternProperty extends IntCodeHandler
{
   @Override
   protected void setValue(VisualStyle data, int value)
   {
      data.otherProps.setHatchStyle(LinePattern.fromIndex(value, data.otherProps.getHatchStyle()));
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.otherProps.getHatchStyle().ordinal();
   }
}
