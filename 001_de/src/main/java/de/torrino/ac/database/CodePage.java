package de.torrino.ac.database;

import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.fonts.Unicode;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.Icon;

import unnamed.PreferenceItem;

/**
 * The code page of a drawing's 8 bit texts, as a choice of the preferences. Names, decoding and
 * descriptions come from the library's code page of the same kind.
 */
public final class CodePage implements PreferenceItem<CodePage> {
    /**
     * Must stay above the constants: static fields initialise in text order, and of() would
     * otherwise find this map still null. It keeps one CodePage per library page, so code pages
     * can be compared with ==.
     */
    private static final Map<AcCodePage, CodePage> byLibraryPage = new IdentityHashMap<AcCodePage, CodePage>();

    /** No known code page: the value of an unknown $DWGCODEPAGE. */
    public static final CodePage UNDEFINED = of(AcCodePage.CODEPAGE_UNSET);
    public static final CodePage Ascii = of(AcCodePage.CODEPAGE_ASCII);
    public static final CodePage Iso8859_1 = of(AcCodePage.CODEPAGE_ISO_1);
    public static final CodePage Iso8859_2 = of(AcCodePage.CODEPAGE_ISO_2);
    public static final CodePage Iso8859_3 = of(AcCodePage.CODEPAGE_ISO_3);
    public static final CodePage Iso8859_4 = of(AcCodePage.CODEPAGE_ISO_4);
    public static final CodePage Iso8859_5 = of(AcCodePage.CODEPAGE_ISO_5);
    public static final CodePage Iso8859_6 = of(AcCodePage.CODEPAGE_ISO_6);
    public static final CodePage Iso8859_7 = of(AcCodePage.CODEPAGE_ISO_7);
    public static final CodePage Iso8859_8 = of(AcCodePage.CODEPAGE_ISO_8);
    public static final CodePage Iso8859_9 = of(AcCodePage.CODEPAGE_ISO_9);
    public static final CodePage Dos437 = of(AcCodePage.CODEPAGE_DOS437);
    public static final CodePage Dos850 = of(AcCodePage.CODEPAGE_DOS850);
    public static final CodePage Dos852 = of(AcCodePage.CODEPAGE_DOS852);
    public static final CodePage Dos855 = of(AcCodePage.CODEPAGE_DOS855);
    public static final CodePage Dos857 = of(AcCodePage.CODEPAGE_DOS857);
    public static final CodePage Dos860 = of(AcCodePage.CODEPAGE_DOS860);
    public static final CodePage Dos861 = of(AcCodePage.CODEPAGE_DOS861);
    public static final CodePage Dos863 = of(AcCodePage.CODEPAGE_DOS863);
    public static final CodePage Dos864 = of(AcCodePage.CODEPAGE_DOS864);
    public static final CodePage Dos865 = of(AcCodePage.CODEPAGE_DOS865);
    public static final CodePage Dos866 = of(AcCodePage.CODEPAGE_DOS866);
    public static final CodePage Dos869 = of(AcCodePage.CODEPAGE_DOS869);
    public static final CodePage Dos932 = of(AcCodePage.CODEPAGE_SJIS);
    public static final CodePage Mac = of(AcCodePage.CODEPAGE_MAC);
    public static final CodePage Big5 = of(AcCodePage.CODEPAGE_BIG5);
    public static final CodePage Ksc5601 = of(AcCodePage.CODEPAGE_ANSI_949);
    public static final CodePage Johab = of(AcCodePage.CODEPAGE_ANSI_1361);
    public static final CodePage Gb2312 = of(AcCodePage.CODEPAGE_ANSI_936);
    public static final CodePage Ansi874 = of(AcCodePage.CODEPAGE_ANSI_874);
    public static final CodePage Ansi932 = of(AcCodePage.CODEPAGE_ANSI_932);
    public static final CodePage Ansi950 = of(AcCodePage.CODEPAGE_ANSI_950);
    public static final CodePage Ansi1250 = of(AcCodePage.CODEPAGE_ANSI_1250);
    public static final CodePage Ansi1251 = of(AcCodePage.CODEPAGE_ANSI_1251);
    public static final CodePage Ansi1252 = of(AcCodePage.CODEPAGE_ANSI_1252);
    public static final CodePage Ansi1253 = of(AcCodePage.CODEPAGE_ANSI_1253);
    public static final CodePage Ansi1254 = of(AcCodePage.CODEPAGE_ANSI_1254);
    public static final CodePage Ansi1255 = of(AcCodePage.CODEPAGE_ANSI_1255);
    public static final CodePage Ansi1256 = of(AcCodePage.CODEPAGE_ANSI_1256);
    public static final CodePage Ansi1257 = of(AcCodePage.CODEPAGE_ANSI_1257);
    public static final CodePage Ansi1258 = of(AcCodePage.CODEPAGE_ANSI_1258);
    public static final CodePage UTF8 = of(AcCodePage.CODEPAGE_UTF_8);
    public static final CodePage Utf16 = of(AcCodePage.CODEPAGE_UTF_16);

