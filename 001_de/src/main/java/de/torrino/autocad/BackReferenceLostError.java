package de.torrino.autocad;

/**
 * Error signaling that a back reference to the model was lost.
 */
public class BackReferenceLostError extends LocalizedException {
    public BackReferenceLostError() {
        // The argument is a message key, not the message text.
        super("de.torrino.ac.ModelBackReferenceLostError#message");
    }
}
