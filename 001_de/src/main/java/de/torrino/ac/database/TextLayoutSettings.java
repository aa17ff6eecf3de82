package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * TextLayoutSettings interface
 */
public interface TextLayoutSettings
{
    /**
     * Get the drawing
     *
     * @return the drawing instance
     */
    Document getDrawing();

    /**
     * Get the extension length
     *
     * @return the extension length
     */
    double getTextHeight();

    /**
     * Get the spacing style
     *
     * @return the spacing style
     */
    LineSpacingStyle getSpacingStyle();

    /**
     * The dimension scale
     *
     * @return the scale
     */
    double getLineSpacingFactor();

}
