/*
 * Holds a TrueType font choice (face name, bold, italic, monospace, pitch, family and character
 * set) as an immutable value and converts it to and from one packed int. The private flags
 * constructor unpacks that int through getPitchType, getFontFamilyType and getCharSet, and
 * getFlags packs the fields back the same way. setToStyle stores the name and the packed flags on
 * an AcTextStyle as an "ACAD" extended data entry with groups 1000 and 1071, and fromStyle reads
 * exactly that pair back. The builder-style methods return this when nothing changes and otherwise
 * a new descriptor.
 */
package de.torrino.ac.db;

import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.eed.SimpleExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Represents a true type font description with extended attributes.
 * <br>
 *
 */
public final class TrueTypeFontDescriptor {
    /**
     * Flag for italic style.
     */
    public static final int FLAG_ITALIC      = 0x01_000_000;  //  bit 24.
    /**
     * Flag for bold style.
     */
    public static final int FLAG_BOLD        = 0x02_000_000;  //  bit 25.
    /**
     * Flag for monospace font (in case the font family type does not signal this anyway).
     */
    public static final int FLAG_MONOSPACE   = 0x04_000_000;  //  bit 26.

    /**
     * Pitch occupies the two lowest bits; of the four possible values, 3 has no PitchType and is
     * read as Default.
     */
    public static final int MASK_PITCH       = 3;
    /**
     * Family occupies bits 4 to 7 and is compared unshifted against the FontFamilyType values 0x00
     * to 0x50; the nibbles 0x60 to 0xF0 are read as DontCare.
     */
    public static final int MASK_FONT_FAMILY = 0b1111_0000;
    public static final int SHIFT_FONT_FAMILY = 4;
    /**
     * Charset occupies bits 8 to 15, so after shifting it lies in 0 to 255; for flags 0x03000122
     * it yields 1.
     */
    public static final int MASK_CHARSET     = 0b1111_1111_0000_0000;
    public static final int SHIFT_CHARSET    = 8;

    /**
     * The formal name of the font (Arial, Courier New, etc.)
     */
    @NotNull
    private final String             fontName;

    private final boolean            italic;
    private final boolean            bold;
    private final boolean            monospace;
    @NotNull
    private final PitchType         pitchType;
    @NotNull
    private final FontFamilyType    fontFamilyType;
    /**
     * Charset unpacked from flags is 0 to 255, but the public constructor and charset(int) store
     * any int; only the low 8 bits survive getFlags.
     */
    private final int                charset;

    /**
     * Fully parses the flags.
     * @param fontName the font name
     * @param flags the flags
     */
    private TrueTypeFontDescriptor(@NotNull final String fontName, final int  flags) {
        // Worked example: flags 0x03000122 give bold and italic true (bits 25 and 24), monospace
        // false, pitch 2 as Variable, family 0x20 as Swiss and charset 1. The argument order here
        // must match the public constructor, which takes bold before italic.
        this(
                fontName,
                (flags & FLAG_BOLD) != 0,      // & is correct, since we parse the flags!
                (flags & FLAG_ITALIC) != 0,    // & is correct, since we parse the flags!
                (flags & FLAG_MONOSPACE) == FLAG_MONOSPACE,
                getPitchType(flags),
                getFontFamilyType(flags),
                getCharSet(flags)
        );
    }

    /**
     * Stores the values as given, without range checks; a charset outside 0 to 255 is kept here
     * but truncated when packed.
     */
    public TrueTypeFontDescriptor(@NotNull final String      fontName, final boolean       bold, final boolean   italic, final boolean monospace,
                                  @NotNull       PitchType   pitchType,
                                  @NotNull       FontFamilyType fontFamilyType,
                                  final int                   charset) {
        this.fontName = fontName;
        this.bold = bold;
        this.italic = italic;
        this.monospace = monospace;
        this.pitchType = pitchType;
        this.fontFamilyType = fontFamilyType;
        this.charset = charset;
    }

    @NotNull
    private static PitchType getPitchType(final int flags) {
        // Default shares the branch with case 0, so the pitch value 3, which has no case, is read
        // as Default.
        switch (flags & MASK_PITCH) {
            default:
            case 0:
                return PitchType.Default;
            case 1:
                return PitchType.Fixed;
            case 2:
                return PitchType.Variable;
        }
    }

    @NotNull
    private static FontFamilyType getFontFamilyType(final int flags) {
        // Any family nibble without a case, 0x60 to 0xF0, falls to the default branch and is read
        // as DontCare.
        switch (flags & MASK_FONT_FAMILY) {
            default:
            case 0x00:
                return FontFamilyType.DontCare;
            case 0x10:
                return FontFamilyType.Roman;
            case 0x20:
                return FontFamilyType.Swiss;
            case 0x30:
                return FontFamilyType.Modern;
            case 0x40:
                return FontFamilyType.Script;
            case 0x50:
                return FontFamilyType.Decorative;
        }
    }

