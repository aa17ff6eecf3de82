/*
 * Creates a LayerEntity that reads its payload from the given reader.
 */
package unnamed;

final class LayerEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new LayerEntity(reader);
		}
	}
