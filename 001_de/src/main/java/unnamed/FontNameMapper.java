/*
 * Normalises a font name with FontFormatType.parse before the inherited transform.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormatType;

class FontNameMapper extends CaretEscapeDecoder {
    @Override
    public String transform(String name) {
        return super.transform(FontFormatType.parse(name));
    }
}
