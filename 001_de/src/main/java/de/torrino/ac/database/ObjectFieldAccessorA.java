package de.torrino.ac.database;

final class ObjectFieldAccessorA extends ColorTag
{
   @Override
   public void setValue(VisualStyle data, ColorValue value)
   {
      // This reads and writes the color of the other properties.
      data.otherProps.setColor(value);
   }

   @Override
   public ColorValue getValue(VisualStyle data)
   {
      return data.otherProps.getColor();
   }
}
