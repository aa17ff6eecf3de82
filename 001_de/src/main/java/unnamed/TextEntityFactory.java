/*
 * Creates a TextEntity that reads its payload from the given reader.
 */
package unnamed;

final class TextEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new TextEntity(reader);
		}
	}
