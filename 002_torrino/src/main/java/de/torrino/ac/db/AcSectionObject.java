package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * Section object entity.
 */
public class AcSectionObject extends AcEntity<AcSectionObject> {

	/** The dxf entity name. */
	public static final String ENTITY_TYPE = "SECTIONOBJECT";
	/** The AutoCAD class name. */
	public static final String AUTOCAD_CLASS_NAME = "AcDbSection";

	/**
	 * The Section entity has the following possible section states.
	 */
	public enum SectionState {
		/** The plane SectionState. */
		Plane,
		/** The boundary SectionState. */
		Boundary,
		/** The volume SectionState. */
		Volume,
		/** The slice SectionState. */
		Slice;

		/** List of all enum elements. */
		@NotNull
		public static final Indexable<SectionState> VALUES = Indexable.viewArray(values());

		/**
		 * Gets the enum state from internal representation.
		 *
		 * @param value the value
		 * @return the corresponding state
		 */
		@Nullable
		public static SectionState fromInternal(int value) {
			// Returns null for an ordinal outside 0..3.
			return Enums.getEnumFromOrdinal(VALUES, value);
		}

		/**
		 * Gets the enum state from internal representation with fall back.
		 *
		 * @param value the value
		 * @return the corresponding state, or the given default
		 */
		@NotNull
		public static SectionState fromInternal(int value, @NotNull SectionState def) {
			return Enums.getEnumFromOrdinal(VALUES, value, def);
		}
	}

	@NotNull
	private SectionState sectionState = SectionState.Plane;
	/**
	 * Kept as the raw group 91 integer with no bit meaning applied, so unknown bits survive a
	 * read/write round trip.
	 */
	private int sectionFlagsValue;
	@NotNull
	private String name = "";
	@NotNull
	private IVector3D verticalDirection = IVector3D.Z_AXIS;
	private double topHeight;
	private double bottomHeight;
	private short indicatorTransparency;
	@NotNull
	private AcColor indicatorColor = AcColor.BYLAYER_COLOR;
	@NotNull
	private final ArrayList<IPoint3D> vertices = new ArrayList<>();
	@NotNull
	private final ArrayList<IPoint3D> backLineVertices = new ArrayList<>();
	@Nullable
	private AcSectionSettings sectionSettings;

	/**
	 * Constructor.
	 *
	 * @param d the drawing to add this object to
	 */
	public AcSectionObject(@NotNull Drawing d) {
		super(d);
	}

	// ---------------------------------------- Cloning Mechanism