    /** All code pages a user can choose, in the library's order. */
    public static final CodePage[] VALUES = all();

    /**
     * For drawings without a code page of their own: ANSI_1252 (the library's default settings);
     * the remote loading options start from ISO 8859-1 (the library's remote settings).
     */
    public static final CodePage FALLBACK = Iso8859_1;
    public static final CodePage DEFAULT = Ansi1252;

    private final AcCodePage codePage;

    private CodePage(AcCodePage codePage) {
        this.codePage = codePage;
    }

    /**
     * Returns the single instance for a library page and creates it on first request, so all()
     * reuses the constants declared above.
     */
    private static CodePage of(AcCodePage codePage) {
        CodePage result = byLibraryPage.get(codePage);
        if (result == null) {
            result = new CodePage(codePage);
            byLibraryPage.put(codePage, result);
        }
        return result;
    }

    private static CodePage[] all() {
        // One entry per library code page, in the library's order. A page without a constant above
        // gets its instance here.
        final CodePage[] result = new CodePage[AcCodePage.CODEPAGES.length];
        for (int i = 0; i < result.length; i++)
            result[i] = of(AcCodePage.CODEPAGES[i]);
        return result;
    }

    /**
     * Returns the code page of a name (like "ANSI_1252" or "windows-1252"), or the given default if
     * the name is null or unknown.
     */
    public static CodePage fromName(String name, CodePage defaultPage) {
        final AcCodePage page = AcCodePage.getCodePage(name);
        // The default may itself be null; it is returned as given.
        return page == null ? defaultPage : of(page);
    }

    /**
     * The name written to $DWGCODEPAGE.
     */
    public String getName() {
        return codePage.getDxfName();
    }

    /**
     * Converts between bytes in this code page and text.
     */
    public Unicode.UnicodeMapper getDecoder() {
        return codePage.getMapper();
    }

    @Override
    public String getName(Locale l) {
        return codePage.getShortName(l);
    }

    @Override
    public String getDescription(Locale l) {
        return codePage.getLongName(l);
    }

    @Override
    public Icon getIcon(Locale l) {
        return codePage.getIcon(l);
    }

    /**
     * @return true if the preference holds this code page
     */
    @Override
    public boolean load(Preferences p, String name) {
        // Does not change this instance, which is a shared constant. It only reports whether the
        // stored preference names this page.
        return codePage.isEqualTo(p, name);
    }

    @Override
    public void save(Preferences p, String name) {
        codePage.storeTo(p, name);
    }

    @Override
    public CodePage getValue() {
        // A code page is its own value, since its only field is final.
        return this;
    }

    @Override
    public String toString() {
        // Gives the $DWGCODEPAGE name, not the localized short name of getName(Locale).
        return getName();
    }
}
