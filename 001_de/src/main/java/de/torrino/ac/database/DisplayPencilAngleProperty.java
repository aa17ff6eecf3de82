/*
 * Double handler that turns a radian value into an Angle for otherProps.setAngle and reads it back
 * as radians.
 */
package de.torrino.ac.database;

final class DisplayPencilAngleProperty extends SingleDoubleTag
{
   @Override
   protected void setDouble(VisualStyle data, double value)
   {
      data.otherProps.setAngle(unnamed.Angle.fromRadians(value));
   }

   @Override
   protected double getDouble(VisualStyle data)
   {
      return data.otherProps.getAngle().getRadians();
   }
}