	/**
	 * Make a deep copy of the entity.
	 *
	 * @param source the source object
	 * @param context the context of the copy operation
	 */
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
		super.deepCopyFrom(source, context);
		AcSectionObject otherObject = (AcSectionObject) source;
		this.sectionState = otherObject.sectionState;
		this.sectionFlagsValue = otherObject.sectionFlagsValue;
		this.name = otherObject.name;
		// The vector is copied so source and clone cannot share a mutable direction.
		this.verticalDirection = otherObject.verticalDirection.getCopy();
		this.topHeight = otherObject.topHeight;
		this.bottomHeight = otherObject.bottomHeight;
		this.indicatorTransparency = otherObject.indicatorTransparency;
		this.indicatorColor = otherObject.indicatorColor;
		fill(this.vertices, otherObject.vertices);
		fill(this.backLineVertices, otherObject.backLineVertices);
		if (otherObject.sectionSettings != null) {
			// SharedCreate: the copies link to one settings copy shared within the operation, set
			// once the settings object is cloned.
			context.addCloneListener(otherObject.sectionSettings.getHandle(), CloneContext.CloneCreation.SharedCreate, (h1, h2) -> {
				sectionSettings = h2.getObjectAs(AcSectionSettings.class);
			});
		}
	}


	/**
	 * Gets the section state.
	 *
	 * @return the section state
	 */
	@NotNull
	public SectionState getSectionState() {
		return sectionState;
	}

	/**
	 * Sets the section state.
	 *
	 * @param sectionState the new section state
	 */
	public void setSectionState(@NotNull SectionState sectionState) {
		this.sectionState = sectionState;
	}

	/**
	 * Gets the section flags value.
	 *
	 * @return the section flags value
	 */
	public int getSectionFlagsValue() {
		return sectionFlagsValue;
	}

	/**
	 * Sets the section flags value.
	 *
	 * @param sectionFlagsValue the new section flags value
	 */
	public void setSectionFlagsValue(int sectionFlagsValue) {
		this.sectionFlagsValue = sectionFlagsValue;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@NotNull
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(@NotNull String name) {
		this.name = name;
	}

	/**
	 * Gets the vertical direction.
	 *
	 * @return the vertical direction
	 */
	@NotNull
	public IVector3D getVerticalDirection() {
		return verticalDirection;
	}

	/**
	 * Sets the vertical direction.
	 *
	 * @param vd the new vertical direction
	 */
	public void setVerticalDirection(@NotNull IVector3D vd) {
		// A copy is stored so that later changes to the caller's vector do not reach this entity.
		this.verticalDirection = vd.getCopy();
	}

	/**
	 * Gets the top height.
	 *
	 * @return the top height
	 */
	public double getTopHeight() {
		return topHeight;
	}

	/**
	 * Sets the top height.
	 *
	 * @param topHeight the new top height
	 */
	public void setTopHeight(double topHeight) {
		this.topHeight = topHeight;
	}

	/**
	 * Gets the bottom height.
	 *
	 * @return the bottom height
	 */
	public double getBottomHeight() {
		return bottomHeight;
	}

	/**
	 * Sets the bottom height.
	 *
	 * @param bottomHeight the new bottom height
	 */
	public void setBottomHeight(double bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	/**
	 * Gets the indicator transparency.
	 *
	 * @return the indicator transparency
	 */
	public short getIndicatorTransparency() {
		return indicatorTransparency;
	}

	/**
	 * Sets the indicator transparency.
	 *
	 * @param it the new indicator transparency
	 */
	public void setIndicatorTransparency(short it) {
		this.indicatorTransparency = it;
	}

	/**
	 * Gets the indicator color.
	 *
	 * @return the indicator color
	 */
	@NotNull
	public AcColor getIndicatorColor() {
		return indicatorColor;
	}

	/**
	 * Sets the indicator color.
	 *
	 * @param ic the new indicator color
	 */
	public void setIndicatorColor(@NotNull AcColor ic) {
		this.indicatorColor = ic;
	}

	// --------------------------------------------------

	/**
	 * Gets the vertices.
	 *
	 * @return an unmodifiable list of vertices
	 */
	@NotNull
	public Indexable<IPoint3D> getVertices() {
		return Indexable.viewList(vertices);
	}

	/**
	 * Sets the vertices.
	 *
	 * @param vertices the new vertices
	 */
	public void setVertices(@NotNull Collection<IPoint3D> vertices) {
		fill(this.vertices, vertices);
	}

	/**
	 * Sets the vertices.
	 *
	 * @param vertices the new vertices
	 */
	public void setVertices(@NotNull Countable<IPoint3D> vertices) {
		fill(this.vertices, vertices);
	}

	/**
	 * Gets the back line vertices.
	 *
	 * @return the back line vertices
	 */
	@NotNull
	public ArrayList<IPoint3D> getBackLineVertices() {
		// Returns the live list, not a view, so changes by callers affect this entity directly.
		return backLineVertices;
	}

	/**
	 * Sets the back line vertices.
	 *
	 * @param backLineVertices the new back line vertices
	 */
	public void setBackLineVertices(@NotNull Collection<IPoint3D> backLineVertices) {
		fill(this.backLineVertices, backLineVertices);
	}

	/**
	 * Sets the back line vertices.
	 *
	 * @param backLineVertices the new back line vertices
	 */
	public void setBackLineVertices(@NotNull Countable<IPoint3D> backLineVertices) {
		fill(this.backLineVertices, backLineVertices);
	}

	// --------------------------------------------------

	/**
	 * Gets the section settings.
	 *
	 * @return the section settings
	 */
	@Nullable
	public AcSectionSettings getSectionSettings() {
		return sectionSettings;
	}

	/**
	 * Sets the section settings.
	 *
	 * @param ss the new section settings
	 */
	public void setSectionSettings(@NotNull AcSectionSettings ss) {
		this.sectionSettings = ss;
	}

	// --------------------------------------------------


	@NotNull
	@Override
	protected AcSectionObject create(@NotNull Drawing drawing) {
		return new AcSectionObject(drawing);
	}

	// --------------------------------------------------

	/**
	 * Whether this object needs a class register.
	 *
	 * @param version the current version of this drawing
	 * @return {@code true}, if this object needs a class register
	 */
	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		return true;
	}

	/**
	 * Returns the capability flags for this object.
	 *
	 * @return the capability flags for this object
	 */
	@NotNull
	@Override
	public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return CapabilityFlags.CLONE_NO_PROXY_WARN;
	}

	// --------------------------------------------------

	@Override
	public void accept(@NotNull AcEntityVisitor v) {
		v.visit(this);
	}

	@Override
	public <S> void convert(@NotNull AcConverter<S> converter, S state) {
		converter.convert(this, state);
	}

	@NotNull
	@Override
	public String getEntityType() {
		return ENTITY_TYPE;
	}

	@Nullable
	@Override
	public AcConverter.EntityTypeEnum getEntityTypeEnum() {
		return AcConverter.ENTITY_TYPE_SECTIONOBJECT;
	}

	@Override
	public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo,
	                      @NotNull RayBoundsHandling rayBoundsHandling, boolean includeHidden) {
		// Only the vertex lists count toward the bounds. Heights and direction are ignored, and
		// nothing is added when both lists are empty.
		bounds.addAll(Types.view(vertices, trafo::mult));
		bounds.addAll(Types.view(backLineVertices, trafo::mult));
	}

	@Override
	public void translate(double dx, double dy, double dz) throws AcException {
		// Only the point lists move. The direction and heights are relative values and stay as
		// they are.
		Transformation3D trafo = Transformation3D.createTranslation(dx, dy, dz);
		vertices.replaceAll(trafo::mult);
		backLineVertices.replaceAll(trafo::mult);
	}

	// --------------------------------------------------

	/**
	 * Returns the severity for a missing mandatory object of this type.
	 *
	 * @return the severity
	 */
	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Venial;
	}

	/**
	 * Returns the privacy-leak-flags describing what kind of personal information might be stored
	 * in properties of this object when saved into a dwg file.
	 *
	 * @return the privacy-leak-flags
	 */
	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return PrivacyLeakFlags.NONE;
	}

	/**
	 * Returns the privacy-leak-flags describing what kind of personal information might be stored
	 * in properties of this object when saved into a dxf file.
	 *
	 * @return the privacy-leak-flags
	 */
	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return PrivacyLeakFlags.NONE;
	}

	@Override
	@Nullable
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	// --------------------------------------------------

	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> list) {
		super.collectProperties(list);
		list.accept(ObjectPropertyInfo.get("infSectionName", name, 1));
		list.accept(ObjectPropertyInfo.get("infSectionSettings", sectionSettings, sectionSettings, 360));
		list.accept(ObjectPropertyInfo.get("infSectionVerticalDirection", verticalDirection, 10, 20, 30));
		list.accept(ObjectPropertyInfo.get("infSectionTopHeight", topHeight, 40));
		list.accept(ObjectPropertyInfo.get("infSectionBottomHeight", bottomHeight, 41));
		list.accept(ObjectPropertyInfo.get("infSectionIndicatorTransparency", indicatorTransparency, 70));
		list.accept(ObjectPropertyInfo.get("infSectionIndicatorColor", indicatorColor, 62));
		// Indexes shown to users start at 1.
		int idx = 0;
		for (IPoint3D vertex : vertices) {
			idx++;
			list.accept(ObjectPropertyInfo.get("infSectionVertex", new Object[] { idx }, vertex, 11, 21, 31));
		}
		idx = 0;
		for (IPoint3D vertex : backLineVertices) {
			idx++;
			list.accept(ObjectPropertyInfo.get("infSectionBackLineVertex", new Object[] { idx }, vertex, 11, 21, 31));
		}
	}

	// --------------------------------------------------

	@Override
	public boolean setGroup(short code, double value, @NotNull DxfReadState s) {
		switch (code) {
		case 10:
		case 20:
		case 30:
			verticalDirection = CoordHelper.set(verticalDirection, code, value);
			return true;
		case 11:
			// Group 11 starts a new vertex with y and z zeroed. The 21/31 groups that follow fill
			// in the rest.
			vertices.add(new ImmutablePoint3D(value, 0, 0));
			return true;
		case 21:
		case 31: {
			// Assumes a preceding 11. A 21 or 31 with no vertex yet gives index -1 and throws.
			int lastIndex = vertices.size() - 1;
			vertices.set(lastIndex, CoordHelper.set(vertices.get(lastIndex), code, value));
			return true;
		}
		case 12:
			backLineVertices.add(new ImmutablePoint3D(value, 0, 0));
			return true;
		case 22:
		case 32: {
			// Same rule for back line points: a 22 or 32 needs an earlier 12.
			int lastIndex = backLineVertices.size() - 1;
			backLineVertices.set(lastIndex, CoordHelper.set(backLineVertices.get(lastIndex), code, value));
			return true;
		}
		case 40:
			topHeight = value;
			return true;
		case 41:
			bottomHeight = value;
			return true;

		default:
			return super.setGroup(code, value, s);
		}
	}

	@Override
	public boolean setGroup(short code, short value, @NotNull DxfReadState s) {
		switch (code) {
		case 62:
			// Group 62 counts as the indicator color only inside the section's own class block.
			// Elsewhere it is the entity's normal color.
			if (!s.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
				return super.setGroup(code, value, s);
			}
			// no break
		case 63:
			// Group 63 is used when the color also has a name. The matching 411 name is not
			// applied on read.
			indicatorColor = AcColor.getAcColor(value);
			return true;
		case 70:
			indicatorTransparency = value;
			return true;

		default:
			return super.setGroup(code, value, s);
		}
	}

	@Override
	public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState s) {
		if (s.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (code) {
			case 1:
				this.name = value;
				return true;
			case 360:
				s.addHandleResolver(AcHandle.parseHandle(value), h -> sectionSettings = h.getObjectAs(AcSectionSettings.class));
				return true;
			case 411:
				// The 411 value is consumed without effect, so a named color keeps only its index
				// after reading.
				Debug.warn("Unhandled group code 411 for %0", this);
				return true;

			default:
				break;
			}
		}
		return super.setGroup(code, value, s);
	}

	@Override
	public boolean setGroup(short code, int value, @NotNull DxfReadState s) {
		switch (code) {
		case 90:
			// An unknown ordinal keeps the previous state instead of failing.
			sectionState = SectionState.fromInternal(value, sectionState);
			return true;
		case 91:
			sectionFlagsValue = value;
			return true;
		case 92:
			// Groups 92 and 93 carry counts. They reset the lists rather than pre-size them, so
			// repeated point groups after them do not pile onto older data.
			vertices.clear();
			return true;
		case 93:
			backLineVertices.clear();
			return true;

		default:
			return super.setGroup(code, value, s);
		}
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState s) {
		// Frees the spare capacity left from growing the lists one point at a time during reading.
		vertices.trimToSize();
		backLineVertices.trimToSize();
		return super.finishRead(s);
	}

	// --------------------------------------------------

	@Override
	public void write(@NotNull ExtendedDxfWriter w) throws AcException {
		writePreamble(w, false);
		w.writeInt32(90, sectionState.ordinal());
		w.writeInt32(91, sectionFlagsValue);
		w.write(1, name);
		w.write(10, verticalDirection);
		w.writeFloat(40, topHeight);
		w.writeFloat(41, bottomHeight);
		w.writeInt16(70, indicatorTransparency);
		// A color without a name is written as plain index 62. A named one is written as 63 plus
		// the name in 411, which matches how reading treats 63.
		if (indicatorColor.getColorName() == null) {
			w.writeInt16(62, indicatorColor.getBestMatchingColorIndex());
		} else {
			w.writeInt16(63, indicatorColor.getBestMatchingColorIndex());
			w.write(411, indicatorColor.getColorName());
		}
		// Each count is written just before its points, so a reader clears the list and then
		// rebuilds it.
		w.writeInt32(92, vertices.size());
		for (IPoint3D v : vertices) {
			w.write(11, v);
		}
		w.writeInt32(93, backLineVertices.size());
		for (IPoint3D v : backLineVertices) {
			w.write(12, v);
		}
		// Written even when no settings are set. Handling of null is left to the writer.
		w.writeHandle(360, sectionSettings);

		writeEED(w);
	}
}
