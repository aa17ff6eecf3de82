package de.torrino.ac.io.dwg;

import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;

import unnamed.ObjectResolver;

/**
 * Resolves a {@link Handle} to a {@link TextStyle} and, if found, sets it as text style of the writer.
 */
class R13DimTextStyleResolver implements ObjectResolver {
    final DimStyleWriter writer;
    final DwgFormatReader reader;

    R13DimTextStyleResolver(DwgFormatReader reader, DimStyleWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void resolve(Handle handle) {
        TextStyle block = handle.getObject(TextStyle.class);
        // Only a found text style is set; when the lookup yields null, the writer keeps whatever
        // text style it already had.
        if (block != null) {
            writer.setTextStyle(block);
        }
    }
}
