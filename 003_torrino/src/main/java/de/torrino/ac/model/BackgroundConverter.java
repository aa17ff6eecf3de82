/*
 * Keeps the drawing to convert and runs this Worker, which the Thread constructor takes as a
 * Runnable, on a new thread.
 */
package de.torrino.ac.model;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.util.Worker;

/**
 * A dxf model converter that works in background.
 */
public abstract class BackgroundConverter extends Worker
{
    private final @NotNull Drawing drawing;

    public BackgroundConverter(final @NotNull Drawing drawing)
    {
        this.drawing = drawing;
    }

    public @NotNull Drawing getDrawing()
    {
        return drawing;
    }

    public void convertInBackground()
    {
        // Each call starts another thread.
        new Thread(this).start();
    }

}
