package de.torrino.ac.database;

import unnamed.FaceModel;

/**
 * Maps a short value to the face model, keeping the current model when the code is unknown.
 */
final class FaceShortProperty extends ShortTag {
   FaceShortProperty(final int code) {
      super(code);
   }

   @Override
   protected void writeShortValue(final VisualStyle style, final short value) {
      style.faceProps.setModel(FaceModel.fromCode(value, style.faceProps.getModel()));
   }

   @Override
   protected short readShortValue(final VisualStyle style) {
      return (short)style.faceProps.getModel().ordinal();
   }
}
