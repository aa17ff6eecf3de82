package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Flags for polylines.
 */
public enum PolylineTypeFlags implements Labeled, BitSetOperations
{
	/** The polyline is closed. */
	Closed(0, "AcPolyline#TypeFlags#Closed"),
	/** The polyline is fitted. */
	WithFit(1, "AcPolyline#TypeFlags#WithFit"),
	/** This polyline is the result of a <em>spline fit</em>. */
	Spline(2, "AcPolyline#TypeFlags#Spline"),
	/** This is a 3D polyline. */
	ThreeDimensional(3, "AcPolyline#TypeFlags#3D"),
	/** This is a polygon mesh. */
	Mesh(4, "AcPolyline#TypeFlags#Mesh"),
	/** The polygon mesh is closed. */
	MeshClosed(5, "AcPolyline#TypeFlags#MeshClosed"),
	/** This polyline is a polyface mesh. */
	PolyFace(6, "AcPolyline#TypeFlags#PolyFace"),
	/** This polyline defines a <em>continuous</em> linetype pattern. */
	ContinuousLineType(7, "AcPolyline#TypeFlags#Continuous")
	;

	private final BitSetOperations bitMapper;
	private final String label;

	// private constructor
	private PolylineTypeFlags(int bit, String key)
	{
		// The number is the bit index within the group code 70 value, so Mesh at index 4 stands
		// for value 16.
		this.bitMapper = CodecRegistry.of(bit);
		this.label = key;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public boolean isSubsetOf(BitField flags)
	{
		return bitMapper.isSubsetOf(flags);
	}

	@Override
	public BitField and(BitField addend)
	{
		return bitMapper.and(addend);
	}

	@Override
	public BitField or(BitField flags)
	{
		return bitMapper.or(flags);
	}

	public static EnumFlags<PolylineTypeFlags> fromFlags(int flags)
	{
		// Converts a 16-bit group code 70 value into a flag set.
		return EnumFlags.fromShort(flags, PolylineTypeFlags.class);
	}

	/**
	 * An empty set, used for newly created 2D polylines.
	 */
	public static final EnumFlags<PolylineTypeFlags> NONE = EnumFlags.EMPTY_16.cast(PolylineTypeFlags.class);
	public static final EnumFlags<PolylineTypeFlags> THREE_D_ONLY = EnumFlags.ofElementsInterned16(ThreeDimensional);
	public static final EnumFlags<PolylineTypeFlags> MESH_ONLY = EnumFlags.ofElementsInterned16(Mesh);
	public static final EnumFlags<PolylineTypeFlags> POLYFACE_ONLY = EnumFlags.ofElementsInterned16(PolyFace);
	/**
	 * DEFAULT_2D and DEFAULT_3D are what getDefaultFlags returns for the property info of group
	 * code 70.
	 */
	public static final EnumFlags<PolylineTypeFlags> DEFAULT_2D = EnumFlags.ofElementsInterned16(WithFit, Spline, Closed, ContinuousLineType);
	public static final EnumFlags<PolylineTypeFlags> DEFAULT_3D = EnumFlags.ofElementsInterned16(ThreeDimensional, Spline, Closed, ContinuousLineType);
	public static final EnumFlags<PolylineTypeFlags> MESH_FLAGS = EnumFlags.ofElementsInterned16(Mesh, MeshClosed, Closed, Spline);
	/**
	 * The same instance as POLYFACE_ONLY, not a separate set.
	 */
	public static final EnumFlags<PolylineTypeFlags> POLYFACE_ALIAS = POLYFACE_ONLY;
	private static final EnumFlags<PolylineTypeFlags> ALL = EnumFlags.ofElementsInterned16(values());
}
