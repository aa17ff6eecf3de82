package de.torrino.ac.db;

/**
 * Maps AutoCAD color indices (ACI) to ARGB values.
 */
public interface AcColorMap {
    /**
     * Gets the ARGB value of a color index.
     *
     * @param colorIndex the color index
     * @return the ARGB value
     */
    int getArgb(int colorIndex);
}
