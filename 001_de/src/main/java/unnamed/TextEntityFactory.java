package unnamed;

final class TextEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new TextEntity(reader);
		}
	}
