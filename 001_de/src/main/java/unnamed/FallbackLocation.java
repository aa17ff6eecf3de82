/*
 * Placeholder location that holds only a name and an optional alias. It never exists, reports
 * scope Nowhere and length -1, resolves no path, and any attempt to open it throws IOException.
 * ResourceLocation.UNKNOWN is one such instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class FallbackLocation
		implements ResourceLocation
{
	//-----------------------------------------------------------------------------------------
	// Member variables
	//-----------------------------------------------------------------------------------------

	private final String name;

	private final String alias;


	//-----------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------

	public FallbackLocation( final String name )
	{
		// The one-argument form leaves the alias null, and getAlias then returns null.
		this( name, null );
	}

	public FallbackLocation( final String name, final String alias )
	{
		this.name = name;
		this.alias = alias;
	}


	//-----------------------------------------------------------------------------------------
	// Abstract attribute access
	//-----------------------------------------------------------------------------------------

	@Override
	public InputStream openStream()
		throws IOException
	{
		// Callers that open this location without checking exists() first get this exception
		// instead of a stream.
		throw new IOException( "Fallback location info cannot open the location!" );
	}

	@Override
	public long getLength()
	{
		return -1L;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getAlias()
	{
		return this.alias;
	}

	@Override
	public String getDisplayName()
	{
		// No separate display name is kept, so the plain name is shown.
		return this.name;
	}

	@Override
	public boolean exists()
	{
		return false;
	}

	@Override
	public Scope getScope()
	{
		return Scope.Nowhere;
	}

	@Override
	public ResourceLocation resolve( final ResourcePath path )
	{
		return null;
	}
}
