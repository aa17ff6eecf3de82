package de.torrino.i18n;

/**
 * Formats exceptions for display.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /**
     * @param t throwable
     * @return its simple class name and its message in the current locale
     */
    public static String format(Throwable t) {
        final String msg = t.getLocalizedMessage();
        // An IOException with message "disk full" gives "IOException: disk full"; an anonymous
        // class has an empty simple name.
        return msg == null || msg.isEmpty() ? t.getClass().getSimpleName() : t.getClass().getSimpleName() + ": " + msg;
    }
}
