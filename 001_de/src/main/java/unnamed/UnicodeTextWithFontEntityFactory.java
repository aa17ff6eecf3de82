package unnamed;

/**
 * Creates a UnicodeTextWithFontEntity from the reader's current position.
 */
final class UnicodeTextWithFontEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new UnicodeTextWithFontEntity(reader);
	}
}
