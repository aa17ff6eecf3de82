/*
 * Supplies a fixed table that maps font names to font formats. The table is built once in the
 * constructor and copied into the caller's map on each addFonts call.
 */
package de.torrino.ac.fonts;

import java.util.HashMap;
import java.util.Map;

final class DefaultFontRegistry implements ExtendedFontRegistry {

    private final Map<String, FontFormat> fontMap;

    DefaultFontRegistry() {
        fontMap = new HashMap<String, FontFormat>();
        // Several names share one format; for example, BIGFONT and EXTFONT both map to EXTFONT.
        fontMap.put("@EXTFONT2", FontFormatType.EXTFONT);
        fontMap.put("EXTFONT2", FontFormatType.EXTFONT);
        fontMap.put("BIGFONT", FontFormatType.EXTFONT);
        fontMap.put("EXTFONT", FontFormatType.EXTFONT);
        fontMap.put("CHINESET", FontFormatType.CHINESET);
        fontMap.put("GBCBIG", FontFormatType.GBCBIG);
        fontMap.put("WHGDTXT", FontFormatType.WHGTXT);
        fontMap.put("WHGTXT", FontFormatType.WHGTXT);
        fontMap.put("WHTGTXT", FontFormatType.WHGTXT);
        fontMap.put("WHTMTXT", FontFormatType.WHGTXT);
    }

    @Override
    public void addFonts(final Map<String, FontFormat> fontNames) {
        // putAll replaces any entries the caller already has under these names.
        fontNames.putAll(fontMap);
    }
}
