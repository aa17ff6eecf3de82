package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Comparator;

/**
 * The reference to an AutoCAD object.
 * <p>
 * The handle can have the value zero (0) while not yet set.
 */
public final class AcHandle implements Comparable<AcHandle>
{
    /**
     * A comparison method which sorts all negative values before all values greater than or equal to zero.
     * Amongst each of these two categories the values are sorted in their natural order.
     */
    public static final Comparator<Long> UNSIGNED_LONG_COMPARATOR = AcHandle::compare;

    /** Pre-defined handle #1 of the block record table. */
    public static final long FIX_VALUE_TABLE_BLOCK_RECORD = 0x1L;
    /** Pre-defined handle #2 of the layer table. */
    public static final long FIX_VALUE_TABLE_LAYER = 0x2L;
    /** Pre-defined handle #3 of the text style table. */
    public static final long FIX_VALUE_TABLE_STYLE = 0x3L;
    /** Pre-defined handle #5 of the line type table. */
    public static final long FIX_VALUE_TABLE_LTYPE = 0x5L;
    /** Pre-defined handle #6 of the view table. */
    public static final long FIX_VALUE_TABLE_VIEW = 0x6L;
    /** Pre-defined handle #7 of the user coordinate system table. */
    public static final long FIX_VALUE_TABLE_UCS = 0x7L;
    /** Pre-defined handle #8 of the viewport table. */
    public static final long FIX_VALUE_TABLE_VPORT = 0x8L;
    /** Pre-defined handle #9 of the (registered) application ID table. */
    public static final long FIX_VALUE_TABLE_APPID = 0x9L;
    /** Pre-defined handle #A of the dimension style table. */
    public static final long FIX_VALUE_TABLE_DIMSTYLE = 0xAL;
    /** Pre-defined handle #B of the viewport table. */
    public static final long FIX_VALUE_TABLE_VIEWPORT = 0xBL;
    /** Pre-defined handle #C of the root dictionary. */
    public static final long FIX_VALUE_DICTIONARY_ROOT = 0xCL;
    /** Pre-defined handle #D of the group dictionary. */
    public static final long FIX_VALUE_DICT_ACAD_GROUP = 0xDL;
    /** Pre-defined handle #E of the plot style names dictionary. */
    public static final long VALUE_DICT_ACAD_PLOTSTYLENAME = 0xEL;
    /** Pre-defined handle #F of the standard plot style name. */
    public static final long VALUE_PLOTSTYLE_STANDARD = 0xFL;
    /** Pre-defined handle #10 of layer "0". */
    public static final long VALUE_LAYER_0 = 0x10L;
    /** Pre-defined handle #11 of the standard text style. */
    public static final long VALUE_STYLE_STANDARD = 0x11L;
    /** Pre-defined handle #12 of the ACAD registered application. */
    public static final long VALUE_APPID_ACAD = 0x12L;
    /** Pre-defined handle #14 of the ByBlock line type. */
    public static final long VALUE_LTYPE_BYBLOCK = 0x14L;
    /** Pre-defined handle #15 of the ByLayer line type. */
    public static final long VALUE_LTYPE_BYLAYER = 0x15L;
    /** Pre-defined handle #16 of the Continuous line type. */
    public static final long VALUE_LTYPE_CONTINUOUS = 0x16L;
    /** Pre-defined handle #17 of the multi-line styles dictionary. */
    public static final long VALUE_DICT_ACAD_MLINESTYLE = 0x17L;
    /** Pre-defined handle #18 of the standard multi-line style. */
    public static final long VALUE_MLINESTYLE_STANDARD = 0x18L;

    /** Pre-defined handle #19 of the plot settings dictionary. */
    public static final long VALUE_DICT_ACAD_PLOTSETTINGS = 0x19L;
    /** Pre-defined handle #1A of the layout dictionary. */
    public static final long VALUE_DICT_ACAD_LAYOUT = 0x1AL;
    /** Pre-defined handle #1F of the block record for the model space. */
    public static final long VALUE_BLOCK_RECORD_MODEL_SPACE = 0x1FL;
    /** Pre-defined handle #20 of the block for the model space. */
    public static final long VALUE_BLOCK_MODEL_SPACE = 0x20L;
    /** Pre-defined handle #21 of the block end for the model space. */
    public static final long VALUE_ENDBLK_MODEL_SPACE = 0x21L;

