package unnamed;

import de.torrino.ac.fonts.FontFormat;

/**
 * Shape file parser for SHX Standard, Version 1.1.
 */
final class ShxStandardV11Encoding extends ShapeFileParser {
    ShxStandardV11Encoding(byte[] data, String name, FontFormat encoding) {
        super(data, name, encoding);
    }

    @Override
    protected char mapChar(char code, FontFormat charset) {
        // overwrite with proprietary codes
        switch (code) {
            // Here the fixed symbols sit at 0x100 to 0x102, so 0x7F to 0x81 go through the
            // inherited mapping.
            case 0x100: return '°';
            case 0x101: return '±';
            case 0x102: return '∅';
        }
        // fall back to previous codes
        return super.mapChar(code, charset);
    }

}
