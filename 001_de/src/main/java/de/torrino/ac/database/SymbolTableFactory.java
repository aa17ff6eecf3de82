/*
 * Base for factories that each create one symbol table inside a TableSet, holding the table's
 * name, a numeric type code and the lowest drawing version it applies to.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

public abstract class SymbolTableFactory {
   protected final String name;
   protected final long typeCode;
   protected final DrawingVersion minVersion;

   SymbolTableFactory(final String name, final long typeCode, final DrawingVersion minVersion) {
      this.name = name;
      this.typeCode = typeCode;
      this.minVersion = minVersion;
   }
   /**
    * With no version given, the minimum version defaults to DrawingVersion.BASE.
    */
   SymbolTableFactory(final String name, final long typeCode) {
      this(name, typeCode, DrawingVersion.BASE);
   }

   /**
    * Each subclass builds its table against the given set of tables.
    */
   abstract SymbolTable<?> createEntry(TableSet tables);

   public String getName() {
      return name;
   }

   public DrawingVersion getMinVersion() {
      return minVersion;
   }
}
