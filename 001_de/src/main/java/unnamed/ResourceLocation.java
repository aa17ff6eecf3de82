package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a location from which resource data can be read.
 */
public interface ResourceLocation
{
	/**
	 * Shared placeholder for an unknown location. It never exists, its openStream always throws,
	 * its length is -1, its scope is Nowhere and it resolves no path.
	 */
	public static final ResourceLocation UNKNOWN = new FallbackLocation( "<unknown>" );

	/**
	 * Opens a stream to load the resource.
	 */
	public InputStream openStream() throws IOException;

	/**
	 * Obtains the size of the data represented by this resource. Returns <code>-1</code> if
	 * this size is not known.
	 */
	public long getLength();

	/**
	 * Returns the name of this resource location.
	 */
	public String getName();

	/**
	 * Returns an alternate name to this resource location.
	 * <p/>
	 * <p>This function can return <code>null</code> if there is no such alias name
	 * defined.</p>
	 */
	public String getAlias();

	/**
	 * Returns the name that may be displayed to the user.
	 */
	public String getDisplayName();

	/**
	 * Returns <code>true</code> if there is a resource that has been found for this name.
	 * <p/>
	 * <p>Returns <code>false</code> if no resource has
	 * been found or the resource is not accessible.</p>
	 */
	public boolean exists();

	/**
	 * Returns the scope where this resource location points to.
	 */
	public Scope getScope();


	/**
	 * Resolves the given resource path based on this resource location and
	 * returns the resulting resource location.
	 *
	 * @param path a resource path to resolve using this location as the base of the path
	 * @return the new resource location, or <code>null</code> if the resource path could not
	 * be resolved.
	 */
	public ResourceLocation resolve( ResourcePath path );
}
