/*
 * Builds the block record symbol table for a TableSet, passing a minimum DrawingVersion to
 * SymbolTableFactory.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

final class BlockRecordTableFactory extends SymbolTableFactory {
   BlockRecordTableFactory(final String name, final long typeCode, final DrawingVersion minVersion) {
      super(name, typeCode, minVersion);
   }
   /**
    * The new table is stored in tables.blockRecords and then returned.
    */
   @Override
   SymbolTable<?> createEntry(final TableSet tables) {
      return tables.blockRecords = new SymbolTable<>(tables.getDocument(), name, typeCode);
   }
}
