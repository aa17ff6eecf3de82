/*
 * Builds a MaterialProxy by handing the reader to its constructor.
 */
package unnamed;

final class MaterialProxyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new MaterialProxy(reader);
	}
}
