/*
 * Abstract base for polyline vertex entities, generic over the position type PT. Each subclass
 * supplies a 3D view of the position, its DXF subclass marker and the type flags it allows. It
 * holds a 16-bit type-flag mask and a position, and its setters fire property changes only on a
 * real change. write emits the preamble, the subclass marker, group 70 with the flags and 10/20/30
 * from getPosition3D. Attaching a vertex to an owner copies the owner's layer, colour and line
 * weight onto it.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

public abstract class AcVertex<T extends AcVertex<T, PT>, PT extends Copyable<PT>> extends AcEntity<T> {
	public static final String ENTITY_TYPE = "VERTEX";

	public static final String AUTOCAD_CLASS_NAME = "AcDbVertex";

	public static final String PROPERTY_TYPE = "AC.VERTEX.type";
	public static final String PROPERTY_POSITION = "AC.VERTEX.position";

	protected static final String I18N_PREFIX = "AcVertex#";
	private static final String I18N_TF_PREFIX = I18N_PREFIX + "TypeFlag#";
	static final String I18N_TAG_TYPEFLAG_CURVE_FIT = I18N_TF_PREFIX + "CurveFit";
	static final String I18N_TAG_TYPEFLAG_TANGENT = I18N_TF_PREFIX + "Tangent";
	static final String I18N_TAG_TYPEFLAG_SPLINE_FIT = I18N_TF_PREFIX + "SplineFit";
	static final String I18N_TAG_TYPEFLAG_SPLINE_CONTROL = I18N_TF_PREFIX + "SplineControl";
	static final String I18N_TAG_TYPEFLAG_3D = I18N_TF_PREFIX + "3D";
	static final String I18N_TAG_TYPEFLAG_POLY_MESH = I18N_TF_PREFIX + "PolyMesh";
	static final String I18N_TAG_TYPEFLAG_POLY_FACE = I18N_TF_PREFIX + "PolyFace";

	/**
	 * Each constant delegates its bit tests to a flag built from its index; no constant uses index
	 * 2.
	 */
	public static enum TypeFlags implements BitFlag, SimpleI18nTagProvider {
		CurveFit(0, I18N_TAG_TYPEFLAG_CURVE_FIT),
		ValidTangent(1, I18N_TAG_TYPEFLAG_TANGENT),
		SplineFit(3, I18N_TAG_TYPEFLAG_SPLINE_FIT),
		SplineControl(4, I18N_TAG_TYPEFLAG_SPLINE_CONTROL),
		Polyline3D(5, I18N_TAG_TYPEFLAG_3D),
		PolyMesh(6, I18N_TAG_TYPEFLAG_POLY_MESH),
		PolyFace(7, I18N_TAG_TYPEFLAG_POLY_FACE),;

		@NotNull
		private final BitFlag flag;
		@NotNull
		private final String i18nTag;

		TypeFlags(int index, @NotNull String i18nTag) {
			this.flag = SimpleBitFlag.get(index);
			this.i18nTag = i18nTag;
		}

		@NotNull
		@Override
		public String getI18nTag() {
			return i18nTag;
		}

		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(i18nTag);
		}

		@Override
		public boolean isSetIn(@NotNull BitMask aMask) {
			return flag.isSetIn(aMask);
		}

		@NotNull
		@Override
		public BitMask setIn(@NotNull BitMask aMask) {
			return flag.setIn(aMask);
		}

		@NotNull
		@Override
		public BitMask clearIn(@NotNull BitMask aMask) {
			return flag.clearIn(aMask);
		}

		// things used by descendants

		public static final EnumBitMask<TypeFlags> NONE = EnumBitMask.NONE16.cast(TypeFlags.class);

		public static final EnumBitMask<TypeFlags> POLYFACE_VERTEX = EnumBitMask.get16(PolyMesh, PolyFace);

		public static final EnumBitMask<TypeFlags> ANY_APPROXIMATED = EnumBitMask.get16(CurveFit, SplineFit);

		public static final EnumBitMask<TypeFlags> POLYFACE_FACE = EnumBitMask.get16(PolyFace);

		public static final EnumBitMask<TypeFlags> ANY_2D = EnumBitMask.combine(CurveFit, ValidTangent, SplineFit, SplineControl);

		public static final EnumBitMask<TypeFlags> ANY_3D = EnumBitMask.combine(Polyline3D, SplineFit, SplineControl);

		public static final EnumBitMask<TypeFlags> ANY_MESH = EnumBitMask.combine(PolyMesh, SplineFit, SplineControl);

		@NotNull
		public static EnumBitMask<TypeFlags> fromInternal(int internalMask) {
			return EnumBitMask.get16(internalMask, TypeFlags.class);
		}
	}

	@NotNull
	protected EnumBitMask<TypeFlags> typeFlags;

	@NotNull
	protected PT position;

	protected AcVertex(@NotNull Drawing drawing, @NotNull PT position, @NotNull EnumBitMask<TypeFlags> typeFlags) {
		super(drawing);
		// The position is copied so the caller's object is never shared; the flag mask is stored
		// as given.
		this.position = position.getCopy();
		this.typeFlags = typeFlags;
	}

	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> aSource, @NotNull CloneContext aContext) {
		super.deepCopyFrom(aSource, aContext);

		@SuppressWarnings("unchecked")
		final AcVertex<?, PT> src = (AcVertex<?, PT>) aSource;
		//noinspection unchecked
		position = src.position.getCopy();
		typeFlags = src.typeFlags;
	}

	protected void setOwner(@Nullable AcEntity<?> aOwner) {
		AcHandledObject<?> oldOwner = getOwner();
		// Re-owning is logged as an error if an old owner exists and either the new owner differs
		// or the vertex is active. It is only refused with an exception when the old owner is a
		// polyline; otherwise it proceeds.
		if (oldOwner != null && aOwner != null && (oldOwner != aOwner || isActive())) {
			Debug.error("Adding already owned vertex! Old: %0, New: %1", oldOwner, aOwner);
			AcPolyline<?, ?, ?> polyline = oldOwner.as(AcPolyline.class, LookupFlags.ALLOW_FAILURE);
			if (polyline != null) {
				throw new AcInternalException(String.format("Cannot add vertex %s to different polyline!", this));
			}
		}
		super.setOwner(aOwner);
		if (aOwner != null) {
			// Runs after super.setOwner, and it overwrites any layer, colour or line weight set on
			// the vertex beforehand.
			inheretAttributesFromPolyline(aOwner);
		}
	}

	/**
	 * Returns the vertex type flags.
	 *
	 * @return The current type flags
	 */
	@NotNull
	public EnumBitMask<TypeFlags> getTypeFlags() {
		return typeFlags;
	}

	protected void setTypeFlags(@NotNull EnumBitMask<TypeFlags> typeFlags) {
		// Masks are compared with equals; an equal mask fires no PROPERTY_TYPE event.
		if (!typeFlags.equals(this.typeFlags)) {
			EnumBitMask<TypeFlags> oldTypeFlags = this.typeFlags;
			this.typeFlags = typeFlags;
			firePropertyChange(PROPERTY_TYPE, oldTypeFlags, typeFlags);
		}
	}

	/**
	 * Sets the given type flag.
	 *
	 * @param aFlag The flag to set
	 */
	protected void setTypeFlag(@NotNull TypeFlags aFlag) {
		// The mask returned by set goes through setTypeFlags, so listeners hear of the change only
		// when the bit was not already set.
		setTypeFlags(typeFlags.set(aFlag));
	}

	/**
	 * Clears the given type flag.
	 *
	 * @param aFlag The flag to clear
	 */
	protected void clearTypeFlag(@NotNull TypeFlags aFlag) {
		setTypeFlags(typeFlags.clear(aFlag));
	}

	/**
	 * Returns the position.
	 *
	 * @return The currently set position.
	 */
	@NotNull
	public PT getPosition() {
		return position;
	}

	/**
	 * Sets a new position.
	 *
	 * @param aPosition The position to set
	 */
	public void setPosition(@NotNull PT aPosition) {
		// An equal position is ignored. Otherwise a copy is stored, and the event reports the old
		// object and that stored copy.
		if (!aPosition.equals(position)) {
			PT oldPosition = position;
			position = aPosition.getCopy();
			firePropertyChange(PROPERTY_POSITION, oldPosition, position);
		}
	}

	// AcDbObject
	@Override
	public boolean setGroup(short aSubClass, short aValue, @NotNull DxfReadState aState) {
		switch (aSubClass) {
			case 70:
				// The DXF read path assigns the mask directly and fires no property event.
				typeFlags = TypeFlags.fromInternal(aValue);
				return true;
		}
		return super.setGroup(aSubClass, aValue, aState);
	}

	// AcEntity
	@NotNull
	@Override
	public String getEntityType() {
		return ENTITY_TYPE;
	}

	/**
	 * @inheritDoc
	 *
	 * AcDbVertex does not need this.
	 *
	 * @param aVersion The target version
	 * @return <code>false</code>
	 */
	@Override
	protected boolean needsClassRegister(@NotNull AcVersion aVersion) {
		return false;
	}

	@Nullable
	@Override
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	@NotNull
	public abstract String getVertexSubClassName();

	public abstract IPoint3D getPosition3D();

	protected void inheretAttributesFromPolyline(@NotNull AcEntity<?> aPolyline) {
		setLayer(aPolyline.getLayer());
		setAcColor(aPolyline.getAcColor());
		setLineWeightEnum(aPolyline.getLineWeightEnum());
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter aWriter) throws AcException {
		writePreamble(aWriter, false);

		writeSubclassMarker(aWriter, getVertexSubClassName());

		// 70
		aWriter.writeInt16(70, typeFlags.getBitMask().low32(), 0);
		// 10/20/30
		aWriter.write(10, getPosition3D());
	}

	@NotNull
	public abstract EnumBitMask<TypeFlags> getPossibleTypeFlags();

	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> aCollector) {
		super.collectProperties(aCollector);

		// The editor receives every TypeFlags value, the current mask and the subset the subclass
		// permits, all tied to group 70.
		aCollector.accept(ObjectPropertyInfo.get("infVERTEXtype", typeFlags,
			new EnumBitMaskPropertyInfoProvider(TypeFlags.values(), typeFlags, getPossibleTypeFlags()),
			70));
	}

	@Override
	@NotNull
	public MissingSeverity getMissingSeverity() {
		// Vertices rank as Substantial when missing, unlike Venial table records such as UCS.
		return MissingSeverity.Substantial;
	}

	// Flagged	
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return getBasicPrivacyLeakFlagsDwg();
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return getBasicPrivacyLeakFlagsDxf();
	}

}