    /** Pre-defined handle #22 of the model layout. */
    public static final long VALUE_LAYOUT_MODEL = 0x22L;
    /** Pre-defined handle #6A of the materials dictionary. */
    public static final long VALUE_DICT_MATERIAL = 0x6AL;
    /** Pre-defined handle #6B of the color dictionary. */
    public static final long VALUE_DICT_ACAD_COLOR = 0x6BL;
    /** Pre-defined handle #7E of the table style dictionary. */
    public static final long VALUE_DICT_TABLE_STYLE = 0x7EL;
    /** Pre-defined handle #7F of the standard table style. */
    public static final long VALUE_TABLE_STYLE_STANDARD = 0x7FL;

    /** Pre-defined handle #9E of the ACAD_PSEXT registered application. */
    public static final long VALUE_APPID_ACAD_PSEXT = 0x9EL;

    /** Pre-defined handle #D2 of the block record for the paper space. */
    public static final long VALUE_BLOCK_RECORD_PAPER_SPACE = 0xD2L;
    /** Pre-defined handle #D3 of the layout 1. */
    public static final long VALUE_LAYOUT_1 = 0xD3L;
    /** Pre-defined handle #D4 of the block for the paper space. */
    public static final long VALUE_BLOCK_PAPER_SPACE = 0xD4L;
    /** Pre-defined handle #D5 of the block end for the paper space. */
    public static final long VALUE_ENDBLK_PAPER_SPACE = 0xD5L;
    /** Pre-defined handle #D6 of the 2nd block record for the paper space. */
    public static final long VALUE_BLOCK_RECORD_PAPER_SPACE_0 = 0xD6L;
    /** Pre-defined handle #D7 of the layout 2. */
    public static final long VALUE_LAYOUT_2 = 0xD7L;

    /** Pre-defined handle #EA of the active viewport. */
    public static final long VALUE_VPORT_ACTIVE = 0xEAL;

    /** Pre-defined handle #EC of the Material by Layer. */
    public static final long VALUE_MATERIAL_BYLAYER = 0xECL;
    /** Pre-defined handle #ED of the Material by Block. */
    public static final long VALUE_MATERIAL_BYBLOCK = 0xEDL;
    /** Pre-defined handle #EE of the global Material. */
    public static final long VALUE_MATERIAL_GLOBAL = 0xEEL;

    /** Pre-defined handle #10D of the scale A0. */
    public static final long VALUE_SCALE_A0 = 0x10DL;
    /** Pre-defined handle #10C of the scale dictionary. */
    public static final long VALUE_DICT_SCALELIST = 0x10CL;

    /** Pre-defined handle #12D of the MLeaderStyle dictionary. */
    public static final long VALUE_DICT_ACAD_MLEADERSTYLE = 0x12DL;
    /** Pre-defined handle #12E of the standard MLeaderStyle. */
    public static final long VALUE_MLEADERSTYLE_STANDARD = 0x12EL;

    /** Pre-defined handle #162 of the extension dictionary of the standard table style. */
    public static final long VALUE_XDICT_TABLE_STYLE_STANDARD = 0x162L;
    /** Pre-defined handle #165 of the ACAD_MLEADERVER registered application. */
    public static final long VALUE_APPID_ACAD_MLEADERVER = 0x165L;

    /** Pre-defined handle #173 of the extension dictionary of the global material. */
    public static final long VALUE_XDICT_MATERIAL_GLOBAL = 0x173L;
    /** Pre-defined handle #174 of the Diffuse Tile material global. */
    public static final long VALUE_XREC_DIFFUSE_TILE_MATERIAL_GLOBAL = 0x174L;
    /** Pre-defined handle #175 of the Bump Tile material global. */
    public static final long VALUE_XREC_BUMP_TILE_MATERIAL_GLOBAL = 0x175L;
    /** Pre-defined handle #176 of the Opacity Tile material global. */
    public static final long VALUE_XREC_OPACITY_TILE_MATERIAL_GLOBAL = 0x176L;
    /** Pre-defined handle #177 of the Reflection Tile material global. */
    public static final long VALUE_XREC_REFLECTION_TILE_MATERIAL_GLOBAL = 0x177L;

    /** Pre-defined handle #1B0 of the Standard dimension style. */
    public static final long VALUE_DIMSTYLE_STANDARD = 0x1B0L;

