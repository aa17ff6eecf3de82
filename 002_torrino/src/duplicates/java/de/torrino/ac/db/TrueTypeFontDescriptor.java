/*
 * Holds a TrueType font description as an immutable value and converts it to and from one packed
 * 32-bit flag word kept in a text style's "ACAD" extended data. Reading goes through fromStyle,
 * the private flag constructor and the three static decoders. Writing goes through getFlags and
 * setToStyle, which store the name as group 1000 and the flags as group 1071. Each modifier
 * returns this when the requested value is already set and otherwise returns a new copy with one
 * field changed.
 */
package de.torrino.ac.db;

import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.eed.SimpleExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Objects;

public final class TrueTypeFontDescriptor
{
    /**
     * Style bits sit in the top byte: italic, bold and monospace use bits 24, 25 and 26, clear of
     * the pitch, family and charset fields below them.
     */
    public static final int FLAG_ITALIC = 0x01000000;
    public static final int FLAG_BOLD = 0x02000000;
    public static final int FLAG_MONOSPACE = 0x04000000;

    /**
     * Pitch occupies bits 0 and 1; the value 3 has no PitchType of its own and decodes to Default.
     */
    public static final int MASK_PITCH = 0x00000003;

    /**
     * Family occupies bits 4 to 7 and is compared unshifted, so the FontFamilyType values are
     * multiples of 16.
     */
    public static final int MASK_FONT_FAMILY = 0x000000F0;
    public static final int SHIFT_FONT_FAMILY = 4;

    /**
     * Charset occupies bits 8 to 15, so only the low 8 bits of a charset survive a round trip
     * through getFlags.
     */
    public static final int MASK_CHARSET = 0x0000FF00;
    public static final int SHIFT_CHARSET = 8;


    // region Fields
    @NotNull
    private final String fontName;
    private final boolean italic;
    private final boolean bold;
    private final boolean monospace;
    @NotNull
    private final PitchType pitchType;
    @NotNull
    private final FontFamilyType fontFamilyType;
    /**
     * Decoded from flags this is always 0 to 255, but the public constructor and charset() accept
     * any int.
     */
    private final int charset;
    // endregion

    // region Constructors
    private TrueTypeFontDescriptor(@NotNull String fontName, int rawFlags)
    {
        // Decodes each field from the packed word. For example, 0x02002231 gives bold set and
        // italic and monospace clear; pitch 1 is Fixed, family 0x30 = 48 is Modern, and charset
        // 0x22 = 34.
        this(fontName,
                (rawFlags & FLAG_BOLD) != 0,
                (rawFlags & FLAG_ITALIC) != 0,
                (rawFlags & FLAG_MONOSPACE) == FLAG_MONOSPACE,
                getPitchType(rawFlags), getFontFamilyType(rawFlags), getCharSet(rawFlags));
    }
    // endregion

    public TrueTypeFontDescriptor(@NotNull String fontName, boolean bold, boolean italic, boolean monospace, @NotNull PitchType pitchType, @NotNull FontFamilyType fontFamilyType, int charset)
    {
        this.fontName = fontName;
        this.bold = bold;
        this.italic = italic;
        this.monospace = monospace;
        this.pitchType = pitchType;
        this.fontFamilyType = fontFamilyType;
        this.charset = charset;
    }

    private static @NotNull PitchType getPitchType(int rawFlags)
    {
        // Only the values 1 and 2 have their own constant; 0 and 3 both give Default.
        switch (rawFlags & MASK_PITCH)
        {
            case 1:
                return PitchType.Fixed;
            case 2:
                return PitchType.Variable;
            default:
                return PitchType.Default;
        }
    }

    private static @NotNull FontFamilyType getFontFamilyType(int rawFlags)
    {
        // Field values from 96 to 240 have no constant and fall back to DontCare, like 0 does.
        switch (rawFlags & MASK_FONT_FAMILY)
        {
            case 16:
                return FontFamilyType.Roman;
            case 32:
                return FontFamilyType.Swiss;
            case 48:
                return FontFamilyType.Modern;
            case 64:
                return FontFamilyType.Script;
            case 80:
                return FontFamilyType.Decorative;
            default:
                return FontFamilyType.DontCare;
        }
    }

    private static int getCharSet(int rawFlags)
    {
        // The mask is applied before the shift, so higher bits such as the style flags never leak
        // into the charset.
        return (rawFlags & MASK_CHARSET) >> SHIFT_CHARSET;
    }


    @NotNull
    public String getFontName()
    {
        return fontName;
    }

    public int getFlags()
    {
        // Reverses the decoding: bold, Fixed, Modern and charset 34 give 0x02000000 | 1 | 48 |
        // 0x2200 = 0x02002231. Pitch and family are ORed in unshifted because their enum values
        // already sit at the right bit positions.
        int rawFlags = 0;
        if (bold) rawFlags |= FLAG_BOLD;
        if (italic) rawFlags |= FLAG_ITALIC;
        if (monospace) rawFlags |= FLAG_MONOSPACE;
        rawFlags |= pitchType.value;
        rawFlags |= fontFamilyType.value;
        // A charset above 255 is cut to its low byte here, so 300 becomes 44.
        rawFlags |= ((charset << SHIFT_CHARSET) & MASK_CHARSET);
        return rawFlags;
    }

