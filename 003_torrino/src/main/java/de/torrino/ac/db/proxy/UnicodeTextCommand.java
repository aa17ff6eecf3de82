/*
 * Reuses TextCommand's stream layout, drawing and dumping unchanged, only swapping the string
 * decoding to readUnicodeText and reporting its own ID and name.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function1;

/**
 * Unicode Text command ("drawText")
 */
public class UnicodeTextCommand extends TextCommand {
    // static constants -----------------------------------------------------

    static final int ID = 36;

    private static final Function1<String, ProxyGraphics> UNICODE_TEXT_READER = ProxyGraphics::readUnicodeText;

    // constructors ---------------------------------------------------------

    UnicodeTextCommand(@NotNull final ProxyGraphics fromStream) {
        // Handing the Unicode reader to the superclass is the only thing that changes how the
        // trailing text field is decoded; all other fields are read exactly as in TextCommand.
        super(fromStream, UNICODE_TEXT_READER);
    }

    // methods --------------------------------------------------------------

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Unicode Text";
    }
}
