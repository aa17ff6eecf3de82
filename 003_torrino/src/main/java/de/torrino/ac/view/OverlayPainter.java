package de.torrino.ac.view;

import de.torrino.annotation.NotNull;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * This interface describes the invocation pattern of painters.
 *
 * That means painters get an graphics instance to draw in plus the
 * additional data needed to know when to draw what.
 */
public interface OverlayPainter {

    /**
     * Paint some stuff on top of (or even behind) the model.
     *
     * @param g The graphics context to draw in.
     * @param size The overall dimension of the view.
     * @param topDrawing If {@code true}, paint overlay on top of model,
     *                   otherwise paint it below.
     */
    void paintOverlay(@NotNull Graphics g, @NotNull Dimension size, boolean topDrawing);

}
