package de.torrino.ac.database;

import de.torrino.autocad.Version;

/**
 * Describes a table by name, type code and minimum version; subclasses build the table and store
 * it in the matching TableSet field.
 */
public abstract class PropertyDescriptor {
   protected final String name;
   protected final long typeCode;
   protected final Version minVersion;

   PropertyDescriptor(final String name, final long typeCode, final Version minVersion) {
      this.name = name;
      this.typeCode = typeCode;
      this.minVersion = minVersion;
   }
   /**
    * With no version given, the minimum version defaults to Version.BASE.
    */
   PropertyDescriptor(final String name, final long typeCode) {
      this(name, typeCode, Version.BASE);
   }

   abstract SymbolTable<?> createEntry(TableSet tables);

   public String getName() {
      return name;
   }

   public Version getMinVersion() {
      return minVersion;
   }
}
