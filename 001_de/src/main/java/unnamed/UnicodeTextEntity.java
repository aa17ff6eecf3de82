/*
 * Type-36 text with the same field layout as TextEntity. It supplies a null-terminated string
 * extractor, so only the decoding of the text differs.
 */
package unnamed;

public class UnicodeTextEntity extends TextEntity
{
    private static final Converter<String, ProxyReader> unicodeTextReader = new UnicodeTextStringExtractor();

    /* package private */ UnicodeTextEntity(ProxyReader reader)
    {
        super(reader, unicodeTextReader);
    }

    @Override
    public int getTypeCode()
    {
        return 36;
    }

    @Override
    public String getName()
    {
        return "Unicode Text";
    }
}
