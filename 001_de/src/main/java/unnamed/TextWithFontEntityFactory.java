/*
 * Creates a TextWithFontEntity that reads its payload from the given reader.
 */
package unnamed;

final class TextWithFontEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new TextWithFontEntity(reader);
		}
	}
