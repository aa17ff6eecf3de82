package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

/**
 * PlotStyle command
 *
 */
public class PlotStyleCommand extends AbstractBasicProxyCommand
{
    static final int ID = 26;

    /**
     * The plot-style type.
     */
    private final int type;
    /**
     * The plot-style index.
     */
    private final int index;

    /**
     * Reads the plot-style type and then its index as two consecutive 32-bit ints; the field order
     * must match the byte layout of the command.
     */
    PlotStyleCommand(@NotNull ProxyGraphics data)
    {
        type = data.readInt();
        index = data.readInt();
    }

    // implements ProxyCommand

    @Override
    public int getID() {
        return ID;
    }

    @Override
    @NotNull
    public String getName() {
        return "Plot Style";
    }

    /**
     * PlotStyle command does not draw anything.
     *
     * @param display the display device (ignored)
     * @see ProxyCommand#draw(ProxyGraphicsDisplay)
     */
    @Override
    public void draw(@NotNull ProxyGraphicsDisplay display) {
        // nothing
    }

    // overrides AbstractBasicProxyCommand

    @Override
    protected void dumpData(@NotNull PrintStream stream, @NotNull String indent) {
        // Dumps only the two raw ints; neither value is resolved against the drawing here.
        stream.printf(ITEM_FORMAT, indent, "type", type);
        stream.printf(ITEM_FORMAT, indent, "index", index);
    }
}
