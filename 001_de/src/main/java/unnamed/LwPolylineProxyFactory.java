/*
 * Builds an LwPolylineProxy by handing the reader to its constructor.
 */
package unnamed;

final class LwPolylineProxyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new LwPolylineProxy(reader);
	}
}
