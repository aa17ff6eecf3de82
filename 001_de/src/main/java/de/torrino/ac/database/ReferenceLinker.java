/*
 * Copy hook that points the held entry's idBuffer at the IdBuffer behind the destination handle
 * and ignores the source handle.
 */
package de.torrino.ac.database;

class ReferenceLinker implements ObjectCopier {
   final NamedIndexEntry entry;

   ReferenceLinker(NamedIndexEntry entry) {
      this.entry = entry;
   }

   @Override
   public void copyTo(Handle src, Handle dst) {
      entry.idBuffer = dst.getObject(IdBuffer.class);
   }
}
