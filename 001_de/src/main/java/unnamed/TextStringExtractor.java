package unnamed;

/**
 * Reads the text of a TextEntity with readTextString.
 */
final class TextStringExtractor implements Converter<String, ProxyReader>
{
    @Override
    public String apply(ProxyReader reader)
    {
        return reader.readTextString();
    }
}
