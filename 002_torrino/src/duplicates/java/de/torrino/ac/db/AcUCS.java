/*
 * Models one user coordinate system table record: an origin, X and Y axis vectors, an elevation,
 * optional links to other UCS records and per-view orthographic offsets. DXF reading arrives group
 * by group through the three setGroup overloads. Group 71 picks an orthographic type and parks it
 * in the read state, so the 13/23/33 groups that follow build that type's offset. Group 346 is
 * handed to a handle resolver that later sets the base UCS. write emits the same groups back, but
 * only AutoCAD 2000 and newer targets get the elevation, base handle and orthographic pairs.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.EnumMap;
import java.util.Map;

public class AcUCS extends AcFlaggedTable<AcUCS> {
	public static final String DXF_RECORD_NAME = "UCS";
	public static final String AUTOCAD_CLASS_NAME = "AcDbUCSTableRecord";

	/**
	 * Read-state key for the orthographic type chosen by the most recent group 71; it carries that
	 * choice to the 13/23/33 groups that follow.
	 */
	private static final String CURRENT_ORTHO_TYPE = DXF_RECORD_NAME + ".orthoType";

	public static final String PROPERTY_UCS = "AC.UCS";

	/** The UCS origin point (10/20/30)  */
	@NotNull private IPoint3D origin = IPoint3D.ZERO;

	/** The UCS X-axis (11/21/31) */
	@NotNull private IVector3D xAxis = IVector3D.X_AXIS;

	/** The UCS Y-axis (12/22/32) */
	@NotNull private IVector3D yAxis = IVector3D.Y_AXIS;

	/** The UCS elevation (146) */
	private double elevation = 0.0;

	/** The base UCS handle (346). */
	private AcUCS baseUCS = null;

	/** The named UCS. */
	private AcUCS namedUCS = null;  

	/** The set of orthographic offsets */
	private Map<OrthographicType, IVector3D> orthographicOffsets;

	/**
	 * Nameless constructor used by create() to make an empty record that deepCopyFrom then fills.
	 */
	protected AcUCS(@NotNull Drawing drawing) {
		this("", drawing);
	}

	public AcUCS(@NotNull String name, @NotNull Drawing drawing) {
		super(name, drawing);
	}
	
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> aSource, @NotNull CloneContext aContext) {
		super.deepCopyFrom(aSource, aContext);

		final AcUCS src = (AcUCS) aSource;
		origin = src.origin;
		xAxis = src.xAxis;
		yAxis = src.yAxis;
		elevation = src.elevation;
		// Both links go through the clone context with SharedCreate; the lambda gives the context
		// a way to store the cloned record into this field.
		baseUCS = getDeepCloneOf(src.baseUCS, aContext, CloneContext.CloneCreation.SharedCreate, baseUCS -> this.baseUCS = baseUCS);
		namedUCS = getDeepCloneOf(src.namedUCS, aContext, CloneContext.CloneCreation.SharedCreate, namedUCS -> this.namedUCS = namedUCS);
		// The offsets map is copied so source and clone never share one map; a null map stays
		// null.
		if (src.orthographicOffsets != null) {
			orthographicOffsets = new EnumMap<>(src.orthographicOffsets);
		}
	}

	@Override
	protected void collectReferences(@NotNull HandleCollector aCollector) {
		super.collectReferences(aCollector);

		aCollector.add(baseUCS);
		aCollector.add(namedUCS);
	}

	@Override
	@Nullable
	public AcUCS getSameObject(@NotNull Drawing drawing) {
		return drawing.getUserCoordinateSystem(getName());
	}

	@Override
	@NotNull
	protected AcUCS create(@NotNull Drawing drawing) {
		return new AcUCS(drawing);
	}

	@NotNull
	public IPoint3D getOrigin() {
		return origin;
	}

	public void setOrigin(@NotNull IPoint3D origin) {
		// A copy is stored, so later changes to the caller's point do not move this UCS.
		this.origin = origin.getCopy();
	}

	@NotNull
	public IVector3D getXAxis() {
		return xAxis;
	}

	public void setXAxis(@NotNull IVector3D xAxis) {
		// Only the unit-length vector is kept, e.g. (3,4,0) becomes (0.6,0.8,0); a vector whose
		// normalized form equals ZERO raises IllegalArgumentException.
		IVector3D normalized = xAxis.getNormalized();
		if (TrafoUtil.equals(normalized, IVector3D.ZERO)) {
			throw new IllegalArgumentException("xAxis cannot be normalized!");
		}
		this.xAxis = normalized;
	}

	@NotNull
	public IVector3D getYAxis() {
		return yAxis;
	}

	public void setYAxis(@NotNull IVector3D yAxis) {
		IVector3D normalized = yAxis.getNormalized();
		if (TrafoUtil.equals(normalized, IVector3D.ZERO)) {
			throw new IllegalArgumentException("yAxis cannot be normalized!");
		}
		this.yAxis = normalized;
	}

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	@Nullable
	public AcUCS getBaseUCS() {
		return baseUCS;
	}

	public void setBaseUCS(@Nullable AcUCS aBaseUcs) {
		baseUCS = aBaseUcs;
	}

	@Nullable
	public AcUCS getNamedUCS() {
		return namedUCS;
	}

	public void setNamedUCS(@Nullable AcUCS aNamedUcs) {
		namedUCS = aNamedUcs;
	}

	@NotNull
	public IVector3D getOrthographicOffset(@NotNull OrthographicType aOrthographicType) {
		// Any type without a stored entry, including every type when the map is null, reads as
		// ZERO.
		if (orthographicOffsets != null) {
			IVector3D retval = orthographicOffsets.get(aOrthographicType);
			if (retval != null) {
				return retval;
			}
		}
		return IVector3D.ZERO;
	}

	public void setOrthographicOffset(@NotNull OrthographicType aOrthographicType, @NotNull IVector3D aOffset) {
		// A zero offset means "no offset": the entry is removed and an empty map is dropped to
		// null, so absent and zero behave the same for getOrthographicOffset.
		if (TrafoUtil.equals(aOffset, IVector3D.ZERO)) {
			if (orthographicOffsets != null) {
				orthographicOffsets.remove(aOrthographicType);
				if (orthographicOffsets.isEmpty()) {
					orthographicOffsets = null;
				}
			}
		} else {
			if (orthographicOffsets == null) {
				orthographicOffsets = new EnumMap<>(OrthographicType.class);
			}
			orthographicOffsets.put(aOrthographicType, aOffset.getCopy());
		}
	}

	@Override
	public boolean setGroup(short aSubClass, short aValue, @NotNull DxfReadState aData) {
		switch (aSubClass) {
			// fromInternal maps out-of-range values to None, and the 13/23/33 groups later refuse
			// None.
			case 71:
				final OrthographicType orthoType = OrthographicType.fromInternal(aValue);
				if (orthoType != null) {
					aData.setTemporaryData(CURRENT_ORTHO_TYPE, orthoType);
				} else {
					aData.removeTemporaryData(CURRENT_ORTHO_TYPE);
				}
				break;
			case 79:
				// Group 79 is only checked; a nonzero value is logged and otherwise ignored.
				if (aValue != 0) {
					Debug.warn("Group 79 of UCS is not 0 but %0!", aValue);
				}
				break;
			default:
				return super.setGroup(aSubClass, aValue, aData);
		}
		return true;
	}

	@Override
	public boolean setGroup(short aSubClass, double aValue, @NotNull DxfReadState aData) {
		switch (aSubClass) {
			case 10:
			case 20:
			case 30:
				// CoordHelper replaces the single coordinate picked by the group code (10 x, 20 y,
				// 30 z) and keeps the other two.
				origin = CoordHelper.set(origin, aSubClass, aValue);
				break;
			case 11:
			case 21:
			case 31:
				xAxis = CoordHelper.set(xAxis, aSubClass, aValue);
				break;
			case 12:
			case 22:
			case 32:
				yAxis = CoordHelper.set(yAxis, aSubClass, aValue);
				break;
			case 146:
				elevation = aValue;
				break;
			case 13:
			case 23:
			case 33:
				// Example: 71=1 selects Top, then 13=5.0 sets Top's x to 5. A partial offset that
				// is still zero is removed again by setOrthographicOffset, but
				// getOrthographicOffset then returns ZERO, so building continues correctly.
				// Without a type, or with None, false reports the group as unhandled.
				OrthographicType orthoType = (OrthographicType) aData.getTemporaryData(CURRENT_ORTHO_TYPE);
				if (orthoType != null && orthoType != OrthographicType.None) {
					setOrthographicOffset(orthoType, CoordHelper.set(getOrthographicOffset(orthoType), aSubClass, aValue));
				} else {
					return false;
				}
				break;
			default:
				return super.setGroup(aSubClass, aValue, aData);
		}
		return true;
	}

	@Override
	public boolean setGroup(short aSubClass, @NotNull String aValue, @NotNull DxfReadState aData) {
		switch (aSubClass) {
			case 346:
				// The handle string is parsed now, but baseUCS is only assigned when the read
				// state runs the resolver, so it stays null until then.
				aData.addHandleResolver(AcHandle.parseHandle(aValue), aHandle -> baseUCS = aHandle.getObjectAs(AcUCS.class));
				break;
			default:
				return super.setGroup(aSubClass, aValue, aData);
		}
		return true;
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter aWriter) throws AcException {
		writePreamble(aWriter);

		// 10/20/30
		aWriter.write(10, origin);
		// 11/21/31
		aWriter.write(11, xAxis);
		// 12/22/32
		aWriter.write(12, yAxis);
		
		// Targets older than AutoCAD 2000 get only the origin and the two axes.
		if (aWriter.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
			// 79
			aWriter.writeInt16(79, 0);
			// 146
			aWriter.writeFloat(146, elevation);
			// 346
			aWriter.writeHandle(346, baseUCS, false);
			// ortho data
			if (orthographicOffsets != null) {
				// Walking the enum in declaration order gives a fixed output order. The ordinal
				// written to group 71 is the value that fromInternal turns back into the type.
				for (OrthographicType type : OrthographicType.values()) {
					IVector3D offset = orthographicOffsets.get(type);
					if (offset != null) {
						// 71
						aWriter.writeInt16(71, type.ordinal());
						// 13/23/33
						aWriter.write(13, offset);
					}
				}
			}
		}
	}

	@NotNull
	@Override
	public String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}

	@Override
	@NotNull
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	// Flagged

	@Override
	public void addToCollector(@NotNull AcTableEntryCollector aCollector) {
		aCollector.addTableEntry(this);
	}

	@Override
	public boolean removeFromCollector(@NotNull AcTableEntryCollector aCollector) {
		return aCollector.removeTableEntry(this);
	}

	@NotNull 
	@Override
	public ClashStatus checkClash() {
		// ForbiddenClash whenever the drawing's UCS table already holds a key equal to this
		// record's name.
		return isClashing(getName()) ? ClashStatus.ForbiddenClash : ClashStatus.NoClash;
	}

	@Override
	public boolean isClashing(@NotNull String aClashName) {
		return getDrawing().getTables().getTableUCS().containsKey(aClashName);
	}

	@NotNull
	@Override
	public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver aResolver) {
		return aResolver.resolve(this);
	}

	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Venial;
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return getBasicPrivacyLeakFlags();
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return getBasicPrivacyLeakFlags();
	}

	/**
	 * The ordinals are the group-71 values: None 0, Top 1, Bottom 2, Front 3, Back 4, Left 5,
	 * Right 6.
	 */
	public enum OrthographicType {
		None,
		Top,
		Bottom,
		Front,
		Back,
		Left,
		Right,
		;

		private static final OrthographicType[] VALUES = values();

		@NotNull
		public static OrthographicType fromInternal(int aInternalType) {
			return Enums.getEnumFromOrdinal(VALUES, aInternalType, None);
		}
	}

}
