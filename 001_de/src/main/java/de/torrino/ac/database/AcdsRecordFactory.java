package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing an ACDSRECORD entry (an {@link AcdsRecord}) bound to the given document.
 */
final class AcdsRecordFactory implements EntityFactory<NamedEntity> {
    @Override
    public NamedEntity create(Document docfile) {
        // The record has no schema yet; group 90 sets it while reading.
        return new AcdsRecord(docfile);
    }
}
