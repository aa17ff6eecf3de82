package de.torrino.ac.database;

import unnamed.EdgeMode;

/**
 * Maps an integer value to the edge mode and writes it back through the mode's code.
 */
final class EdgeIntProperty extends IntTag {
   EdgeIntProperty(final int code) {
      super(code);
   }

   @Override
   protected void writeIntValue(final VisualStyle style, final int value) {
      style.edgeProps.setEdgeMode(EdgeMode.fromInt(value));
   }

   @Override
   protected int readIntValue(final VisualStyle style) {
      return style.edgeProps.getEdgeMode().getCode().toInt();
   }
}
