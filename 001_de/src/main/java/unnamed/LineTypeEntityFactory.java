/*
 * Creates a LineTypeEntity that reads its payload from the given reader.
 */
package unnamed;

final class LineTypeEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new LineTypeEntity(reader);
		}
	}
