package de.torrino.ac.database;

final class EnumFieldAccessor extends IntTag
{
   @Override
   protected void setValue(VisualStyle data, int value)
   {
      // The current display style is passed with the new value to DisplayStyle.forValue. The
      // ordinal is written, so enum order matters.
      data.otherProps.setDisplayStyle(DisplayStyle.forValue(value, data.otherProps.getDisplayStyleValue()));
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.otherProps.getDisplayStyleValue().ordinal();
   }
}