    /** Pre-defined handle #1BE of the scale A1. */
    public static final long VALUE_SCALE_A1 = 0x1BEL;
    /** Pre-defined handle #1BF of the scale A2. */
    public static final long VALUE_SCALE_A2 = 0x1BFL;
    /** Pre-defined handle #1C0 of the scale A3. */
    public static final long VALUE_SCALE_A3 = 0x1C0L;
    /** Pre-defined handle #1C1 of the scale A4. */
    public static final long VALUE_SCALE_A4 = 0x1C1L;
    /** Pre-defined handle #1C2 of the scale A5. */
    public static final long VALUE_SCALE_A5 = 0x1C2L;
    /** Pre-defined handle #1C3 of the scale A6. */
    public static final long VALUE_SCALE_A6 = 0x1C3L;
    /** Pre-defined handle #1C4 of the scale A7. */
    public static final long VALUE_SCALE_A7 = 0x1C4L;
    /** Pre-defined handle #1C5 of the scale A8. */
    public static final long VALUE_SCALE_A8 = 0x1C5L;
    /** Pre-defined handle #1C6 of the scale A9. */
    public static final long VALUE_SCALE_A9 = 0x1C6L;
    /** Pre-defined handle #1C7 of the scale B0. */
    public static final long VALUE_SCALE_B0 = 0x1C7L;
    /** Pre-defined handle #1C8 of the scale B1. */
    public static final long VALUE_SCALE_B1 = 0x1C8L;
    /** Pre-defined handle #1C9 of the scale B2. */
    public static final long VALUE_SCALE_B2 = 0x1C9L;
    /** Pre-defined handle #1CA of the scale B3. */
    public static final long VALUE_SCALE_B3 = 0x1CAL;
    /** Pre-defined handle #1CB of the scale B4. */
    public static final long VALUE_SCALE_B4 = 0x1CBL;
    /** Pre-defined handle #1CC of the scale B5. */
    public static final long VALUE_SCALE_B5 = 0x1CCL;
    /** Pre-defined handle #1CD of the scale B6. */
    public static final long VALUE_SCALE_B6 = 0x1CDL;

    /** Pre-defined handle #1CE of the extension dictionary of the model space block record. */
    public static final long VALUE_XDICT_BLOCK_RECORD_MODELSPACE = 0x1CEL;

    /** Pre-defined handle #1F7 of the extension dictionary of the by Layer material. */
    public static final long VALUE_XDICT_MATERIAL_BYLAYER = 0x1F7L;
    /** Pre-defined handle #1F8 of the by Layer FbxAsset material. */
    public static final long VALUE_XREC_FBXASSET_MATERIAL_BYLAYER = 0x1F8L;
    /** Pre-defined handle #1F9 of the extension dictionary of the by Block material. */
    public static final long VALUE_XDICT_MATERIAL_BYBLOCK = 0x1F9L;
    /** Pre-defined handle #1FA of the by Block FbxAsset material. */
    public static final long VALUE_XREC_FBXASSET_MATERIAL_BYBLOCK = 0x1FAL;
    /** Pre-defined handle #1FB of the global FbxAsset material. */
    public static final long VALUE_XREC_FBXASSET_MATERIAL_GLOBAL = 0x1FBL;

    /** Pre-defined handle #1FF of the extension dictionary of the layer table. */
    public static final long VALUE_XDICT_TABLE_LAYERS = 0x1FFL;

    /** Pre-defined handle #200 of the layer states dictionary. */
    public static final long VALUE_DICT_LAYER_STATES = 0x200L;

    /** Pre-defined handle #35D of the recompose data. */
    public static final long VALUE_XRECORD_RECOMPOSE_DATA = 0x35DL;

    /** Pre-defined handle #35C of the Standard table style cell style map. */
    public static final long VALUE_RT_CELLSTYLE_MAP_TABLE_STYLE_STANDARD = 0x35CL;
    /** Pre-defined handle #368 of the Standard table style cell style property overrides. */
    public static final long VALUE_RT_XRECORD_TABLE_STYLE_STANDARD = 0x368L;

    /**
     * The first available handle number. This one and all following are not issued, yet.
     */
    public static final long FIRST_UNUSED_HANDLE = 0x400L;

    /**
     * Upper-case digits, so toString always emits upper-case hex; parseUnsignedLong accepts both
     * cases.
     */
    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


    /**
     * Compares two longs, sorting negative values before non-negative ones.
     */
    public static int compare(final long x, final long y)
    {
        // This treats values as unsigned. Negative longs stand for the upper half of the 64-bit
        // handle range, so they sort after every non-negative value. Within the same sign,
        // Long.compare gives the right unsigned order.
        if (x == y)
        {
            return 0;
        }

        // For example, compare(-1, 5) returns 1, and compare(0x10, 0x2) returns 1.
        if (x < 0)
        {
            // x is negative ...
            if (y < 0)
            {
                // than y is, too - compare normal ..
                return Long.compare(x, y);
            }
            // x is negative, while y is not, so x comes first ...
            return -1;
        }
        // So x is not negative ...
        if (y > 0)
        {
            // ... both are positive, so compare normal
            return Long.compare(x, y);
        }
        // y is zero or negative, so x comes last
        return 1;
    }

