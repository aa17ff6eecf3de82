/*
 * Defines the text encodings that drawing data can use as a fixed set of shared instances, each
 * pairing a Unicode mapper with one or more encoding names, an optional description key and a
 * numeric code page identifier. A static initializer indexes the CODEPAGES array into two lookup
 * maps, one by lowercase name and one by identifier, which the static getCodePage overloads read.
 * An unknown name is resolved by asking Unicode for a mapper; if one is found, a new instance is
 * created and added to both maps for later lookups. Instances also act as settings values, storing
 * and comparing only their first name in Preferences.
 */
package de.torrino.ac.db;

import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.util.settings.EnumValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.Icon;

public class AcCodePage implements EnumValue<AcCodePage> {

    static {
        // Registers the resource bundle that holds the description tags such as "cpAnsi1252", so
        // getLongName can translate them through I18n.getString.
        I18n.addAppResourceBase("de.torrino.ac.db.AcDrawingResourceBundle");
    }

    /**
     * Default encoding, which means: it is not set and the default is to be chosen by other factors.
     */
    public static final AcCodePage CODEPAGE_UNSET = new AcCodePage(Unicode.UC_NOMAP, "<UNSET>", "cpUnset", 0);
    /**
     * When several names are given, the first is the primary name used by getDxfName, toString and
     * storeTo, and the rest serve only as lookup aliases.
     */
    public static final AcCodePage CODEPAGE_ANSI_1252 = new AcCodePage(Unicode.UC_ANSI_1252, new String[] {"ANSI_1252", "windows-1252"}, "cpAnsi1252", 1252);
    public static final AcCodePage CODEPAGE_ANSI_1250 = new AcCodePage(Unicode.UC_ANSI_1250, new String[]{"ANSI_1250", "windows-1250"}, "cpAnsi1250", 1250);
    public static final AcCodePage CODEPAGE_ANSI_1251 = new AcCodePage(Unicode.UC_ANSI_1251, new String[]{"ANSI_1251", "windows-1251"}, "cpAnsi1251", 1251);
    public static final AcCodePage CODEPAGE_ANSI_1253 = new AcCodePage(Unicode.UC_ANSI_1253, new String[]{"ANSI_1253", "windows-1253"}, "cpAnsi1253", 1253);
    public static final AcCodePage CODEPAGE_ANSI_1254 = new AcCodePage(Unicode.UC_ANSI_1254, new String[]{"ANSI_1254", "windows-1254"}, "cpAnsi1254", 1254);
    public static final AcCodePage CODEPAGE_ANSI_1255 = new AcCodePage(Unicode.UC_ANSI_1255, new String[]{"ANSI_1255", "windows-1255"}, "cpAnsi1255", 1255);
    public static final AcCodePage CODEPAGE_ANSI_1256 = new AcCodePage(Unicode.UC_ANSI_1256, new String[]{"ANSI_1256", "windows-1256"}, "cpAnsi1256", 1256);
    public static final AcCodePage CODEPAGE_ANSI_1257 = new AcCodePage(Unicode.UC_ANSI_1257, new String[]{"ANSI_1257", "windows-1257"}, "cpAnsi1257", 1257);
    public static final AcCodePage CODEPAGE_ANSI_1258 = new AcCodePage(Unicode.UC_ANSI_1258, new String[]{"ANSI_1258", "windows-1258"}, "cpAnsi1258", 1258);
    public static final AcCodePage CODEPAGE_ANSI_1361 = new AcCodePage(Unicode.UC_JOHAB, new String[]{"ANSI_1361", "Windows-1361", "Johab"}, "cpJohab", 1361);
    public static final AcCodePage CODEPAGE_ISO_1 = new AcCodePage(Unicode.UC_ISO_1, "ISO8859-1", "cpISO_1", 28591);
    public static final AcCodePage CODEPAGE_ISO_2 = new AcCodePage(Unicode.UC_ISO_2, "ISO8859-2", "cpISO_2", 28592);
    public static final AcCodePage CODEPAGE_ISO_3 = new AcCodePage(Unicode.UC_ISO_3, "ISO8859-3", "cpISO_3", 28593);
    public static final AcCodePage CODEPAGE_ISO_4 = new AcCodePage(Unicode.UC_ISO_4, "ISO8859-4", "cpISO_4", 28594);
    public static final AcCodePage CODEPAGE_ISO_5 = new AcCodePage(Unicode.UC_ISO_5, "ISO8859-5", "cpISO_5", 28595);
    public static final AcCodePage CODEPAGE_ISO_6 = new AcCodePage(Unicode.UC_ISO_6, "ISO8859-6", "cpISO_6", 28596);
    public static final AcCodePage CODEPAGE_ISO_7 = new AcCodePage(Unicode.UC_ISO_7, "ISO8859-7", "cpISO_7", 28597);
    public static final AcCodePage CODEPAGE_ISO_8 = new AcCodePage(Unicode.UC_ISO_8, "ISO8859-8", "cpISO_8", 28598);
    public static final AcCodePage CODEPAGE_ISO_9 = new AcCodePage(Unicode.UC_ISO_9, "ISO8859-9", "cpISO_9", 28599);
    public static final AcCodePage CODEPAGE_ISO_10 = new AcCodePage(Unicode.UC_ISO_10, "ISO8859-10", "cpISO_10", 28600);
    /**
     * The DOS pages get no description tag, so getLongName returns null for them.
     */
    public static final AcCodePage CODEPAGE_DOS437 = new AcCodePage(Unicode.UC_DOS437, new String[]{"CP437", "DOS437", "ANSI_437"}, 437);
    public static final AcCodePage CODEPAGE_DOS850 = new AcCodePage(Unicode.UC_DOS850, new String[]{"CP850", "DOS850", "ANSI_850"}, 850);
    public static final AcCodePage CODEPAGE_DOS852 = new AcCodePage(Unicode.UC_DOS852, new String[]{"CP852", "DOS852", "ANSI_852"}, 852);
    public static final AcCodePage CODEPAGE_DOS855 = new AcCodePage(Unicode.UC_DOS855, new String[]{"CP855", "DOS855", "ANSI_855"}, 855);
    public static final AcCodePage CODEPAGE_DOS857 = new AcCodePage(Unicode.UC_DOS857, new String[]{"CP857", "DOS857", "ANSI_857"}, 857);
    public static final AcCodePage CODEPAGE_DOS860 = new AcCodePage(Unicode.UC_DOS860, new String[]{"CP860", "DOS860", "ANSI_860"}, 860);
    public static final AcCodePage CODEPAGE_DOS861 = new AcCodePage(Unicode.UC_DOS861, new String[]{"CP861", "DOS861", "ANSI_861"}, 861);
    public static final AcCodePage CODEPAGE_DOS863 = new AcCodePage(Unicode.UC_DOS863, new String[]{"CP863", "DOS863", "ANSI_863"}, 863);
    public static final AcCodePage CODEPAGE_DOS864 = new AcCodePage(Unicode.UC_DOS864, new String[]{"CP864", "DOS864", "ANSI_864"}, 864);
    public static final AcCodePage CODEPAGE_DOS865 = new AcCodePage(Unicode.UC_DOS865, new String[]{"CP865", "DOS865", "ANSI_865"}, 865);
    public static final AcCodePage CODEPAGE_DOS866 = new AcCodePage(Unicode.UC_DOS866, new String[]{"CP866", "DOS866", "ANSI_866"}, 866);
    public static final AcCodePage CODEPAGE_DOS869 = new AcCodePage(Unicode.UC_DOS869, new String[]{"CP869", "DOS869", "ANSI_869"}, 869);

