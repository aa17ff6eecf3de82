package de.torrino.ac.database;

/**
 * Lays out texts and takes named numeric options; begin and end each receive a text style, finish
 * receives none.
 */
public interface LayoutVisitor
{
    /**
    * Do the layout of a text.
    * @param style the text style
    * @param text the text to layout
    * @param pdss the container with dimension settings
    * @return the layout of the text
    */
    TextSequence layoutText(CharacterFormat style, StringBuilder text, TextLayoutSettings pdss);

    /**
    * Sets an option.
    * @param key the name of the option
    * @param value the value
    */
    void setOption(final String key, final double value);

    /**
    * Begins the layout with the given text style.
    * @param style the text style
    */
    void begin(final CharacterFormat style);

    /**
    * Ends the layout with the given text style.
    * @param style the text style
    */
    void end(final CharacterFormat style);

    /**
    * Finishes the layout.
    */
    void finish();
}
