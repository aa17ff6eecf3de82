/*
 * Colour handler that stores the value as the foreground colour of a VisualStyle's other
 * properties and returns it from there.
 */
package de.torrino.ac.database;

final class DisplayPencilColorProperty extends ColorTag
{
   @Override
   public void setValue(VisualStyle data, Colour value)
   {
      data.otherProps.setForegroundColor(value);
   }

   @Override
   public Colour getValue(VisualStyle data)
   {
      return data.otherProps.getForegroundColor();
   }
}
