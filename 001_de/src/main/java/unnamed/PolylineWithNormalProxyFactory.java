/*
 * Builds a PolylineWithNormalProxy by handing the reader to its constructor.
 */
package unnamed;

final class PolylineWithNormalProxyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new PolylineWithNormalProxy(reader);
	}
}