    public boolean isBold()
    {
        return bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public boolean isMonospace()
    {
        return monospace;
    }

    public @NotNull PitchType getPitchType()
    {
        return pitchType;
    }

    public @NotNull FontFamilyType getFontFamilyType()
    {
        return fontFamilyType;
    }

    public int getCharSet()
    {
        return charset;
    }

    /**
     * Only the empty name counts as invalid, and getExtendedFontName relies on this check.
     */
    public boolean hasValidFontName()
    {
        return !fontName.isEmpty();
    }

    public void setToStyle(@NotNull AcTextStyle style)
    {
        // Writes exactly two groups, the name with code 1000 first and the flags with code 1071
        // second, which is the order and count fromStyle needs to read them back.
        style.setRootExtendedDataEntry(new RootExtendedDataEntry("ACAD",
                new SimpleExtendedDataEntry(new DxfStringGroup((short) 1000, fontName)),
                new SimpleExtendedDataEntry(new DxfInt32Group((short) 1071, getFlags()))));
    }

    @NotNull
    public TrueTypeFontDescriptor fontName(@NotNull String fontName)
    {
        // Unlike the other modifiers, this one always builds a new instance, even when the name is
        // unchanged.
        return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
    }

    private @NotNull TrueTypeFontDescriptor flags(int rawFlags)
    {
        return new TrueTypeFontDescriptor(fontName, rawFlags);
    }

    public @NotNull TrueTypeFontDescriptor pitch(PitchType pitchType)
    {
        // Enum constants are compared by identity, which is enough to decide equality here.
        if (pitchType == this.pitchType) return this;

        return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor bold()
    {
        if (isBold()) return this;

        return new TrueTypeFontDescriptor(fontName, true, italic, monospace, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor notBold()
    {
        if (!isBold()) return this;

        return new TrueTypeFontDescriptor(fontName, false, italic, monospace, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor italic()
    {
        if (isItalic()) return this;

        return new TrueTypeFontDescriptor(fontName, bold, true, monospace, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor notItalic()
    {
        if (!isItalic()) return this;

        return new TrueTypeFontDescriptor(fontName, bold, false, monospace, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor monospace()
    {
        if (isMonospace()) return this;

        return new TrueTypeFontDescriptor(fontName, bold, italic, true, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor notMonospace()
    {
        if (!isMonospace()) return this;

        return new TrueTypeFontDescriptor(fontName, bold, italic, false, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor fontFamily(@NotNull FontFamilyType fontFamilyType )
    {
        if (fontFamilyType == this.fontFamilyType) return this;

        return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
    }

    public @NotNull TrueTypeFontDescriptor charset(int charset)
    {
        if (charset == this.charset) return this;

        return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
    }

    /**
     * Compares all seven fields, and hashCode uses the same set, so equal descriptors always hash
     * alike.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrueTypeFontDescriptor that = (TrueTypeFontDescriptor) o;
        if (bold != that.bold) return false;
        if (charset != that.charset) return false;
        if (italic != that.italic) return false;
        if (monospace != that.monospace) return false;
        if (fontFamilyType != that.fontFamilyType) return false;
        if (!fontName.equals(that.fontName)) return false;
        if (pitchType != that.pitchType) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(fontName, italic, bold, monospace, pitchType, fontFamilyType, charset);
    }

    /** Extended Truetype font name in the form "[name]|b[bold]|i[ital]|c[charset]" */
    public @NotNull String getExtendedFontName()
    {
        if (!hasValidFontName()) return "";
        // Pitch, family and monospace are not part of this form. For example, Arial, bold, not
        // italic, charset 0 gives Arial|b1|i0|c0.
        return String.format("%s|b%d|i%d|c%d", getFontName(), isBold() ? 1 : 0, isItalic() ? 1 : 0, getCharSet());
    }

    public static @Nullable TrueTypeFontDescriptor fromStyle(@NotNull AcTextStyle style)
    {
        // Returns null unless the ACAD data holds exactly two groups coded 1000 then 1071; any
        // other layout, including extra groups, counts as no TrueType font.
        RootExtendedDataEntry extendedData = style.getExtendedData("ACAD");
        if (extendedData != null)
        {
            DxfGroup[] groups = extendedData.getGroups(false);
            if (groups.length == 2)
            {
                if (groups[0].getCode() == 1000 && groups[1].getCode() == 1071)
                {
                    return new TrueTypeFontDescriptor(groups[0].getContentAsString(), groups[1].int32Value());
                }
            }
        }
        return null;
    }

    /**
     * Each value is the raw content of the pitch bits and is ORed into the flags unchanged.
     */
    public enum PitchType
    {
        Default     (0),
        Fixed       (1),
        Variable    (2),
        ;

        public final int value;

        PitchType(int value)
        {
            this.value = value;
        }
    }

    /**
     * Each value is the family bits already shifted by four, so getFlags can OR it in directly.
     */
    public enum FontFamilyType
    {
        DontCare        (0),
        Roman           (16),
        Swiss           (32),
        Modern          (48),
        Script          (64),
        Decorative      (80),
        ;

        public final int value;

        FontFamilyType(int value)
        {
            this.value = value;
        }
    }
}
