/*
 * Deferred task that, when run, has a linetype element resolve its glyph against the read
 * context's document.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

class StyleApplyTask implements Runnable {
    final ReadContext source;
    final LinetypeElement owner;

    StyleApplyTask(LinetypeElement value, ReadContext context) {
        owner = value;
        source = context;
    }

    @Override
    public void run() {
        owner.resolveGlyph(source.getDocument());
    }
}
