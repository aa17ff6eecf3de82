package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

/**
 * Interface for a single command in an {@link AcEntityProxy} data.
 *
 */
public interface ProxyCommand
{
    /**
     * Shared dump layout: the indent, the item name right-aligned in 20 columns, then the value.
     */
    public static final String ITEM_FORMAT = "%s%20s: %s\n";

    /**
     * Extra indentation added for each nested dump level.
     */
    public static final String DUMP_INDENT = "  ";

    /**
     * Returns the identifier for this command.
     *
     * @return the command ID
     */
    public abstract int getID();

    /**
     * Returns the human-readable name of the command.
     *
     * @return the command name
     */
    @NotNull
    public abstract String getName();

    /**
     * Draw this command in the given display device.
     *
     * @param device the display device
     */
    public abstract void draw(@NotNull ProxyGraphicsDisplay device);

    /**
     * Dump data of the proxy command command for debugging purpose
     *
     * @param stream where to dump the data to
     * @param indent the indentation to write before
     */
    public abstract void dump(@NotNull PrintStream stream, @NotNull String indent);
}