    /** The object this handle refers to. */
    @NotNull
    private final AcHandledObject<?> object;
    /** The handle value. May be {@code 0} if not yet set. */
    private long value;

    /**
     * Value stays 0, meaning not yet set, until setValue assigns one.
     */
    AcHandle(@NotNull final AcHandledObject<?> object)
    {
        this.object = object;
    }

    AcHandle(@NotNull final AcHandledObject<?> object, final long value)
    {
        this(object);
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    void setValue(final long value)
    {
        setValue(value, false);
    }

    /**
     * Setting the value it already has does nothing, so no re-registration happens. The first
     * non-zero assignment registers the object; any later change reports the old value so the
     * drawing can re-key it. Setting back to 0 also goes through the update path.
     */
    void setValue(final long value, final boolean force)
    {
        if (value == this.value)
        {
            return;
        }
        if (this.value == 0)
        {
            this.value = value;
            // The value is assigned before registering, so the registry sees the new value.
            AcDbBridge.BRIDGE.registerHandle(getObject());
        }
        else
        {
            final long oldValue = this.value;
            this.value = value;
            // The old value is passed because the new one is already stored on this handle.
            AcDbBridge.BRIDGE.updateHandle(object.getDrawing(), oldValue, force);
        }
    }

    @NotNull
    public AcHandledObject<?> getObject()
    {
        return object;
    }

    @NotNull
    public Drawing getDrawing()
    {
        return object.getDrawing();
    }

    @Nullable
    public <T extends AcHandledObject<?>> T getObjectAs(@NotNull final Class<T> clazz)
    {
        return getObjectAs(clazz, LookupFlags.NONE);
    }

    @Nullable
    public <T extends AcHandledObject<?>> T getObjectAs(@NotNull final Class<T> clazz, @NotNull final EnumBitMask<LookupFlags> flags)
    {
        return object.as(clazz, flags);
    }

    @Nullable
    public static <T extends AcHandledObject<?>> T getReferenceAs(@Nullable final AcHandle handle, @NotNull final Class<T> clazz)
    {
        return getReferenceAs(handle, clazz, LookupFlags.NONE);
    }

    @Nullable
    public static <T extends AcHandledObject<?>> T getReferenceAs(@Nullable final AcHandle handle, @NotNull final Class<T> clazz, @NotNull final EnumBitMask<LookupFlags> flags)
    {
        return handle == null ? null : handle.getObjectAs(clazz, flags);
    }

    @Override
    public int compareTo(@NotNull final AcHandle o)
    {
        // Uses the unsigned order, so handles with the top bit set sort last.
        return UNSIGNED_LONG_COMPARATOR.compare(getValue(), o.getValue());
    }

    @Override
    public String toString()
    {
        return toString(value);
    }

    /**
     * Converts a handle to it's hexadecimal representation.
     * @param value the handle value.
     * @return the string from the value without leading zeroes.
     */
    public static String toString(final long value)
    {
        // Zero needs this special case, since the loop below would produce no digits for it.
        if (value == 0L)
        {
            return "0";
        }
        // A long has at most 16 hex digits; digits are filled from the right end.
        final char[] result = new char[16];
        int index = result.length;
        // The unsigned shift ensures that negative values end. For example, -1 gives
        // "FFFFFFFFFFFFFFFF" and 0x1F gives "1F".
        for (long x = value; x != 0; x = x >>> 4)
        {
            result[--index] = HEX_CHARS[(int) x & 0xf];
        }
        return new String(result, index, result.length - index);
    }

    /**
     * Parses a handle from it's hexa-decimal representation.
     * @param text the hexa-decimal representation.
     * @return the parsed handle value.
     *  If <tt>text</tt> is <tt>null</tt> or not a valid value, 0 is returned.
     */
    public static long parseHandle(@Nullable String text)
    {
        try
        {
            // Null and malformed text both map to 0, the same value as an unset handle. Only the
            // malformed case logs a warning.
            return text == null ? 0 : parseUnsignedLong(text);
        }
        catch (NumberFormatException e)
        {
            Debug.warn(e);
            return 0;
        }
    }

    /**
     * Parses a long in a hexa-decimal representation.
     * @param text the string to be interpreted.
     * @return the long value; positive and negative.
     * @throws NumberFormatException if the text is not a valid hexadecimal long.
     */
    public static long parseUnsignedLong(@NotNull String text)
    {
        long result = 0;
        int index = 0;
        // Surrounding whitespace is ignored; inner whitespace is rejected by the default branch.
        final StringCharacterIterator it = new StringCharacterIterator(text.trim());
        for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next())
        {
            // More than 16 digits would overflow 64 bits, so they are rejected. This applies even
            // to leading zeros, so 17 zeros fail.
            if (++index > 16)
            {
                throw new NumberFormatException(String.format("Not a handle value: \"%s\"", text));
            }
            // Shift first, then OR in the new low nibble. For example, "1F" becomes 0x1, then 0x10
            // | 0xF = 0x1F. Sixteen digits starting with 8 to F give a negative long.
            result <<= 4;
            switch (ch)
            {
                case '0':
                    break;
                case '1':
                    result |= 1;
                    break;
                case '2':
                    result |= 2;
                    break;
                case '3':
                    result |= 3;
                    break;
                case '4':
                    result |= 4;
                    break;
                case '5':
                    result |= 5;
                    break;
                case '6':
                    result |= 6;
                    break;
                case '7':
                    result |= 7;
                    break;
                case '8':
                    result |= 8;
                    break;
                case '9':
                    result |= 9;
                    break;
                case 'a':
                case 'A':
                    result |= 0xa;
                    break;
                case 'b':
                case 'B':
                    result |= 0xb;
                    break;
                case 'c':
                case 'C':
                    result |= 0xc;
                    break;
                case 'd':
                case 'D':
                    result |= 0xd;
                    break;
                case 'e':
                case 'E':
                    result |= 0xe;
                    break;
                case 'f':
                case 'F':
                    result |= 0xf;
                    break;
                default:
                    throw new NumberFormatException(String.format("Not a handle value: \"%s\"", text));
            }
        }
        return result;
    }

