/*
 * Pairs an integer rendering intent code with its RenderingIntent kind. fromInt, visible only
 * within the package, returns a shared constant for codes 0 to 4. Otherwise it returns a new
 * instance that holds the raw code with a null kind, so codes outside the known set are kept
 * rather than dropped.
 */
package unnamed;

public final class RenderingIntentCode
{
	//-----------------------------------------------------------------------------------------
	// Member variables
	//-----------------------------------------------------------------------------------------

	private final RenderingIntent kind;

	/**
	 * For the constants this is the ordinal of kind; otherwise it is the raw value passed to
	 * fromInt.
	 */
	private final int             code;


	//-----------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------

	private RenderingIntentCode( final RenderingIntent intent )
	{
		// For fromInt to stay consistent, RenderingIntent must declare Undefined, Saturate,
		// Contrast, Colorimetric and AbsColorimetric first, in that order, so that each constant's
		// code equals its switch case.
		this( intent, intent.ordinal() );
	}

	private RenderingIntentCode( final int code )
	{
		this( null, code );
	}

	private RenderingIntentCode( final RenderingIntent kind,
							  final int code )
	{
		this.kind = kind;
		this.code = code;
	}


	//-----------------------------------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------------------------------

	public static final RenderingIntentCode UNDEFINED = new RenderingIntentCode( RenderingIntent.Undefined );

	public static final RenderingIntentCode SATURATE = new RenderingIntentCode( RenderingIntent.Saturate );

	public static final RenderingIntentCode CONTRAST = new RenderingIntentCode( RenderingIntent.Contrast );

	public static final RenderingIntentCode COLORIMETRIC = new RenderingIntentCode( RenderingIntent.Colorimetric );

	public static final RenderingIntentCode ABS_COLORIMETRIC = new RenderingIntentCode( RenderingIntent.AbsColorimetric );


	//-----------------------------------------------------------------------------------------
	// Factories
	//-----------------------------------------------------------------------------------------

	static RenderingIntentCode fromInt( final int value )
	{
		switch ( value ) {
		case 0:
			return UNDEFINED;

		case 1:
			return SATURATE;

		case 2:
			return CONTRAST;

		case 3:
			return COLORIMETRIC;

		case 4:
			return ABS_COLORIMETRIC;

		default:
			// A new object is created on each call, so results for unknown codes cannot be
			// compared by identity.
			return new RenderingIntentCode( value );
		}
	}
}
