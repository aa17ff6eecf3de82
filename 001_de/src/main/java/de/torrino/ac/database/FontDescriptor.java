package de.torrino.ac.database;

/**
 * miscellaneous font information descriptor
 */
public final class FontDescriptor
{
    /**
     * The name of the font
     */
    private final String fontName;

    /**
     * Italic flag
     */
    private final boolean italic;

    /**
     * Bold flag
     */
    private final boolean bold;

    /**
     * Symbol flag
     */
    private final boolean symbol;

    /**
     * Pitch
     */
    private final FontPitch pitch;

    /**
     * Font Family, see {@link FontFamily}
     */
    private final FontFamily family;

    /**
     * the character set
     */
    private final int charset;

    /**
     * Constructor. Initialize this object from a 32-bit integer value. Extract the font signature.
     *
     * @param fontName the font name
     * @param flags    the binary form of font signature flags
     */
    private FontDescriptor(final String fontName, final int flags)
    {
        // Arguments map by position to (bold, italic, ...), so bit 25 sets bold and bit 24 sets
        // italic. Pitch comes from bits 0-1, family from bits 4-7 and charset from bits 8-15.
        this(
            fontName,
            (flags & 33554432) != 0,
            (flags & 16777216) != 0,
            (flags & 50331648) != 0,
            pitchOf( flags ),
            familyOf( flags ),
            charsetOf( flags )
        );
    }

    /**
     * Construct a font descriptor
     *
     * @param fontName font name
     * @param bold     bold flag
     * @param italic   italic flag
     * @param symbol   symbol flag
     * @param pitch    pitch
     * @param family   family
     * @param charset  the character set
     */
    public FontDescriptor( String fontName, boolean bold, boolean italic, boolean symbol, FontPitch pitch, FontFamily family, int charset )
    {
        this.fontName = fontName;
        this.bold = bold;
        this.italic = italic;
        this.symbol = symbol;
        this.pitch = pitch;
        this.family = family;
        this.charset = charset;
    }

    private static FontPitch pitchOf( int flags )
    {
        // Only the two lowest bits count, and value 3 gives Default, e.g. flags 0x22 gives
        // Variable.
        switch ( flags & 3 ) {
            case 1:
                return FontPitch.Fixed;
            case 2:
                return FontPitch.Variable;
        }
        return FontPitch.Default;
    }

    private static FontFamily familyOf( int flags )
    {
        // Values 0x60 to 0xF0 in this nibble fall back to DontCare, e.g. flags 0x22 gives Swiss.
        switch ( flags & 0xf0 ) {
            case 0x10:
                return FontFamily.Roman;
            case 0x20:
                return FontFamily.Swiss;
            case 0x30:
                return FontFamily.Modern;
            case 0x40:
                return FontFamily.Script;
            case 0x50:
                return FontFamily.Decorative;
        }
        return FontFamily.DontCare;
    }

    private static int charsetOf( int flags )
    {
        // The mask drops any sign bits from the shift, so the result is always 0-255, e.g.
        // 0x0000A100 gives 161.
        return 0xff & ( flags >> 8 );
    }

    /**
     * Get the font name.
     *
     * @return the font name. Not {@code null}.
     */
    public String getName()
    {
        return fontName;
    }

    /**
     * Flag, if this is a boldface font.
     *
     * @return {@code true} iff the font is boldface.
     */
    public boolean isBold()
    {
        return bold;
    }

    /**
     * Flag, if this is a skewed font variant.
     *
     * @return {@code true} iff the font is skewed in italic manner.
     */
    public boolean isItalic()
    {
        return italic;
    }

    /**
     * Get the font's character set.
     *
     * @return the character set code
     */
    public int getCharset()
    {
        return charset;
    }

    /**
     * Returns if this descriptor contains a font name.
     *
     * @return {@code true} iff {@link #getName()} returns a non-empty string.
     */
    @SuppressWarnings( "BooleanMethodIsAlwaysInverted" )
    public boolean hasName()
    {
        // fontName must not be null; this method, equals and hashCode would throw otherwise.
        return !fontName.isEmpty();
    }

    /**
     * {@inheritDoc}
     *
     * @param o The expected font descriptor object
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) { return true; }
        if ( o == null || getClass() != o.getClass() ) { return false; }
        final FontDescriptor that = (FontDescriptor) o;
        if ( bold != that.bold ) { return false; }
        if ( charset != that.charset ) { return false; }
        if ( italic != that.italic ) { return false; }
        if ( symbol != that.symbol ) { return false; }
        if ( family != that.family ) { return false; }
        // Names are compared case-sensitively.
        if ( !fontName.equals( that.fontName ) ) { return false; }
        if ( pitch != that.pitch ) { return false; }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        int result = fontName.hashCode();
        result = 31 * result + ( italic ? 1 : 0 );
        result = 31 * result + ( bold ? 1 : 0 );
        result = 31 * result + ( symbol ? 1 : 0 );
        result = 31 * result + pitch.hashCode();
        result = 31 * result + family.hashCode();
        result = 31 * result + charset;
        return result;
    }

    /**
     * Convert this descriptor to a key string.
     *
     * @return a simple string, empty if there is no font name
     */
    public String toKey()
    {
        if ( !hasName() ) {
            return "";
        } else {
            // The key leaves out symbol, pitch and family, so descriptors that equals tells apart
            // can share a key, e.g. "Name|b1|i0|c0".
            return String.format( "%s|b%d|i%d|c%d", getName(), isBold() ? 1 : 0, isItalic() ? 1 : 0, getCharset() );
        }
    }

    /**
     * Extract the font descriptor from the record's extended data.
     *
     * @param textStyle the text style from which the font descriptor is extracted
     * @return the font descriptor, or {@code null} if the extended data does not contain one
     */
    public static FontDescriptor fromXData( TextStyle textStyle )
    {
        // Only the "ACAD" entry is read, and it must hold exactly a 1000 string and then a 1071
        // integer; any other layout gives null.
        final unnamed.NamedGroup xdata = textStyle.getExtendedData().findByAppId( "ACAD" );
        if ( xdata != null ) {
            final unnamed.GroupValue[] vals = xdata.toHandles( false );
            if ( vals.length == 2 && vals[0].getGroupCode() == 1000 && vals[1].getGroupCode() == 1071 ) {
                return new FontDescriptor( vals[0].valueString(), vals[1].asInt() );
            }
        }
        return null;
    }
}
