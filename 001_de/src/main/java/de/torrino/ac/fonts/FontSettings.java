package de.torrino.ac.fonts;

/**
 * Extends the general font configuration with access to the basis font directory.
 */
public interface FontSettings extends FontConfig {

    /**
     * Returns the directory of the basis font.
     *
     * @return font directory
     */
    String getBasisFontDir();

}
