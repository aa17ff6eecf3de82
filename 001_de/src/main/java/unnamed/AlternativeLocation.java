/*
 * Combines several resource locations into one that reads from the first alternative that opens.
 * The constructor checks once whether every alternative exists. open tries the alternatives in
 * order and keeps the chosen location in selected and its stream in stream, and later calls reuse
 * these unless a reopen is forced. openStream always forces a new attempt, while getLength opens
 * only if nothing has been selected yet. Name, scope and path resolution are built from all
 * alternatives.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AlternativeLocation
		implements ResourceLocation
{
	//-----------------------------------------------------------------------------------------
	// Member variables
	//-----------------------------------------------------------------------------------------

	private static final Converter<String, ResourceLocation> NAME_KEY =
			new NameKeyExtractor();

	/** The list of alternative sources where to open the resource from. */
	private final ResourceLocation[] alternatives;

	/**
	 * Set once in the constructor and true only if every alternative reported exists() at that
	 * time, so changes after construction are not seen.
	 */
	private final boolean allExist;

	/** The infos representing the stream that was opened/found. */
	private ResourceLocation selected;

	/** The opened stream. */
	private InputStream stream;


	//-----------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------

	public AlternativeLocation( final ResourceLocation... alternatives )
	{
		// At least one alternative is required, because getDisplayName reads index zero.
		if ( alternatives.length == 0 ) {
			throw new IllegalArgumentException( "No alternative infos given!" );
		}
		this.alternatives = alternatives;

		boolean allExist = true;
		for ( final ResourceLocation info : alternatives ) {
			if ( !info.exists() ) {
				allExist = false;
				break;
			}
		}
		this.allExist = allExist;
	}


	//-----------------------------------------------------------------------------------------
	// Loading
	//-----------------------------------------------------------------------------------------

	private InputStream open( final boolean forceOpen )
		throws FileNotFoundException
	{
		// open the data stream
		if ( selected == null || forceOpen ) {
			// Tries the alternatives in array order and stops at the first whose openStream does
			// not throw; e.g. if the first throws IOException and the second opens, the second
			// becomes selected.
			for ( final ResourceLocation alternative : alternatives ) {
				// open the stream
				try {
					this.stream = alternative.openStream();
					this.selected = alternative;
					break;
				}
				catch ( final IOException e ) {
					// The exception goes to Debug.b and the loop moves on to the next alternative.
					Debug.b( e );
				}
			}

			// something failed?
			if ( this.stream == null ) {
				throw new FileNotFoundException( getName() );
			}
		}

		return this.stream;
	}

	@Override
	public InputStream openStream() throws FileNotFoundException
	{
		return open( true );
	}


	//-----------------------------------------------------------------------------------------
	// Implementation of the abstract attribute access
	//-----------------------------------------------------------------------------------------

	@Override
	public long getLength()
	{
		try {
			// Opens only if nothing has been selected yet, so that the selected alternative's
			// length can be read; if opening fails, selected stays null and the result is -1.
			open( false );
		}
		catch ( final FileNotFoundException e ) {
			// just ignore
		}
		return ( this.selected != null ) ? this.selected.getLength() : -1;
	}

	@Override
	public String getName()
	{
		// Joins every alternative's name with " | ", e.g. alternatives named a and b give "a | b".
		return CollectionUtil.join( " | ", CollectionUtil.map( CollectionUtil.asList( alternatives ), NAME_KEY ) );
	}

	@Override
	public String getAlias()
	{
		return null;
	}

	@Override
	public String getDisplayName()
	{
		return this.alternatives[0].getDisplayName();
	}

	@Override
	public boolean exists()
	{
		return this.allExist;
	}

	@Override
	public Scope getScope()
	{
		boolean local = false;
		boolean remote = false;

		// Returns Everywhere as soon as both a local and a remote alternative have been seen;
		// otherwise Local wins if any alternative was local.
		for ( final ResourceLocation alternative : this.alternatives ) {
			if ( alternative.getScope().isLocal() ) {
				local = true;
			}
			if ( alternative.getScope().isRemote() ) {
				remote = true;
			}

			if ( local && remote ) {
				return Scope.Everywhere;
			}
		}

		return local ? Scope.Local : Scope.Remote;
	}

	@Override
	public ResourceLocation resolve( final ResourcePath path )
	{
		// The first alternative in array order that resolves the path wins.
		for ( final ResourceLocation alternative : this.alternatives ) {
			final ResourceLocation resolved = alternative.resolve( path );
			if ( resolved != null ) {
				return resolved;
			}
		}
		return null;
	}
}
