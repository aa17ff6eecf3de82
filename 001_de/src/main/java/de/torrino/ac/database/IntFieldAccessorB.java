package de.torrino.ac.database;

final class IntFieldAccessorB extends IntTag
{
   @Override
   protected void setValue(VisualStyle data, int value)
   {
      // The int value is the format version of the other properties.
      data.otherProps.setFormatVersion(value);
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.otherProps.getFormatVersion();
   }
}
