package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;

import unnamed.ObjectResolver;

/**
 * Resolves a {@link Handle} to a {@link Ucs} and, if found, sets it as UCS of the entity style.
 */
class UcsResolver implements ObjectResolver {
    final HeaderSection style;
    final DwgFormatReader reader;

    UcsResolver(DwgFormatReader reader, HeaderSection style) {
        this.reader = reader;
        this.style = style;
    }

    @Override
    public void resolve(Handle handle) {
        Ucs eref = handle.getObject(Ucs.class);
        // Only a resolved UCS is set, so an unresolved handle leaves the UCS set before.
        if (eref != null) {
            style.setUcs(eref);
        }
    }
}
