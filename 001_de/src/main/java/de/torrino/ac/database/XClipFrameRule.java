/*
 * Selects the $XCLIPFRAME entry. From CLIP_FRAME_AS_SHORT on it holds SHORT_ZERO_280, from
 * CLIP_FRAME_ADDED on FALSE_BOOL_290, and older versions get null.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

/**
 * Rule: $XCLIPFRAME.
 */
final class XClipFrameRule implements EntrySelector {
   @Override
   public NamedEntry select(DrawingVersion entityType, boolean isCompact) {
      // The newer threshold is tested first, so versions past both take SHORT_ZERO_280.
      if (entityType.isAtLeast(DrawingVersion.CLIP_FRAME_AS_SHORT)) {
         return new NamedEntry("$XCLIPFRAME", HeaderSection.SHORT_ZERO_280);
      } else if (entityType.isAtLeast(DrawingVersion.CLIP_FRAME_ADDED)) {
         return new NamedEntry("$XCLIPFRAME", HeaderSection.FALSE_BOOL_290);
      } else {
         return null;
      }
   }
}
