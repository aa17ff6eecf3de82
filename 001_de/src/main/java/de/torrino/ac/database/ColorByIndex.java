/*
 * Represents a colour given by a plain index. Its type is always IndexedColor and it has no label.
 * The short form casts the int, so values above 32767 wrap.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

final class ColorByIndex implements ColorValue
{
    private final int value;

    ColorByIndex( int value )
    {
        this.value = value;
    }

    public ColorType getColorType()
    {
        return ColorType.IndexedColor;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    @Override
    public short getShortValue()
    {
        return (short) value;
    }

    @Override
    public int getEncodedValue()
    {
        // The IndexedColor code fills the high bits and the index is ORed into the low bits, so
        // index 7 encodes as 0xC3000007.
        return ColorType.IndexedColor.code | value;
    }

    @Override
    public String getLabel()
    {
        return null;
    }

    @Override
    public int remap( IndexMapper indexMapper, int oldMax, int newMax )
    {
        // Only the mapper decides the result; oldMax and newMax are not used here.
        return indexMapper.map( value );
    }

    @Override
    public String toString()
    {
        return I18n.format( "colorByIndex", value );
    }
}