    public static final AcCodePage CODEPAGE_MAC = new AcCodePage(Unicode.UC_MAC, "MAC_ROMAN", "cpMacRoman", 10000);

    public static final AcCodePage CODEPAGE_ANSI_874 = new AcCodePage(Unicode.UC_ANSI_874, new String[]{"CP874", "ANSI_874", "DOS874"}, 874);
    public static final AcCodePage CODEPAGE_ANSI_932 = new AcCodePage(Unicode.UC_ANSI_932, new String[]{"CP932", "ANSI_932", "DOS932"}, 932);
    public static final AcCodePage CODEPAGE_ANSI_936 = new AcCodePage(Unicode.UC_ANSI_936, new String[]{"CP936", "ANSI_936", "DOS936"}, 936);
    public static final AcCodePage CODEPAGE_ANSI_949 = new AcCodePage(Unicode.UC_ANSI_949, new String[]{"CP949", "ANSI_949", "DOS949"}, 949);
    public static final AcCodePage CODEPAGE_ANSI_950 = new AcCodePage(Unicode.UC_ANSI_950, new String[]{"CP950", "ANSI_950", "DOS950"}, 950);

    // others
    public static final AcCodePage CODEPAGE_ASCII = new AcCodePage(Unicode.UC_ASCII, "ASCII", 20127);
    /**
     * BIG5 and SJIS reuse the identifiers 950 and 932 of CODEPAGE_ANSI_950 and CODEPAGE_ANSI_932.
     * They come later in CODEPAGES and the index loop overwrites earlier entries, so
     * getCodePage(950) yields CODEPAGE_BIG5 and getCodePage(932) yields CODEPAGE_SJIS, provided
     * their mappers are not UC_NOMAP.
     */
    public static final AcCodePage CODEPAGE_BIG5 = new AcCodePage(Unicode.UC_BIG5, "BIG5", 950);
    public static final AcCodePage CODEPAGE_SJIS = new AcCodePage(Unicode.UC_SJIS, "SJIS", 932);
    public static final AcCodePage CODEPAGE_UTF_8 = new AcCodePage(Unicode.UC_UTF_8, "UTF_8", 65001);
    public static final AcCodePage CODEPAGE_UTF_16 = new AcCodePage(Unicode.UC_UTF_16, "UTF_16", 65000);
    /**
     * The order of this array decides which instance wins when identifiers collide, and main lists
     * names from it. CODEPAGE_UNSET is not included, so neither "<UNSET>" nor identifier 0 can be
     * looked up.
     */
    public static final AcCodePage[] CODEPAGES = {
            CODEPAGE_ANSI_874, CODEPAGE_ANSI_932, CODEPAGE_ANSI_936, CODEPAGE_ANSI_949,
            CODEPAGE_ANSI_950, CODEPAGE_ANSI_1250, CODEPAGE_ANSI_1251, CODEPAGE_ANSI_1252,
            CODEPAGE_ANSI_1253, CODEPAGE_ANSI_1254, CODEPAGE_ANSI_1255, CODEPAGE_ANSI_1256,
            CODEPAGE_ANSI_1257, CODEPAGE_ANSI_1258, CODEPAGE_ANSI_1361, CODEPAGE_ASCII,
            CODEPAGE_BIG5, CODEPAGE_DOS437, CODEPAGE_DOS850, CODEPAGE_DOS852,
            CODEPAGE_DOS855, CODEPAGE_DOS857, CODEPAGE_DOS860, CODEPAGE_DOS861,
            CODEPAGE_DOS863, CODEPAGE_DOS864, CODEPAGE_DOS865, CODEPAGE_DOS866,
            CODEPAGE_DOS869, CODEPAGE_ISO_1, CODEPAGE_ISO_2, CODEPAGE_ISO_3,
            CODEPAGE_ISO_4, CODEPAGE_ISO_5, CODEPAGE_ISO_6, CODEPAGE_ISO_7,
            CODEPAGE_ISO_8, CODEPAGE_ISO_9, CODEPAGE_ISO_10, CODEPAGE_MAC,
            CODEPAGE_SJIS, CODEPAGE_UTF_8, CODEPAGE_UTF_16
    };

