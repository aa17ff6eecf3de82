/*
 * Creates entities for a block table: only the type name BLOCK is built, through the document's
 * property provider. Any other name throws AcRuntimeException with err!UnexpectedEntity4Blocks.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;

final class BlockFactory implements ObjectLookup {
    @Override
    public AcadEntity<?> createEntity(Document document, String typeName) {
        if ("BLOCK".equals(typeName)) {
            return document.getPropertyProvider().createEntity(document, typeName);
        }
        throw new AcRuntimeException("err!UnexpectedEntity4Blocks", typeName);
    }

    @Override
    public boolean isSupported(String typeName) {
        return false;
    }
}
