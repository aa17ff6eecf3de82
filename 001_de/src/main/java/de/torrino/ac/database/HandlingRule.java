package de.torrino.ac.database;

import de.torrino.autocad.EntityType;

/**
 * Rule: $HANDLING.
 */
final class HandlingRule implements EntrySelector {
   @Override
   public NamedEntry select(EntityType entityType, boolean isCompact) {
      if (entityType.isAtLeast(EntityType.HANDLING_ADDED)) {
         if (!entityType.isAtLeast(EntityType.HANDLING_ENABLED)) {
            return new NamedEntry("$HANDLING", HeaderSection.FALSE_FLAG);
         } else if (!entityType.isAtLeast(EntityType.MAINTENANCE_VERSION_ADDED)) {
            return new NamedEntry("$HANDLING", HeaderSection.TRUE_FLAG);
         }
      }

      // Null when handling was not added, or when both handling and the maintenance version flag
      // are present.
      return null;
   }
}
