package de.torrino.ac.model;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;

/**
 * Simple wrapper Class for {@link Drawing}.
 */
public class DxfFileModelWrapper implements Model
{

    // C L A S S  F I E L D S

    /** Internal drawing */
    @NotNull
    private final Drawing drawing;

    /**
     * Create a new DXF file model.
     *
     * @param drawing The Drawing object.
     */
    public DxfFileModelWrapper(
        @NotNull final Drawing drawing
    )
    {
        // The drawing is stored by reference, so every getter reflects the current state of that
        // same Drawing.
        this.drawing = drawing;
    }


    //##############################################
    // Implement Model
    //##############################################

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcLayer[] getLayers()
    {
        return drawing.getLayers();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcLayer getDefaultLayer()
    {
        return drawing.getDefaultLayer();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public String getDrawingName()
    {
        final String filename = drawing.getFilename();
        // The drawing may have no file name; "???" is returned so the @NotNull contract of
        // getDrawingName holds.
        return filename == null ? "???" : filename;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public Drawing getDrawing()
    {
        return drawing;
    }

}
