/*
 * Pairs an integer media type code with its MediaType kind. fromInt maps codes 0 to 3 to the four
 * shared instances. Any other code is wrapped in a new instance with a null kind, so unknown codes
 * keep their value.
 */
package unnamed;

public final class MediaTypeCode
{
	//-------------------------------------------------------------------------------------------------------------------
	// Member variables
	//-------------------------------------------------------------------------------------------------------------------

	private final MediaType kind;

	/**
	 * For the shared instances this is the ordinal of kind; for the others it is the code given to
	 * fromInt.
	 */
	private final int       code;


	//-------------------------------------------------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------------------------------------------------

	private MediaTypeCode( final MediaType type )
	{
		// The cases of fromInt return the matching instance only if MediaType declares Undefined,
		// Standard, Transparency and Glossy first and in that order.
		this( type, type.ordinal() );
	}

	private MediaTypeCode( final int code )
	{
		this( null, code );
	}

	private MediaTypeCode( final MediaType kind, final int code )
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
	public static final MediaTypeCode UNDEFINED = new MediaTypeCode( MediaType.Undefined );

	/**
	 * Standard media.
	 */
	public static final MediaTypeCode STANDARD = new MediaTypeCode( MediaType.Standard );

	/**
	 * Transparency media.
	 */
	public static final MediaTypeCode TRANSPARENCY = new MediaTypeCode( MediaType.Transparency );

	/**
	 * Glossy media.
	 */
	public static final MediaTypeCode GLOSSY = new MediaTypeCode( MediaType.Glossy );


	//-------------------------------------------------------------------------------------------------------------------
	// Factories
	//-------------------------------------------------------------------------------------------------------------------

	public static MediaTypeCode fromInt( final int value )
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
			// Each call makes a new object, so two results for the same unknown code are never the
			// same object.
			return new MediaTypeCode( value );
		}
	}
}
