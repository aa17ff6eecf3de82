/*
 * Maps one numeric group code to the edge properties' scale, turning the raw double into an Angle
 * in radians on read and back on write.
 */
package de.torrino.ac.database;

import unnamed.Angle;

final class EdgeDoubleProperty extends DoubleTag {
   EdgeDoubleProperty(final int code) {
      super(code);
   }

   @Override
   protected void setDouble(final VisualStyle style, final double value) {
      style.edgeProps.setScale(Angle.fromRadians(value));
   }

   @Override
   protected double getDouble(final VisualStyle style) {
      return style.edgeProps.getScale().getRadians();
   }
}
