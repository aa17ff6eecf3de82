/*
 * Creates a MeshProxy that reads its payload from the given reader.
 */
package unnamed;

final class MeshFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new MeshProxy(reader);
		}
	}
