/*
 * Builds the TableSet's dimStyles symbol table and stores it there.
 */
package de.torrino.ac.database;

final class DimStyleTableFactory extends SymbolTableFactory {
   DimStyleTableFactory(final String name, final long typeCode) {
      super(name, typeCode);
   }

   /**
    * Assigned to tables.dimStyles first, then returned.
    */
   @Override
   SymbolTable<?> createEntry(final TableSet tables) {
      return tables.dimStyles = new SymbolTable<>(tables.getDocument(), name, typeCode);
   }
}
