package de.torrino.ac.view;

/**
 * Displays errors.
 */
public interface ErrorDisplay {

    /**
     * Shows an error with the specified exception
     *
     * @param e exception that caused the error or null
     */
    void showError(Throwable e);

    /*
     * Shows an error with the specified message.
     *
     * @param message message (including a causing exception)
     */
    void showError(String message);

}
