package de.torrino.ac.database;

import de.torrino.autocad.EntityType;

/**
 * Describes a table by name, type code and minimum version; subclasses build the table and store
 * it in the matching TableSet field.
 */
public abstract class PropertyDescriptor {
   protected final String name;
   protected final long typeCode;
   protected final EntityType minVersion;

   PropertyDescriptor(final String name, final long typeCode, final EntityType minVersion) {
      this.name = name;
      this.typeCode = typeCode;
      this.minVersion = minVersion;
   }
   /**
    * With no version given, the minimum version defaults to EntityType.BASE.
    */
   PropertyDescriptor(final String name, final long typeCode) {
      this(name, typeCode, EntityType.BASE);
   }

   abstract SymbolTable<?> createEntry(TableSet tables);

   public String getName() {
      return name;
   }

   public EntityType getMinVersion() {
      return minVersion;
   }
}
