/*
 * Integer code handler that reads and writes a VisualStyle's hatch density, held in its
 * otherProps.
 */
package de.torrino.ac.database;

final class DisplayBloomRadiusProperty extends IntCodeHandler
{
   @Override
   protected void setValue(VisualStyle data, int value)
   {
      data.otherProps.setHatchDensity(value);
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.otherProps.getHatchDensity();
   }
}
