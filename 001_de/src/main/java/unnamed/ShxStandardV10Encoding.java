package unnamed;

import de.torrino.ac.fonts.FontFormat;

/**
 * Shape file parser for SHX Standard, Version 1.0.
 */
final class ShxStandardV10Encoding extends ShapeFileParser {
    ShxStandardV10Encoding(byte[] data, String name, FontFormat encoding) {
        super(data, name, encoding);
    }

    @Override
    protected char mapChar(char code, FontFormat charset) {
        // overwrite with proprietary codes
        switch (code) {
            // These codes map to fixed symbols before the charset is consulted; all others use the
            // inherited mapping.
            case 0x7F: return '°';
            case 0x80: return '±';
            case 0x81: return '∅';
        }
        // fall back to previous codes
        return super.mapChar(code, charset);
    }

}