    /**
     * String to code page map
     */
    private static final Map<String, AcCodePage> NAME_TO_CODEPAGE;

    /**
     * Numeric IDs to code page map
     */
    private static final Map<Integer, AcCodePage> IDENTIFIER_TO_CODEPAGE;

    static {
        NAME_TO_CODEPAGE = new HashMap<>();
        IDENTIFIER_TO_CODEPAGE = new HashMap<>();
        for (AcCodePage acCodePage : CODEPAGES) {
            // Entries whose mapper is UC_NOMAP are left out of both maps.
            if (acCodePage.getMapper() != Unicode.UC_NOMAP) {
                for (String name : acCodePage.getAllDxfNames()) {
                    // Keys are stored lowercased, and getCodePage lowercases its argument, which
                    // makes name lookup case-insensitive. Each name is also registered with '-'
                    // swapped for '_' and the reverse: "windows-1252" adds "windows_1252", and
                    // "ANSI_1252" adds "ansi-1252". A name containing both characters is converted
                    // one direction at a time, never both at once.
                    String lc = name.toLowerCase();
                    NAME_TO_CODEPAGE.put(lc, acCodePage);
                    if (lc.indexOf('-') >= 0) {
                        NAME_TO_CODEPAGE.put(lc.replace('-', '_'), acCodePage);
                    }
                    if (lc.indexOf('_') >= 0) {
                        NAME_TO_CODEPAGE.put(lc.replace('_', '-'), acCodePage);
                    }
                }
                // A later entry with the same identifier replaces an earlier one in this map.
                IDENTIFIER_TO_CODEPAGE.put(acCodePage.identifier, acCodePage);
            }
        }
    }

