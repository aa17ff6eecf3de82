/*
 * Double handler that reads and writes the pattern scale kept in a VisualStyle's other properties,
 * with no conversion.
 */
package de.torrino.ac.database;

final class DisplayPencilScaleProperty extends SingleDoubleTag
{
   @Override
   protected void setDouble(VisualStyle data, double value)
   {
      data.otherProps.setPatternScale(value);
   }

   @Override
   protected double getDouble(VisualStyle data)
   {
      return data.otherProps.getPatternScale();
   }
}
