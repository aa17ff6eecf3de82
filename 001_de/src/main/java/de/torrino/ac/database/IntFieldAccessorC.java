package de.torrino.ac.database;

final class IntFieldAccessorC extends IntTag
{
   @Override
   protected void setValue(VisualStyle data, int value)
   {
      // The line weight is passed through as a plain int.
      data.otherProps.setLineWeight(value);
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.otherProps.getLineWeight();
   }
}
