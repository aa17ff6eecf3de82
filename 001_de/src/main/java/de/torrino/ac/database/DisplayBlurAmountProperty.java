/*
 * Integer code handler for the transparency in a VisualStyle's other properties. It sets that
 * value through the field and reads it through getOtherProps().
 */
package de.torrino.ac.database;

final class DisplayBlurAmountProperty extends IntCodeHandler
{
   @Override
   protected void setValue(VisualStyle data, int value)
   {
      data.otherProps.setTransparency(value);
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.getOtherProps().getTransparency();
   }
}
