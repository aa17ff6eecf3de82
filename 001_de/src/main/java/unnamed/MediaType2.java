package unnamed;

/**
 * Wraps a MediaType code. Codes 0 to 3 share constants; other codes are kept with a null kind.
 */
public final class MediaType2
{
	//-------------------------------------------------------------------------------------------------------------------
	// Member variables
	//-------------------------------------------------------------------------------------------------------------------

	private final MediaType kind;

	private final int       code;


	//-------------------------------------------------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------------------------------------------------

	private MediaType2( final MediaType type )
	{
		// The code is the enum ordinal, so reordering MediaType changes every constant's code.
		this( type, type.ordinal() );
	}

	private MediaType2( final int code )
	{
		// For codes that match no known type; kind stays null.
		this( null, code );
	}

	private MediaType2( final MediaType kind, final int code )
	{
		this.kind = kind;
		this.code = code;
	}


	//-------------------------------------------------------------------------------------------------------------------
	// Instances
	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * An undefined media type.
	 */
	public static final MediaType2 UNDEFINED = new MediaType2( MediaType.Undefined );

	/**
	 * Standard media.
	 */
	public static final MediaType2 STANDARD = new MediaType2( MediaType.Standard );

	/**
	 * Transparency media.
	 */
	public static final MediaType2 TRANSPARENCY = new MediaType2( MediaType.Transparency );

	/**
	 * Glossy media.
	 */
	public static final MediaType2 GLOSSY = new MediaType2( MediaType.Glossy );


	//-------------------------------------------------------------------------------------------------------------------
	// Factories
	//-------------------------------------------------------------------------------------------------------------------

	public static MediaType2 fromInt( final int value )
	{
		switch ( value ) {
		case 0:
			return UNDEFINED;

		case 1:
			return STANDARD;

		case 2:
			return TRANSPARENCY;

		case 3:
			return GLOSSY;

		default:
			// Unknown codes get a new instance on every call, so equal codes may be different
			// objects.
			return new MediaType2( value );
		}
	}
}
