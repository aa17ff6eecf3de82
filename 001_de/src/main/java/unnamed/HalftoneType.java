/*
 * Wraps an integer halftone code together with its Halftone kind when the code is known. fromInt
 * returns one shared constant for each code from 0 to 10, so those results can be compared by
 * identity. Any other code is wrapped in a new instance whose kind is null.
 */
package unnamed;

public final class HalftoneType
{
	//---------------------------------------------------------------
	// Member variables
	//---------------------------------------------------------------

	private final Halftone kind;

	/**
	 * The raw code; for the shared constants it is the ordinal of their Halftone kind.
	 */
	private final int      code;


	//---------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------

	private HalftoneType( final Halftone kind )
	{
		// For fromInt(n) to return the constant whose code is n, the Halftone constants must be
		// declared in the same order as the cases of the switch below.
		this( kind, kind.ordinal() );
	}

	private HalftoneType( final int code )
	{
		// Used only for codes outside the known range, so kind stays null.
		this( null, code );
	}

	private HalftoneType( final Halftone kind, final int code )
	{
		this.kind = kind;
		this.code = code;
	}


	//---------------------------------------------------------------
	// Factories
	//---------------------------------------------------------------

	public static final HalftoneType UNDEFINED = new HalftoneType( Halftone.Undefined );

	public static final HalftoneType NONE = new HalftoneType( Halftone.None );

	public static final HalftoneType COARSE = new HalftoneType( Halftone.Coarse );

	public static final HalftoneType FINE = new HalftoneType( Halftone.Fine );

	public static final HalftoneType LINE_ART = new HalftoneType( Halftone.LineArt );

	public static final HalftoneType ERROR_DIFFUSION = new HalftoneType( Halftone.ErrorDiffusion );

	public static final HalftoneType RESERVED6 = new HalftoneType( Halftone.Reserved6 );

	public static final HalftoneType RESERVED7 = new HalftoneType( Halftone.Reserved7 );

	public static final HalftoneType RESERVED8 = new HalftoneType( Halftone.Reserved8 );

	public static final HalftoneType RESERVED9 = new HalftoneType( Halftone.Reserved9 );

	public static final HalftoneType GRAY_SCALE = new HalftoneType( Halftone.GrayScale );

	public static HalftoneType fromInt( final int value )
	{
		switch ( value ) {
		case 0:
			return UNDEFINED;

		case 1:
			return NONE;

		case 2:
			return COARSE;

		case 3:
			return FINE;

		case 4:
			return LINE_ART;

		case 5:
			return ERROR_DIFFUSION;

		case 6:
			return RESERVED6;

		case 7:
			return RESERVED7;

		case 8:
			return RESERVED8;

		case 9:
			return RESERVED9;

		case 10:
			return GRAY_SCALE;

		default:
			// Codes outside 0 to 10 get a fresh instance on every call, so two such results are
			// never the same object.
			return new HalftoneType( value );
		}
	}
}
