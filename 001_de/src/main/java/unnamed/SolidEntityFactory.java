package unnamed;

/**
 * Creates a SolidEntity from the reader's current position.
 */
final class SolidEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new SolidEntity(reader);
	}
}
