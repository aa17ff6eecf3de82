/*
 * Integer code handler that reads and writes a VisualStyle's hatch spacing, held in its
 * otherProps.
 */
package de.torrino.ac.database;

final class DisplayBloomThresholdProperty extends IntCodeHandler
{
   @Override
   protected void setValue(VisualStyle data, int value)
   {
      data.otherProps.setHatchSpacing(value);
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.otherProps.getHatchSpacing();
   }
}
