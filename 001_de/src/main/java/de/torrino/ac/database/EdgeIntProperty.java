/*
 * Maps an int group code to the edge plot flags, decoding the value with Visibility.fromCode and
 * writing back the flags' bits as an int.
 */
package de.torrino.ac.database;

import unnamed.Visibility;

final class EdgeIntProperty extends IntValueHandler {
   EdgeIntProperty(final int code) {
      super(code);
   }

   @Override
   protected void setValue(final VisualStyle style, final int value) {
      style.edgeProps.setPlotFlags(Visibility.fromCode(value));
   }

   @Override
   protected int getValue(final VisualStyle style) {
      return style.edgeProps.getPlotFlags().getBits().toInt();
   }
}
