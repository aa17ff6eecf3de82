package unnamed;

/**
 * Determines the valid places where to search for a resource.
 */
public enum Scope
{
	/**
	 * No resource should be loaded at all.
	 */
	Nowhere( false, false ),

	/**
	 * Only use the local system to resolve resources.
	 */
	Local( true, false ),

	/**
	 * Only use the remote system to resolve resources.
	 */
	Remote( false, true ),

	/**
	 * Use local and remote system to resolve resources.
	 */
	Everywhere( true, true );


	/**
	 * Everywhere sets both flags, and Nowhere sets neither.
	 */
	private final boolean local;

	private final boolean remote;


	private Scope( final boolean local, final boolean remote )
	{
		this.local = local;
		this.remote = remote;
	}

	public boolean isLocal()
	{
		return this.local;
	}

	public boolean isRemote()
	{
		return this.remote;
	}
}
