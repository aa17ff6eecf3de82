/*
 * Builds a PolylineProxy by handing the reader to its constructor.
 */
package unnamed;

final class PolylineProxyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new PolylineProxy(reader);
	}
}
