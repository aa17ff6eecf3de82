/*
 * Reads the text as a null-terminated string from the reader.
 */
package unnamed;

final class UnicodeTextStringExtractor implements Converter<String, ProxyReader>
{
    @Override
    public String apply(ProxyReader reader)
    {
        return reader.readNullTerminatedString();
    }
}
