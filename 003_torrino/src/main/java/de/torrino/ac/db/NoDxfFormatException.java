package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.annotation.NotNull;

/**
 * This exception is thrown whenever a text seems not to be in the
 * AutoCAD DXF format.
 *
 */
public class NoDxfFormatException extends AcException {

    /** The i18n tag for this class. */
    /*package*/ static final String I18N_TAG = "err!Drawing";

    /**
     * Constructs a <code>NoDxfFormatException</code> with a tagged message, "err!Drawing".
     */
    public NoDxfFormatException() {
        // The message is the i18n tag itself, so the text shown to the user comes from resolving
        // "err!Drawing" in the resource bundle.
        super(I18N_TAG);
    }

    /**
     * Constructs a <code>NoDxfFormatException</code> with a tagged message, "err!Drawing"
     * and the specified cause of throwing.
     *
     * @param cause the cause of this exception.
     */
    public NoDxfFormatException(@NotNull Throwable cause) {
        // The cause is kept for diagnosis while the message stays the same i18n tag as in the
        // no-argument form.
        super(cause, I18N_TAG);
    }

    /** Serializable. */
    private static final long serialVersionUID = 7627257967194390152L;
}
