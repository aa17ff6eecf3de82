/*
 * Colour handler that stores the value as the background colour of a VisualStyle's other
 * properties and returns it from there.
 */
package de.torrino.ac.database;

final class DisplayTintColorProperty extends ColorTag
{
   @Override
   public void setValue(VisualStyle data, Colour value)
   {
      data.otherProps.setBackgroundColor(value);
   }

   @Override
   public Colour getValue(VisualStyle data)
   {
      return data.otherProps.getBackgroundColor();
   }
}
