/*
 * Builds a LineWeightProperty by handing the reader to its constructor.
 */
package unnamed;

final class LineWeightPropertyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new LineWeightProperty(reader);
	}
}
