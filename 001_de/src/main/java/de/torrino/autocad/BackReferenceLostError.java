package de.torrino.autocad;

import de.torrino.ac.AcRuntimeException;

/**
 * Error signaling that a back reference to the model was lost.
 */
public class BackReferenceLostError extends AcRuntimeException {
    public BackReferenceLostError() {
        // The argument is a message key, not the message text.
        super("de.torrino.ac.ModelBackReferenceLostError#message");
    }
}
