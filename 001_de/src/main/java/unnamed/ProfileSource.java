/*
 * Pairs an integer colour profile source code with its ColorSource kind. The package-private
 * fromInt returns one of five shared instances for codes 0 to 4, and a new instance with a null
 * kind for any other code.
 */
package unnamed;

public final class ProfileSource
{
	//---------------------------------------------------------------
	// Member variables
	//---------------------------------------------------------------

	private final ColorSource kind;

	private final int         code;


	//---------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------

	private ProfileSource( final ColorSource kind )
	{
		// fromInt returns the shared instance for code n only if ColorSource declares Undefined,
		// None, System, Driver and Device first, in that order.
		this( kind, kind.ordinal() );
	}

	private ProfileSource( final int code )
	{
		this( null, code );
	}

	private ProfileSource( final ColorSource kind, final int code )
	{
		this.kind = kind;
		this.code = code;
	}


	//---------------------------------------------------------------
	// Instances
	//---------------------------------------------------------------

	public static final ProfileSource UNDEFINED = new ProfileSource( ColorSource.Undefined );

	public static final ProfileSource NONE = new ProfileSource( ColorSource.None );

	public static final ProfileSource SYSTEM = new ProfileSource( ColorSource.System );

	public static final ProfileSource DRIVER = new ProfileSource( ColorSource.Driver );

	public static final ProfileSource DEVICE = new ProfileSource( ColorSource.Device );

	static ProfileSource fromInt( final int value )
	{
		switch ( value ) {
		case 0:
			return UNDEFINED;

		case 1:
			return NONE;

		case 2:
			return SYSTEM;

		case 3:
			return DRIVER;

		case 4:
			return DEVICE;

		default:
			// Unknown codes keep their value but get no kind.
			return new ProfileSource( value );
		}
	}
}
