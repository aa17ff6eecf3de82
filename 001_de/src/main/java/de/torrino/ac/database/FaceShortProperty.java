/*
 * Maps a short group code to the face visibility render style: the read value is an index into
 * RenderStyle and the written value is its ordinal.
 */
package de.torrino.ac.database;

import unnamed.RenderStyle;

final class FaceShortProperty extends ShortTag {
   FaceShortProperty(final int code) {
      super(code);
   }

   @Override
   protected void setCode(final VisualStyle style, final short value) {
      style.faceProps.setVisibility(RenderStyle.fromIndex(value, style.faceProps.getVisibility()));
   }

   @Override
   protected short getCode(final VisualStyle style) {
      return (short)style.faceProps.getVisibility().ordinal();
   }
}
