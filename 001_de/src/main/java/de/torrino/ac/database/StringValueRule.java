/*
 * Ignores the version and isCompact. Every call builds a new entry under the given name, so the
 * group 40 value reflects the moment of selection.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import unnamed.FloatElement;
import unnamed.JulianDate;

class StringValueRule implements EntrySelector {
   private final String variableName;

   public StringValueRule(String name) {
      this.variableName = name;
   }

   @Override
   public NamedEntry select(DrawingVersion entityType, boolean isCompact) {
      // value is the current date as Julian day
      return new NamedEntry(variableName, new FloatElement((short) 40, JulianDate.currentJulianDay()));
   }
}
