package unnamed;

import de.torrino.ac.database.DrawMode;

/**
 * Describes a bunch of drawing options to control a drawout.
 */
public interface Options {

    /**
     * Constant instance of no active modes.
     */
    public static final EnumFlags<DrawMode> NO_FLAGS = null;
    /**
     * Constant instance of active modes containing only {@link DrawMode#Regen}.
     */
    public static final EnumFlags<DrawMode> REGEN_FLAGS = EnumFlags.ofElements16(DrawMode.Regen);

    public int getMaxHatchLines();

    /**
     * Returning NO_FLAGS means returning null, since that constant is null.
     */
    public EnumFlags<DrawMode> getFlags();

    public int getPrecision();

    public boolean isUsingPointShapes();

    public double getOffsetX();

    public double getOffsetY();

    public boolean isUsingLinestyles();

    public boolean isUsingLineWeight();

    public boolean isUse3DViews();

    public boolean isUse3DViewports();

    public boolean isDrawingProxyGraphics();

}
