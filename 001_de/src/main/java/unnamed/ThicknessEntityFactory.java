package unnamed;

/**
 * Creates a ThicknessEntity from the reader's current position.
 */
final class ThicknessEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new ThicknessEntity(reader);
	}
}