    private static int getCharSet(final int flags) {
        // Masking before the shift keeps the result in 0 to 255 even when flag bits 24 to 26 are
        // set.
        return (flags & MASK_CHARSET) >> SHIFT_CHARSET;
    }

    @NotNull
    public String  getFontName() {
        return fontName;
    }

    public int getFlags() {
        // Packs the fields into the layout the masks define, the inverse of the private
        // constructor for pitch 0 to 2, listed families and charset 0 to 255; bold, Swiss,
        // Variable, charset 1 gives 0x02000000 | 2 | 0x20 | 0x100 = 0x02000122.
        int flags = 0;
        if (bold) {
            flags |= FLAG_BOLD;
        }
        if (italic) {
            flags |= FLAG_ITALIC;
        }
        if (monospace) {
            flags |= FLAG_MONOSPACE;
        }
        // Enum values already sit at their bit positions, so only charset is shifted; the mask
        // drops its bits above 8, so charset 300 (0x12C) is written as 44 (0x2C).
        return flags | pitchType.value | fontFamilyType.value | ((charset << SHIFT_CHARSET) & MASK_CHARSET);
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isMonospace() {
        return monospace;
    }

    @NotNull
    public PitchType getPitchType() {
        return pitchType;
    }

    @NotNull
    public FontFamilyType getFontFamilyType() {
        return fontFamilyType;
    }

    public int getCharSet() {
        return charset;
    }

    //-------------------------------------------------------------------------------- as style

    public boolean hasValidFontName() {
        // The name is the only field checked; an empty name makes getExtendedFontName return "".
        return !fontName.isEmpty();
    }

    public void setToStyle(@NotNull final AcTextStyle   acTextStyle) {
        // fromStyle accepts exactly these two groups in this order, so adding or reordering groups
        // here makes stored descriptors unreadable by it.
        acTextStyle.setRootExtendedDataEntry(
                new RootExtendedDataEntry("ACAD",
                        new SimpleExtendedDataEntry(
                                new DxfStringGroup((short) 1000, fontName)
                        ),
                        new SimpleExtendedDataEntry(
                                new DxfInt32Group((short) 1071, getFlags())
                        )
                )
        );
    }

    //-------------------------------------------------------------------------------- Builder

    @NotNull
    public TrueTypeFontDescriptor  fontName(@NotNull String fontName) {
        // Always returns a new instance, even when the name is unchanged, unlike the other builder
        // methods.
        return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
    }

    /**
     * Set flags from single int value.
     * <br>
     * Ensure to use {@link de.torrino.ac.db.TrueTypeFontDescriptor.FontFamilyType}, {@link PitchType},
     * {@link #FLAG_BOLD} and {@link #FLAG_ITALIC} values only.
     * @param flags the flags
     * @return read-only descriptor with respective {@code flags}
     */
    @NotNull
    private TrueTypeFontDescriptor flags(final int flags) {
        // Every field except the name is replaced by what the int unpacks to through the private
        // constructor.
        return new TrueTypeFontDescriptor(fontName, flags);
    }

    @NotNull
    public TrueTypeFontDescriptor pitch(final PitchType pitchType) {
        // Identity comparison suffices because PitchType is an enum.
        if (pitchType == this.pitchType) {
            return this;
        } else {
            return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
        }
    }

    @NotNull
    public TrueTypeFontDescriptor bold() {
        // This method and its notBold, italic and monospace counterparts return this when the flag
        // already has the requested value, so callers cannot rely on getting a new object.
        if (isBold()) {
            return this;
        } else {
            return new TrueTypeFontDescriptor(fontName, true, italic, monospace, pitchType, fontFamilyType, charset);
        }
    }

    @NotNull
    public TrueTypeFontDescriptor notBold() {
        if (isBold()) {
            return new TrueTypeFontDescriptor(fontName, false, italic, monospace, pitchType, fontFamilyType, charset);
        } else {
            return this;
        }
    }

    @NotNull
    public TrueTypeFontDescriptor italic() {
        if (isItalic()) {
            return this;
        } else {
            return new TrueTypeFontDescriptor(fontName, bold, true, monospace, pitchType, fontFamilyType, charset);
        }
    }

    @NotNull
    public TrueTypeFontDescriptor notItalic() {
        if (isItalic()) {
            return new TrueTypeFontDescriptor(fontName, bold, false, monospace, pitchType, fontFamilyType, charset);
        } else {
            return this;
        }
    }

    @NotNull
    public TrueTypeFontDescriptor monospace() {
        if (isMonospace()) {
            return this;
        } else {
            return new TrueTypeFontDescriptor(fontName, bold, italic, true, pitchType, fontFamilyType, charset);
        }
    }

    @NotNull
    public TrueTypeFontDescriptor notMonospace() {
        if (isMonospace()) {
            return new TrueTypeFontDescriptor(fontName, bold, italic, false, pitchType, fontFamilyType, charset);
        } else {
            return this;
        }
    }

    @NotNull
    public TrueTypeFontDescriptor fontFamily(@NotNull final FontFamilyType fontFamilyType) {
        if (fontFamilyType == this.fontFamilyType) {
            return this;
        } else {
            return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
        }
    }

    @NotNull
    public TrueTypeFontDescriptor charset(final int charset) {
        // Compared as given, before any masking; charset 256 differs from 0 here although both
        // pack to the same flags.
        if (charset == this.charset) {
            return this;
        } else {
            return new TrueTypeFontDescriptor(fontName, bold, italic, monospace, pitchType, fontFamilyType, charset);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        final TrueTypeFontDescriptor that = (TrueTypeFontDescriptor) o;

        // Compares all seven fields, the same ones hashCode combines, so equal descriptors hash
        // alike.
        if (bold != that.bold) { return false; }
        if (charset != that.charset) { return false; }
        if (italic != that.italic) { return false; }
        if (monospace != that.monospace) { return false; }
        if (fontFamilyType != that.fontFamilyType) { return false; }
        if (!fontName.equals(that.fontName)) { return false; }
        if (pitchType != that.pitchType) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with the multiplier 31; booleans contribute 1 or 0, and the charset
        // is added raw.
        int result = fontName.hashCode();
        result = 31 * result + (italic ? 1 : 0);
        result = 31 * result + (bold ? 1 : 0);
        result = 31 * result + (monospace ? 1 : 0);
        result = 31 * result + pitchType.hashCode();
        result = 31 * result + fontFamilyType.hashCode();
        result = 31 * result + charset;
        return result;
    }

    @NotNull
    public String getExtendedFontName() {
        // check used to avoid intermediate String creation for short cut return
        if (!hasValidFontName()) {
            return "";
        } else {
            // Only name, bold, italic and charset appear, so descriptors differing in monospace,
            // pitch or family give the same string; Arial, bold, charset 0 yields
            // "Arial|b1|i0|c0".
            return String.format("%s|b%d|i%d|c%d", getFontName(), isBold() ? 1 : 0, isItalic() ? 1 : 0, getCharSet());
        }
    }

    /**
     * Get a descriptor for a given {@link AcTextStyle}.
     * @param acTextStyle the text style
     * @return the descriptor or {@code null} if no suitable EED values found
     */
    @Nullable
    public static TrueTypeFontDescriptor  fromStyle(@NotNull final AcTextStyle acTextStyle) {
        // Returns null when the style has no "ACAD" extended data or its groups are not exactly a
        // 1000 group followed by a 1071 group.
        final RootExtendedDataEntry xedEntry = acTextStyle.getExtendedData("ACAD");
        if (xedEntry != null) {
            final DxfGroup[] groups = xedEntry.getGroups(/* DO NOT STRIP */ false);
            if (groups.length == 2 &&
                    groups[0].getCode() == 1000 &&
                    groups[1].getCode() == 1071) {
                // The text of group 1000 becomes the name and the int of group 1071 is unpacked;
                // an empty text gives a descriptor whose hasValidFontName is false.
                return new TrueTypeFontDescriptor(groups[0].getContentAsString(), groups[1].int32Value());
            }
        }

        return null;
    }

    //-------------------------------------------------------------------------------- enums

    /**
     * Pitch type of a font.
     */
    public static enum PitchType {
        /**
         * Default pitch.
         */
        Default(0),
        /**
         * Fixed pitch (monospace).
         */
        Fixed(1),
        /**
         * Variable pitch (proportional).
         */
        Variable(2);

        /**
         * Equals the pitch bits directly, 0 to 2, so getFlags ORs it in without shifting.
         */
        public final int value;

        private PitchType(final int value) {
            this.value = value;
        }
    }

    /**
     * The family type of a font.
     */
    public static enum FontFamilyType {
        /**
         * Don't care or don't know.
         */
        DontCare(0x00),
        /**
         * Old style fonts, e.g. Times New Roman.
         */
        Roman(0x10),
        /**
         * 20th century style fonts, e.g. Arial (Helvetica).
         */
        Swiss(0x20),
        /**
         * Monospace font, e.g. Courier.
         */
        Modern(0x30),
        /**
         * Fonts with strokes, e.g. Script, Comic Sans MS.
         */
        Script(0x40),
        /**
         * Decorative font, e.g. Old English.
         */
        Decorative(0x50);

        /**
         * Already placed in bits 4 to 7 (0x00 to 0x50), so getFlags ORs it in unchanged and
         * getFontFamilyType compares against it unshifted.
         */
        public final int value;

        private FontFamilyType(final int value) {
            this.value = value;
        }
    }
}
