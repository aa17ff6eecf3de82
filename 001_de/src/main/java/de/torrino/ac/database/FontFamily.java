/*
 * Font families; each code equals the value familyOf matches against flags & 0xf0.
 */
package de.torrino.ac.database;

/**
 * Font Family
 */
public enum FontFamily
{
    DontCare( 0 ), Roman( 0x10 ), Swiss( 0x20 ),
    Modern( 0x30 ), Script( 0x40 ), Decorative( 0x50 );
    public final int code;

    FontFamily( int code )
    {
        this.code = code;
    }
}
