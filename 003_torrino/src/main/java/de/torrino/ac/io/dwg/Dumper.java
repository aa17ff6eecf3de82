package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;

/**
 * Receiver of debugging dumps, organized in nested titled sections.
 */
public interface Dumper {
    /**
     * Opens a new dump section.
     *
     * @param title section title
     */
    void start(@NotNull String title);

    /**
     * Closes the dump section opened by {@link #start(String)}.
     *
     * @param title section title
     */
    void end(@NotNull String title);

    /**
     * Dumps a text value.
     *
     * @param value the value to dump
     */
    void dump(@NotNull String value);

    /**
     * Dumps a formatted text value.
     *
     * @param formatStr the format string
     * @param arguments arguments for the format string
     */
    void dumpf(@NotNull String formatStr, Object... arguments);

    /**
     * Dumps a section between {@link #start(String)} and {@link #end(String)}.
     *
     * @param title      the title of the section
     * @param delegatior the dump delegator filling the section
     */
    void wrap(@NotNull String title, @NotNull Dumpable delegatior);
}
