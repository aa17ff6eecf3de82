/*
 * Font pitches; each code equals the value pitchOf matches against flags & 3.
 */
package de.torrino.ac.database;

/**
 * Pitch
 */
public enum FontPitch
{
    Default( 0 ), Fixed( 1 ), Variable( 2 );
    public final int code;

    FontPitch( int code )
    {
        this.code = code;
    }
}
