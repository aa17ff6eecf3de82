package de.torrino.ac.database;

import unnamed.Angle;

/**
 * Stores the value as the edge width through Angle and reads it back in radians.
 */
final class EdgeDoubleProperty extends DoubleTag {
   EdgeDoubleProperty(final int code) {
      super(code);
   }

   @Override
   protected void writeDoubleValue(final VisualStyle style, final double value) {
      style.edgeProps.setWidth(Angle.fromDouble(value));
   }

   @Override
   protected double readDoubleValue(final VisualStyle style) {
      return style.edgeProps.getWidth().radians();
   }
}
