/*
 * Accepts only ATTRIB and SEQEND as children of a block reference. Both methods check the same two
 * names, creation goes to the document's property provider, and any other name throws
 * AcRuntimeException with err!UnexpectedEntity4Insert.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;

/**
 * Factory for child entities of block references.
 */
final class InsertChildFactory implements ObjectLookup {
    @Override
    public AcadEntity<?> createEntity(Document document, String typeName) {
        switch (typeName) {
            case "ATTRIB":
            case "SEQEND":
                return document.getPropertyProvider().createEntity(document, typeName);
        }
        throw new AcRuntimeException("err!UnexpectedEntity4Insert", typeName);
    }

    @Override
    public boolean isSupported(String typeName) {
        switch (typeName) {
            case "ATTRIB":
            case "SEQEND":
                return true;
        }
        return false;
    }
}
