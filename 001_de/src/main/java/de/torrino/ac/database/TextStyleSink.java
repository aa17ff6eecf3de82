package de.torrino.ac.database;

/**
 * Something that takes the text style a handle resolves to.
 */
public interface TextStyleSink {
    /**
     * Sets the text style.
     *
     * @param style the text style (STYLE record)
     */
    void setStyle(TextStyle style);
}
