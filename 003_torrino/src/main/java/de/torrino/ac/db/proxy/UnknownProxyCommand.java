/*
 * Holds the ID and raw payload of a command that has no dedicated class, so such a record still
 * appears in the command list; it reports its ID, a generated name and its bytes in dumps.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * An unknown command.
 */
public class UnknownProxyCommand extends AbstractBasicProxyCommand {
    private int id;
    @NotNull
    private byte[] data;

    /**
     * The array is stored as passed, not copied, so later changes by the caller show up in the
     * dump.
     */
    UnknownProxyCommand(final int id, @NotNull final byte[] data) {
        this.id = id;
        this.data = data;
    }

    // AbstractBasicProxyCommand interface ----------------------------------

    @Override
    public int getID() {
        return id;
    }

    @Override
    public @NotNull String getName() {
        // For id 42 this gives "Unknown 42", while toString gives "Unknown (42)".
        return String.format("Unknown %d", id);
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
    }

    @Override
    protected void dumpData(@NotNull final PrintStream ps,
                            @NotNull final String prop) {
        // Arrays.toString prints signed decimal bytes, e.g. "[1, -2]"; an empty payload prints
        // "[]".
        ps.printf("%s%20s: %s\n", prop, "data", Arrays.toString(data));
    }

    @Override
    public @NotNull String toString() {
        return String.format("Unknown (%d)", id);
    }
}
