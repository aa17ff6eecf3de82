/*
 * Converts a compound-file entry name into one directory-listing line. The line holds the escaped
 * name padded to 32 columns, then the entry type padded to 8, the class id and the size
 * right-aligned in 8 digits.
 */
package de.torrino.ac.database;

import unnamed.CompoundUtils;
import unnamed.CompoundFile;
import unnamed.Converter;
import unnamed.DirectoryEntry;

class DirectoryEntryFormatter implements Converter<String, String> {

    final CompoundFile compoundFile;
    final OleObject owner;

    DirectoryEntryFormatter(final OleObject owner, final CompoundFile compoundFile) {
        this.owner = owner;
        this.compoundFile = compoundFile;
    }

    @Override
    public String apply(final String value) {
        final DirectoryEntry directoryEntry = compoundFile.getEntry(value);
        if (directoryEntry != null) {
            return String.format("%-32s %-8s %s %8d bytes", CompoundUtils.escapeControlChars(value),
                    directoryEntry.getType(), directoryEntry.getClassId(), directoryEntry.getSize());
        } else {
            // A name with no directory entry comes back escaped but without type, class id or
            // size.
            return CompoundUtils.escapeControlChars(value);
        }
    }
}
