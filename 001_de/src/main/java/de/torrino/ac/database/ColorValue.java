package de.torrino.ac.database;

/**
 * The common interface of different types of colours.
 */
/* package */ interface ColorValue
{
    ColorType getColorType();

    int getValue();

    short getShortValue();

    /**
     * The value combined with the type code, as ColorByIndex does with its index.
     */
    int getEncodedValue();

    String getLabel();

    int remap( IndexMapper mapper, int oldMax, int newMax );
}