    public static AcHandledObject<?> getReference(@Nullable final AcHandle reference)
    {
        // Returns null for a null reference, otherwise the object, uncast.
        return reference != null ? reference.getObject() : null;
    }

    public enum Ownership
    {
        /**
         * A soft ownership reference; group code 350.
         */
        SoftOwnershipReference(2, 350),
        /**
         * A hard ownership reference; group code 360.
         */
        HardOwnershipReference(3, 360),
        /**
         * A soft pointer reference; group code 330.
         */
        SoftPointerReference(4, 330),
        /**
         * A hard pointer reference; group code 340.
         */
        HardPointerReference(5, 340);

        /**
         * Bit field: bit 1 is set for hard, bit 4 for pointer references.
         */
        public final short code;
        /**
         * The group code for DXFs.
         */
        public final short groupCode;

        /**
         * Stored as shorts; all codes used here fit easily.
         */
        Ownership(final int code, final int groupCode)
        {
            this.code = (short) code;
            this.groupCode = (short) groupCode;
        }

        /**
         * Checks if this type is a hard (owner) pointer or reference.
         * @return <code>true</code> if hard.
         */
        public boolean isHard()
        {
            // The low bit marks hard: codes 3 and 5 are hard, codes 2 and 4 are soft.
            return (code & 1) != 0;
        }

        /**
         * Checks if this type is a soft (owner) pointer or reference.
         * @return <code>true</code> if soft.
         */
        public boolean isSoft()
        {
            return (code & 1) == 0;
        }

        /**
         * Checks if this type is a pointer reference.
         * @return <code>true</code> if pointer.
         */
        public boolean isPointer()
        {
            // Bit value 4 marks pointer references: codes 4 and 5 are pointers, codes 2 and 3 are
            // ownership references.
            return (code & 4) != 0;
        }

        /**
         * Checks if this type is an owner reference.
         * @return <code>true</code> if owner.
         */
        public boolean isOwner()
        {
            return (code & 4) == 0;
        }

        @Nullable
        public static Ownership fromGroupCode(final int groupCode)
        {
            // Integer division maps each block of ten codes to one type. For example, 345 / 10 =
            // 34 gives a hard pointer. Codes outside 330 to 369 give null.
            switch (groupCode / 10)
            {
                case 33: // 330..339
                    return Ownership.SoftPointerReference;
                case 34: // 340..349
                    return Ownership.HardPointerReference;
                case 35: // 350..359
                    return Ownership.SoftOwnershipReference;
                case 36: // 360..369
                    return Ownership.HardOwnershipReference;
                default:
                    return null;
            }
        }
    }
}
