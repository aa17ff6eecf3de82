/*
 * Builds a MapperProxy by handing the reader to its constructor.
 */
package unnamed;

final class MapperProxyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new MapperProxy(reader);
	}
}
