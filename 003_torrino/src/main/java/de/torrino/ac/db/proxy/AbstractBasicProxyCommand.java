package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

/**
 * Base for all Proxy commands, providing common infrastructure.
 */
@SuppressWarnings("UnqualifiedInnerClassAccess")
abstract class AbstractBasicProxyCommand implements ProxyCommand
{
    /**
     * <p>
     * Dumps a description of this command in human readable form to
     * the given stream.
     * </p>
     *
     * @param out the stream to print to
     * @param indent a prefix for all lines printed out
     */
    public void dump(@NotNull final PrintStream out, @NotNull final String indent)
    {
        // Nested data is printed with the indent widened by two spaces per level.
        out.println(getName());
        dumpData(out, indent + "  ");
    }

    /**
     * Subclasses print their fields here, one line per value, each line starting with the given
     * indent.
     */
    protected abstract void dumpData(@NotNull PrintStream out, @NotNull String indent);

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("StringConcatenation")
    @NotNull
    public String toString()
    {
        // Gives e.g. "Circular Arc (4)" for an ArcCommand.
        return String.format("%s (%d)", getName(), getID());
    }
}
