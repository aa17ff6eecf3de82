/*
 * Builds a LineTypeScaleEntity by handing the reader to its constructor.
 */
package unnamed;

final class LineTypeScaleEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new LineTypeScaleEntity(reader);
	}
}
