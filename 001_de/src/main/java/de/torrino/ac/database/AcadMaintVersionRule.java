/*
 * Chooses the $ACADMAINTVER header entry for a drawing version by testing it against a chain of
 * version thresholds, and ignores isCompact. The entries are built once as shared constants, so
 * every call within one version range returns the same object.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import unnamed.Int16Value;

class AcadMaintVersionRule implements EntrySelector {
   /**
    * Returned for future versions and for versions older than MAINTENANCE_VERSION_ADDED, in place
    * of a group 70 number.
    */
   private static final NamedEntry defaultMaintVer = new NamedEntry("$ACADMAINTVER", HeaderSection.FLAG_OFF);

   private static final NamedEntry maintVer20 = new NamedEntry("$ACADMAINTVER", new Int16Value((short) 70, (short) 20));
   private static final NamedEntry maintVer104 = new NamedEntry("$ACADMAINTVER", new Int16Value((short) 70, (short) 104));
   private static final NamedEntry maintVer50 = new NamedEntry("$ACADMAINTVER", new Int16Value((short) 70, (short) 50));
   private static final NamedEntry maintVer206 = new NamedEntry("$ACADMAINTVER", new Int16Value((short) 70, (short) 206));
   private static final NamedEntry maintVer106 = new NamedEntry("$ACADMAINTVER", new Int16Value((short) 70, (short) 106));

   @Override
   public NamedEntry select(DrawingVersion entityType, boolean isCompact) {
      // Future versions get the default here before any threshold is compared.
      if (entityType.isFuture() || !entityType.isAtLeast(DrawingVersion.MAINTENANCE_VERSION_ADDED)) {
         return defaultMaintVer;
      } else if (!entityType.isAtLeast(DrawingVersion.CLIP_FRAME_ADDED)) {
         return maintVer20;
      } else if (!entityType.isAtLeast(DrawingVersion.MAINTENANCE_VERSION_50)) {
         return maintVer104;
      } else if (!entityType.isAtLeast(DrawingVersion.CLIP_FRAME_AS_SHORT)) {
         return maintVer50;
      } else if (!entityType.isAtLeast(DrawingVersion.MAINTENANCE_VERSION_106)) {
         return maintVer206;
      } else {
         return maintVer106;
      }
   }
}
