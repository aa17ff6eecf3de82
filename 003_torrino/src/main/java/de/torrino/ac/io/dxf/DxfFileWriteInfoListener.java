package de.torrino.ac.io.dxf;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

/**
 * Receives progress notifications in the order preparation, write start, write finish for one
 * drawing.
 */
public interface DxfFileWriteInfoListener {
    /**
     * Notifies that the preparation for writing a drawing to a DXF file starts.
     *
     * @param drawing the drawing about to be written
     */
    void startingPreparation(@NotNull Drawing drawing);

    /**
     * Notifies if the writing of a drawing to a DXF file is about to start.
     *
     * @param drawing the drawing about to be written
     */
    void startingWrite(@NotNull Drawing drawing);

    /**
     * Notifies if the writing of a drawing to a DXF file is finished.
     *
     * @param drawing the drawing that has been written
     */
    void finishedWrite(@NotNull Drawing drawing);
}
