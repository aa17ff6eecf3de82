/*
 * Creates a ColorEntity that reads its payload from the given reader.
 */
package unnamed;

final class ColorEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new ColorEntity(reader);
		}
	}
