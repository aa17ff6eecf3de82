package unnamed;

import de.torrino.ac.fonts.FontFormatType;

class FontNameMapper extends CaretEscapeDecoder {
    @Override
    public String localize(String name) {
        // Names are parsed through FontFormatType before the inherited localization.
        return super.localize(FontFormatType.parse(name));
    }
}
