/*
 * Converter that maps a resource location to its name, which AlternativeLocation uses when joining
 * names.
 */
package unnamed;

final class NameKeyExtractor
		implements Converter<String, ResourceLocation>
{
	@Override
	public String apply( final ResourceLocation location )
	{
		return location.getName();
	}
}
