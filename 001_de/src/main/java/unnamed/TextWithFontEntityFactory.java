package unnamed;

final class TextWithFontEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new TextWithFontEntity(reader);
		}
	}
