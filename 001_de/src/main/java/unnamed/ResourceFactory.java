package unnamed;

import java.io.IOException;

/**
 * A factory for creating ResourceLocations that represent readable streams of data.
 */
public interface ResourceFactory
{
	/**
	 * Opens a location by name, compared as mode says and searched only where scope allows.
	 */
	public ResourceLocation open( String name, MatchMode mode, Scope scope )
			throws IOException;

	public ResourceLocation open( String basicName, String humanName, MatchMode mode, Scope scope )
			throws IOException;

	/**
	 * Returns <code>true</code> if this resource factory is currently available,
	 * <code>false</code> otherwise.
	 */
	public boolean isAvailable();
}
