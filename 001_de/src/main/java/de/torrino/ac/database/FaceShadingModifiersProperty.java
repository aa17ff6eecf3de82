/*
 * Integer handler built with an index that it passes to IntValueHandler. It turns an int into the
 * face colour set through MaterialProperty.fromValue, and returns that set's bits as an int.
 */
package de.torrino.ac.database;

import unnamed.MaterialProperty;

final class FaceShadingModifiersProperty extends IntValueHandler
{
   FaceShadingModifiersProperty(int idx)
   {
      super(idx);
   }

   @Override
   protected void setValue(VisualStyle data, int value)
   {
      data.faceProps.setColorSet(MaterialProperty.fromValue(value));
   }

   @Override
   protected int getValue(VisualStyle data)
   {
      return data.faceProps.getColorSet().getBits().toInt();
   }
}
