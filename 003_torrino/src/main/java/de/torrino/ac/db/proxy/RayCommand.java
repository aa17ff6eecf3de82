/*
 * Reuses the xline parsing from XLineCommand and differs only in its record number and in drawing
 * through drawRay.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

/**
 * 0D: Ray
 */
@SuppressWarnings("UnusedDeclaration")
public class RayCommand extends XLineCommand {

    static final int ID = 13;

    RayCommand(@NotNull final ProxyGraphics g) {
        super(g);
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Ray";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // The direction is the vector from start to the second point and is not normalized.
        display.drawRay(start, pointOnLine.minus(start));
    }

}
