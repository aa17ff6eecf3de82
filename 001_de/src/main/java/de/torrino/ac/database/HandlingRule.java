/*
 * Yields a $HANDLING entry, built fresh on each call, only from HANDLING_ADDED on: FALSE_FLAG
 * below HANDLING_ENABLED, TRUE_FLAG below MAINTENANCE_VERSION_ADDED.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

/**
 * Rule: $HANDLING.
 */
final class HandlingRule implements EntrySelector {
   @Override
   public NamedEntry select(DrawingVersion entityType, boolean isCompact) {
      if (entityType.isAtLeast(DrawingVersion.HANDLING_ADDED)) {
         if (!entityType.isAtLeast(DrawingVersion.HANDLING_ENABLED)) {
            return new NamedEntry("$HANDLING", HeaderSection.FALSE_FLAG);
         } else if (!entityType.isAtLeast(DrawingVersion.MAINTENANCE_VERSION_ADDED)) {
            return new NamedEntry("$HANDLING", HeaderSection.TRUE_FLAG);
         }
      }

      // Versions before HANDLING_ADDED, and those past both later thresholds, get no entry.
      return null;
   }
}
