/*
 * Parses numbers from text values leniently. Each parser takes only the first part of the value
 * that matches the stream reader's float or integer pattern and hands that part to the inherited
 * parser, so text around the number is ignored. If nothing matches, it fails with a read error
 * carrying the current line count.
 */
package unnamed;

import java.util.regex.Matcher;

class LenientValueReader extends TextValueReader {

    /**
     * Kept as the stream reader type so that its line count can be read for errors.
     */
    final DxfStreamReader source2;

    LenientValueReader(DxfStreamReader source) {
        super (source);
        source2 = source;
    }

    @Override
    protected double parseDouble(String spec) throws de.torrino.autocad.AppException {
        Matcher matcher = DxfStreamReader.floatPattern.matcher(spec);
        if (!matcher.find()) {
            throw DxfStreamReader.createReadError(Integer.valueOf(source2.lineCount));
        }
        return super.parseDouble(matcher.group());
    }

    /**
     * The match is parsed as an int and then cast, so values outside the short range wrap; for
     * example, 40000 becomes -25536. A match too long for an int gives a read error.
     */
    @Override
    protected short parseShort(String spec) throws de.torrino.autocad.AppException {
        Matcher matcher = DxfStreamReader.integerPattern.matcher(spec);
        if (matcher.find()) {
            try {
                return (short)Integer.parseInt(matcher.group());
            }
            catch (NumberFormatException e) {
                throw DxfStreamReader.createReadError(Integer.valueOf(source2.lineCount));
            }
        }
        throw DxfStreamReader.createReadError(Integer.valueOf(source2.lineCount));
    }

    @Override
    protected int parseInt(String spec) throws de.torrino.autocad.AppException {
        Matcher matcher = DxfStreamReader.integerPattern.matcher(spec);
        if (matcher.find()) {
            return super.parseInt(matcher.group());
        }
        throw DxfStreamReader.createReadError(Integer.valueOf(source2.lineCount));
    }

    @Override
    protected long parseLong(String spec) throws de.torrino.autocad.AppException {
        Matcher matcher = DxfStreamReader.integerPattern.matcher(spec);
        if (matcher.find()) {
            return super.parseLong(matcher.group());
        }
        throw DxfStreamReader.createReadError(Integer.valueOf(source2.lineCount));
    }
}