    @NotNull
    private final Unicode.UnicodeMapper mapper;
    /**
     * Never empty in any constructor call here; index 0 is the primary name.
     */
    @NotNull
    private final String[] dxfNames;
    /**
     * Null when no description exists, which makes getLongName return null.
     */
    @Nullable
    private final String descriptionTag;
    /**
     * Numeric code page number. For pages created at lookup time it is the name's trailing digits,
     * or 0 if the name has none.
     */
    private final int identifier;

    /**
     * The other three constructors delegate here, passing null for a missing description tag and
     * wrapping a single name in a one-element array.
     */
    private AcCodePage(@NotNull Unicode.UnicodeMapper mapper, @NotNull String[] dxfNames, @Nullable String descriptionTag, int identifier) {
        this.mapper = mapper;
        this.dxfNames = dxfNames;
        this.descriptionTag = descriptionTag;
        this.identifier = identifier;
    }

    private AcCodePage(@NotNull Unicode.UnicodeMapper mapper, @NotNull String dxfName, @Nullable String descriptionTag, int identifier) {
        this(mapper, new String[] {dxfName}, descriptionTag, identifier);
    }

    private AcCodePage(@NotNull Unicode.UnicodeMapper mapper, @NotNull String[] dxfNames, int identifier) {
        this(mapper, dxfNames, null, identifier);
    }

    private AcCodePage(@NotNull Unicode.UnicodeMapper mapper, @NotNull String dxfName, int identifier) {
        this(mapper, dxfName, null, identifier);
    }

    public int getIdentifier() {
        return identifier;
    }

    @NotNull
    public Unicode.UnicodeMapper getMapper() {
        return mapper;
    }

    @NotNull
    public String getDxfName() {
        // Relies on dxfNames having at least one element.
        return dxfNames[0];
    }

    @NotNull
    public String[] getAllDxfNames() {
        return dxfNames;
    }

    @Override
    @NotNull
    public String getShortName(@Nullable Locale l) {
        // Ignores the locale, because the encoding name is the same in every language.
        return getDxfName();
    }

    @Override
    public String getLongName(@Nullable Locale l) {
        // Returns null for pages without a tag, such as the DOS pages, ASCII and the UTF entries.
        return descriptionTag != null ? I18n.getString(descriptionTag, l) : null;
    }

    @Override
    public Icon getIcon(@Nullable Locale l) {
        return null;
    }

    @Override
    public void storeTo(@NotNull Preferences p, @NotNull String key) {
        // Stores only the primary name, which getCodePage(String) can resolve back to this
        // instance.
        p.put(key, dxfNames[0]);
    }

    @Override
    public boolean isEqualTo(@NotNull Preferences p, @NotNull String key) {
        // Compares the stored value with the primary name exactly and case-sensitively, unlike the
        // lookup. A missing key gives null, so the result is false.
        return dxfNames[0].equals(p.get(key, null));
    }

    @Override
    public AcCodePage getRealValue() {
        return this;
    }

    @Override
    public String toString() {
        return getDxfName();
    }

