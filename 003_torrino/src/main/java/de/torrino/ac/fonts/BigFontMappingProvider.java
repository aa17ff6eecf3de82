package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementing class knows how to map codePage encoded char codes to Unicode strings.
 */
public interface BigFontMappingProvider {

    /**
     * An extended BigFontMappingProvider
     */
    interface ExtendedBigFontMappingProvider extends BigFontMappingProvider {
        /**
         * Return a canonized name for the given name.
         * Implementors should at least convert all to upper case.
         * @param name the name
         * @return the canonized name
         */
        @NotNull String getCanonizedName(@NotNull String name);
    }

    /**
     * For a given *.shx font file name, this method returns a mapper to translate the char input codes to UNICODE
     *
     * @param shxFileName the shx file name (maybe upper case, maybe with a path prefix, maybe without extension)
     * @return a mapper or <code>null</code>, if the given font file isn't known.
     */
    @Nullable Unicode.UnicodeMapper getMapperForShxFont(@NotNull String shxFileName);

    /**
     * Populate a map with all, these BigFontMappingProvider knows.
     * The key is the canonized file name (i.e. uppercase and without any extension)
     * @param target the map to be populated with keys and values
     */
    void addMappingsTo(@NotNull Map<String, Unicode.UnicodeMapper> target);

    /**
     * Default instance
     */
    ExtendedBigFontMappingProvider DEFAULT_PROVIDER = new ExtendedBigFontMappingProvider() {
        /**
         * A map from upper case font file names (without path and extension)
         */
        private final Map<String, de.torrino.ac.fonts.Unicode.UnicodeMapper> BIGFONT_MAPPINGS;

        {
            // Keys must already be in canonized form (upper case, no path, no extension), because
            // lookups run the name through getCanonizedName first and a key in any other form
            // never matches.
            BIGFONT_MAPPINGS = new HashMap<String, de.torrino.ac.fonts.Unicode.UnicodeMapper>();
            // Canonization keeps a leading '@', so the prefixed name needs its own entry beside
            // the plain one.
            BIGFONT_MAPPINGS.put("@EXTFONT2", Unicode.UC_ANSI_936);
            BIGFONT_MAPPINGS.put("EXTFONT2", Unicode.UC_ANSI_936);
            BIGFONT_MAPPINGS.put("BIGFONT", Unicode.UC_ANSI_936);
            BIGFONT_MAPPINGS.put("EXTFONT", Unicode.UC_ANSI_936);
            BIGFONT_MAPPINGS.put("CHINESET", Unicode.UC_BIG5);
            BIGFONT_MAPPINGS.put("GBCBIG", Unicode.UC_GB2312);
            BIGFONT_MAPPINGS.put("WHGDTXT", Unicode.UC_ANSI_949);
            BIGFONT_MAPPINGS.put("WHGTXT", Unicode.UC_ANSI_949);
            BIGFONT_MAPPINGS.put("WHTGTXT", Unicode.UC_ANSI_949);
            BIGFONT_MAPPINGS.put("WHTMTXT", Unicode.UC_ANSI_949);
        }

        @Override
        public @Nullable Unicode.UnicodeMapper getMapperForShxFont(@NotNull String shxFileName) {
            // Returns null for any name that has no entry after canonizing.
            return BIGFONT_MAPPINGS.get(getCanonizedName(shxFileName));
        }

        @Override
        public @NotNull String getCanonizedName(final @NotNull String name) {
            String canonized = name;

            // Strip everything up to the last '/' or '\'
            int lastPathSeparatorPos = Math.max(canonized.lastIndexOf('/'), canonized.lastIndexOf('\\'));
            if (lastPathSeparatorPos >= 0) {
                canonized = canonized.substring(lastPathSeparatorPos + 1);
            }

            // The extension thing
            final int dottyPos = canonized.indexOf('.');
            // Only the part before the first dot is kept, so "a.b.shx" becomes "A". A name that
            // starts with a dot is kept whole instead of becoming empty. Example:
            // "C:\fonts\gbcbig.shx" becomes "gbcbig.shx", then "gbcbig", then "GBCBIG".
            if (dottyPos > 0) {
                canonized = canonized.substring(0, dottyPos);
            }

            // finally: upper case
            canonized = canonized.toUpperCase();
            return canonized;
        }

        @Override
        public void addMappingsTo(final @NotNull Map<String, Unicode.UnicodeMapper> target) {
            // Entries already in the target under the same key are overwritten.
            target.putAll(BIGFONT_MAPPINGS);
        }
    };
}
