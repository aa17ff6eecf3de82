package de.torrino.i18n;

/**
 * Messages about errors for the user.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * @param t throwable
     * @return its message in the current locale, or its description if it has none
     */
    public static String describe(Throwable t) {
        // A null or empty message falls back to toString; a null message gives e.g.
        // "java.io.IOException".
        final String msg = t.getLocalizedMessage();
        return msg == null || msg.isEmpty() ? t.toString() : msg;
    }
}
