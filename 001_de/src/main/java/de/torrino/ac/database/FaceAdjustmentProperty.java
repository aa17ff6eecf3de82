/*
 * Boolean handler that sets and returns the visible flag of a VisualStyle's face properties.
 */
package de.torrino.ac.database;

final class FaceAdjustmentProperty extends BooleanArrayTag
{
   @Override
   protected void setFlag(VisualStyle data, boolean value)
   {
      data.faceProps.setVisible(value);
   }

   @Override
   protected boolean getFlag(VisualStyle xRecord)
   {
      return xRecord.faceProps.isVisible();
   }
}
