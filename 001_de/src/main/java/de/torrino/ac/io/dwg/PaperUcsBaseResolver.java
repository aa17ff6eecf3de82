package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;

import unnamed.ObjectResolver;

/**
 * Resolves a {@link Handle} to a {@link Ucs} and sets it as PUCS base of the entity style.
 */
class PaperUcsBaseResolver implements ObjectResolver {
    final HeaderSection style;
    final DwgFormatReader reader;

    PaperUcsBaseResolver(DwgFormatReader reader, HeaderSection style) {
        this.reader = reader;
        this.style = style;
    }

    @Override
    public void resolve(Handle handle) {
        Ucs eref = handle.getObject(Ucs.class);
        // There is no null check here: whatever getObject yields, including null, replaces the
        // current paper UCS base.
        style.setPaperUcsBase(eref);
    }
}
