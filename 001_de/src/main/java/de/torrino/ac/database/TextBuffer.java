package de.torrino.ac.database;

/**
 * An API for constructing a text buffer inside a group value.
 */
interface TextBuffer
{
    /**
     * Get the text buffer usage count.
     *
     * @return the current buffer requirement.
     */
    int length();

    /**
     * Append an integer constant to the text buffer.
     *
     * @param i the integer.
     */
    void appendInt(int i);

    /**
     * Append a string constant to the text buffer.
     *
     * @param s the string.
     */
    void appendString(String s);

    /**
     * Append a character constant to the text buffer.
     *
     * @param c the character.
     */
    void appendChar(char c);
}
