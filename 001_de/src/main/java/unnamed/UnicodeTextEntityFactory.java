package unnamed;

/**
 * Creates a UnicodeTextEntity from the reader's current position.
 */
final class UnicodeTextEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new UnicodeTextEntity(reader);
	}
}
