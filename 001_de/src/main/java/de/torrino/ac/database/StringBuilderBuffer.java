/*
 * Implements TextBuffer on a StringBuilder created with the given initial capacity. appendInt sets
 * the builder's length to its argument rather than appending digits, which truncates the text or
 * pads it with '\0' characters.
 */
package de.torrino.ac.database;

class StringBuilderBuffer implements TextBuffer
{

    StringBuilderBuffer(final int length)
    {
        builder = new StringBuilder(length);
    }


    private final StringBuilder builder;


    @Override
    public int length()
    {
        return builder.length();
    }


    @Override
    public void appendInt(final int length)
    {
        builder.setLength(length);
    }


    @Override
    public void appendString(final String s)
    {
        builder.append(s);
    }


    @Override
    public void appendChar(final char c)
    {
        builder.append(c);
    }


    @Override
    public String toString()
    {
        return builder.toString();
    }
}