    /**
     * Returns a code page instance for a code name, or the default instance, if no code page could be found.
     *
     * @param name       the code name to load
     * @param defaultPage the default instance
     * @return the code page instance, or the default, but never {@code null}
     */
    @NotNull
    public static AcCodePage getCodePage(@Nullable String name, @NotNull AcCodePage defaultPage) {
        // Falls back to the default for a null name or for a name that neither the map nor Unicode
        // can resolve.
        AcCodePage result = getCodePage(name);
        return result == null ? defaultPage : result;
    }

    /**
     * Returns a code page instance for a code name, or {@code null}
     *
     * @param name the code name to load
     * @return the code page instance
     */
    @Nullable
    public static AcCodePage getCodePage(@Nullable String name) {
        AcCodePage result = null;
        if (name != null) {
            // The lowercased name also matches the hyphen and underscore variants stored by the
            // static initializer.
            result = NAME_TO_CODEPAGE.get(name.toLowerCase());
            if (result == null) {
                // If the map does not know the name, the code asks Unicode for a mapper by that
                // name. A null result leaves the return value null.
                Unicode.UnicodeMapper mapper = Unicode.getSystemMapper(name, true);
                if (mapper != null) {
                    int trailingNumber = getTrailingNumber(name);
                    // The new page's only name is the one passed in, and it has no description.
                    // For example, "Cp1047" gets identifier 1047.
                    result = new AcCodePage(mapper, name, trailingNumber);
                    // Cached under the lowercase name, so later lookups return this same instance.
                    // It is not added to CODEPAGES, so main does not list it.
                    NAME_TO_CODEPAGE.put(name.toLowerCase(), result);
                    // An existing identifier is never replaced, so "Cp1252" resolved here could
                    // not displace CODEPAGE_ANSI_1252. A name without trailing digits gives 0 and
                    // is not registered by number.
                    if (trailingNumber > 0 && !IDENTIFIER_TO_CODEPAGE.containsKey(trailingNumber)) {
                        IDENTIFIER_TO_CODEPAGE.put(trailingNumber, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a code page instance for a code page identifier, or the default instance,
     * if no code page could be found.
     *
     * @param identifier the code page identifier to load
     * @param defaultPage the default instance
     * @return the code page instance, or the default, but never {@code null}
     */
    @NotNull
    public static AcCodePage getCodePage(int identifier, @NotNull AcCodePage defaultPage) {
        AcCodePage result = getCodePage(identifier);
        return result != null ? result : defaultPage;
    }

    /**
     * Returns a code page instance for a code page identifier, or {@code null}
     *
     * @param identifier the code page identifier to load
     * @return the code page instance, or {@code null}
     */
    @Nullable
    public static AcCodePage getCodePage(int identifier) {
        // Only the identifiers of indexed constants and of pages cached by name lookup are found.
        // Because nothing here registers 0, getCodePage(0) returns null.
        return IDENTIFIER_TO_CODEPAGE.get(identifier);
    }

    /**
     * Walks backward from the end of the name over digit characters, then parses that suffix.
     * "windows-1252" stops before the '1' and parses "1252", while "ASCII" has no digits and gives
     * 0. A suffix too large for an int makes parseInt throw, which also gives 0.
     */
    private static int getTrailingNumber(@NotNull String name) {
        int i = name.length();
        while (i > 0 && Character.isDigit(name.charAt(i-1))) {
            i--;
        }

        if (i < name.length()) {
            try {
                return Integer.parseInt(name.substring(i));
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        return 0;
    }

    /**
     * Prints all DXF names as HTML list items.
     *
     * @param args program arguments
     */
    public static void main(String[] args) {
        // Collects every name, aliases included, from CODEPAGES only. The generated hyphen and
        // underscore variants and pages cached at lookup time are not listed.
        List<String> names = new ArrayList<String>();
        for (AcCodePage page : CODEPAGES) {
            names.addAll(Types.asList(page.getAllDxfNames()));
        }
        // Sorted case-insensitively, then printed in upper case, one indented HTML list item per
        // line.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (String name : names) {
            System.out.println("\t      <li>" + name.toUpperCase() + "</li>");
        }
    }
}
