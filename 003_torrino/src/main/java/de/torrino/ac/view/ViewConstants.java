package de.torrino.ac.view;

import java.awt.Dimension;
import java.awt.Font;

/**
 * All constants being attendant the drawing panel.
 */
public interface ViewConstants {

    /**
     * The three axis view states are consecutive values starting at 120.
     */
    int STATE_DEFAULT = 0;
    int STATE_YZ_VIEW = 120;
    int STATE_XZ_VIEW = 121;
    int STATE_XY_VIEW = 122;

    Font TITLE_FONT = new Font("TimesRoman", Font.BOLD, 14);

    /**
     * Each direction is a single bit, so a corner combines two of them; for example, COORDS_NE is
     * 2 | 8 = 10.
     */
    int SOUTH = 1;
    int NORTH = 2;
    int WEST = 4;
    int EAST = 8;

    int COORDS_NW = NORTH | WEST;
    int COORDS_NE = NORTH | EAST;
    int COORDS_SW = SOUTH | WEST;
    int COORDS_SE = SOUTH | EAST;

    /** Minimum number of pixels needed to dynamically reduce imported (nested)
     * blocks.
     */
    public static final int MINIMAL_ZOOMING_THRESHOLD = 10;

    /* Overlay flags */
    public static final int NO_OVERLAYS = 0;
    /**
     * Bit flags; ALL_OVERLAYS is 1 | 2 = 3.
     */
    public static final int BG_OVERLAYS = 1;
    public static final int FG_OVERLAYS = 2;
    public static final int ALL_OVERLAYS = BG_OVERLAYS | FG_OVERLAYS;

    Dimension MINIMAL_MODEL_AREA_SIZE = new Dimension(50, 50);
    int VIEW_UNKNOWN = 0;
    int VIEW_2D = 1;
    int VIEW_3D = 2;
    /**
     * Bit combination meaning both; the value is 1 | 2 = 3.
     */
    int VIEW_2D_3D = VIEW_2D | VIEW_3D;

    String PROPERTY_FILLMODE = "FILLMODE";

    static enum ReducedDrawingMode {
        /** Means every entity will be drawn always and every time */
        NO_REDUCE,
        STATICALLY_REDUCED,
        DYNAMICALLY_REDUCED;
    }

}
