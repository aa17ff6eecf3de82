/*
 * Builds a fresh $MAXACTVP entry in group 70 for versions from MAX_VIEWPORTS_ADDED on, with 16 or
 * 48 depending on the HANDLING_ENABLED and MAINTENANCE_VERSION_ADDED thresholds. Older versions
 * get null.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import unnamed.Int16Value;

/**
 * Rule: $MAXACTVP.
 */
final class MaxActiveViewportsRule implements EntrySelector {
   @Override
   public NamedEntry select(DrawingVersion entityType, boolean isCompact) {
      if (entityType.isAtLeast(DrawingVersion.MAX_VIEWPORTS_ADDED)) {
         if (!entityType.isAtLeast(DrawingVersion.HANDLING_ENABLED)) {
            return new NamedEntry("$MAXACTVP", new Int16Value((short) 70, (short) 16));
         } else if (!entityType.isAtLeast(DrawingVersion.MAINTENANCE_VERSION_ADDED)) {
            return new NamedEntry("$MAXACTVP", new Int16Value((short) 70, (short) 48));
         } else {
            // Versions at or past both HANDLING_ENABLED and MAINTENANCE_VERSION_ADDED get 64.
            return new NamedEntry("$MAXACTVP", new Int16Value((short) 70, (short) 64));
         }
      }

      return null;
   }
}
