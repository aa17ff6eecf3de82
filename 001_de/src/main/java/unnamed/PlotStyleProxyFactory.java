/*
 * Builds a PlotStyleProxy by handing the reader to its constructor.
 */
package unnamed;

final class PlotStyleProxyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new PlotStyleProxy(reader);
	}
}
