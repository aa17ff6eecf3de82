package unnamed;

/**
 * Wraps a RenderingIntent code. Codes 0 to 4 share constants; other codes get a new instance with
 * a null kind.
 */
public final class RenderingIntent2
{
	//-----------------------------------------------------------------------------------------
	// Member variables
	//-----------------------------------------------------------------------------------------

	private final RenderingIntent kind;

	private final int             code;


	//-----------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------

	private RenderingIntent2( final RenderingIntent intent )
	{
		// The code is the enum ordinal, so reordering RenderingIntent changes the constants'
		// codes.
		this( intent, intent.ordinal() );
	}

	private RenderingIntent2( final int code )
	{
		// For codes without a known intent; kind stays null.
		this( null, code );
	}

	private RenderingIntent2( final RenderingIntent kind,
							  final int code )
	{
		this.kind = kind;
		this.code = code;
	}


	//-----------------------------------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------------------------------

	public static final RenderingIntent2 UNDEFINED = new RenderingIntent2( RenderingIntent.Undefined );

	public static final RenderingIntent2 SATURATE = new RenderingIntent2( RenderingIntent.Saturate );

	public static final RenderingIntent2 CONTRAST = new RenderingIntent2( RenderingIntent.Contrast );

	public static final RenderingIntent2 COLORIMETRIC = new RenderingIntent2( RenderingIntent.Colorimetric );

	public static final RenderingIntent2 ABS_COLORIMETRIC = new RenderingIntent2( RenderingIntent.AbsColorimetric );


	//-----------------------------------------------------------------------------------------
	// Factories
	//-----------------------------------------------------------------------------------------

	static RenderingIntent2 fromInt( final int value )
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
			// Unknown codes get a fresh instance on every call, never a shared constant.
			return new RenderingIntent2( value );
		}
	}
}
