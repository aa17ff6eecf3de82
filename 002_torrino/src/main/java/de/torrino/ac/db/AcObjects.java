package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.EED;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.measure.LengthUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class AcObjects extends AcSection
{
	public static final String SECTION_NAME = "OBJECTS";

	private static final String KEY_RUNNER = "PENDING_OBJECTS_RUNNER";
	private static final boolean ORDER_LIKE_ACAD = Utility.getBooleanParameter("test.objects.ac.order", false);

	private AcDictionary rootDictionary;
	private final AcObjectCollection<AcObject<?>> extensionObjects;

	private UniqueDictionaryView<AcDbColor> colors;
	private UniqueDictionaryView<AcLayout> layouts;
	private UniqueDictionaryView<AcTableStyle> tableStyles;
	private UniqueDictionaryView<AcMaterial> materials;
	private UniqueDictionaryView<AcGroup> groups;
	private UniqueDictionaryView<AcPlotSettings> plotSettings;
	private UniqueDictionaryView<AcSectionViewStyle> sectionViewStyles;
	private UniqueDictionaryView<AcDetailViewStyle> detailViewStyles;
	private UniqueDictionaryView<AcMLeaderStyle> multiLeaderStyles;
	private Map<String, AcScale> scales;

	@NotNull
	static AcObjects createDefaultObjectsSection(@NotNull final Drawing drawing)
	{
		// Handles are set explicitly to fixed values below; the root dictionary gets its handle in
		// the constructor when createDefault is true.
		final AcObjects objects = new AcObjects(drawing, true);
		final AcDictionary root = objects.getRootDictionary();
		AcDictionary dict;
		AcDictionaryWithDefault adwd;
		AcPlaceHolder ph;

		// Group dictionary definition
		dict = new AcDictionary(drawing);
		dict.getHandle().setValue(13);

		// Plot style name dictionary definition
		adwd = new AcDictionaryWithDefault(drawing);
		adwd.getHandle().setValue(14);

		// "Normal" default plot style
		ph = new AcPlaceHolder(drawing);
		ph.getHandle().setValue(15);

		// Color dictionary definition
		final AcDictionary colorDict = new AcDictionary(drawing);
		colorDict.getHandle().setValue(0x6b);

		// Material dictionary definition
		final AcDictionary materialDict = new AcDictionary(drawing);
		materialDict.getHandle().setValue(0x6a);

		{
			// By layer material
			final AcMaterial byLayerMaterial = AcMaterial.makeByLayerMaterial(drawing);
			// The by-layer, by-block and global materials are registered under their own names and
			// soft-owned by the material dictionary.
			materialDict.addEntry(byLayerMaterial.getName(), byLayerMaterial);
			byLayerMaterial.setSoftOwner(materialDict);

			// By block material
			final AcMaterial byBlockMaterial = AcMaterial.makeByBlockMaterial(drawing);
			materialDict.addEntry(byBlockMaterial.getName(), byBlockMaterial);
			byBlockMaterial.setSoftOwner(materialDict);

			// Global material
			final AcMaterial globalMaterial = AcMaterial.makeGlobalMaterial(drawing);
			materialDict.addEntry(globalMaterial.getName(), globalMaterial);
			globalMaterial.setSoftOwner(materialDict);
		}

		// Plot settings dictionary definition
		final AcDictionary plotSettingsDict = new AcDictionary(drawing);
		plotSettingsDict.getHandle().setValue(25L);

		// Scale dictionary definition
		final AcDictionary scaleDict = new AcDictionary(drawing);
		scaleDict.getHandle().setValue(0x10c);

		{
			// Scales
			AcScale.addDefaultScales(scaleDict);
		}

		// Color dictionary
		root.addEntry("ACAD_COLOR", colorDict, false);
		colorDict.setSoftOwner(root);

		// Plot style dictionary
		root.addEntry("ACAD_PLOTSTYLENAME", adwd, false);
		adwd.setSoftOwner(root);

		// Group dictionary
		root.addEntry("ACAD_GROUP", dict, false);
		dict.setSoftOwner(root);

		// Material dictionary
		root.addEntry("ACAD_MATERIAL", materialDict, false);
		materialDict.setSoftOwner(root);

		// Plot settings dictionary
		root.addEntry("ACAD_PLOTSETTINGS", plotSettingsDict, false);
		plotSettingsDict.setSoftOwner(root);

		// Scale dictionary
		root.addEntry("ACAD_SCALELIST", scaleDict, false);
		scaleDict.setSoftOwner(root);

		// "Normal" default plot style
		adwd.setDefault(ph);
		adwd.addEntry("Normal", ph, false);
		ph.setSoftOwner(adwd);

		return objects;
	}

	void populateDefaultObjectsSection()
	{
		final Drawing drawing = getDrawing();
		final AcDictionary root = getRootDictionary();

		// Layout dictionary
		AcDictionary dict = new AcDictionary(drawing);
		dict.getHandle().setValue(0x1a);
		root.addEntry("ACAD_LAYOUT", dict, false);
		dict.setSoftOwner(root);

		// Default layouts
		// Model
		AcBlockRecord b = drawing.getBlockRecord("*Model_Space");
		if (b != null) {
			AcLayout l = createModelLayout(b);
			l.setTabOrder(0);
			// The handle is overwritten after createModelLayout, which may instead return an
			// already existing "Model" layout whose handle then changes.
			l.getHandle().setValue(0x22);
		}
		// Paper
		b = drawing.getBlockRecord("*Paper_Space");
		if (b != null) {
			AcLayout l = createLayout("Layout1", b);
			l.setTabOrder(1);
			l.getHandle().setValue(0xd3);
		}

		// MLeader style dictionary
		dict = new AcDictionary(drawing);
		dict.getHandle().setValue(0x12d);

		// Multileader standard style
		AcMLeaderStyle mlStyle = AcMLeaderStyle.makeStandardStyle(drawing);
		mlStyle.getHandle().setValue(0x12e);
		dict.addEntry("Standard", mlStyle);
		mlStyle.setSoftOwner(dict);
		// Add EED
		RootExtendedDataEntry edata = new RootExtendedDataEntry("ACAD_MLEADERVER", EED.createInt16Entry(2));
		mlStyle.requireEED().addRootEntry(edata);

		// MLeader style dictionary
		root.addEntry("ACAD_MLEADERSTYLE", dict, false);
		dict.setSoftOwner(root);

		// MLine style dictionary
		dict = new AcDictionary(drawing);
		dict.getHandle().setValue(0x17);

		// Default multi line style
		AcMLineStyle s = new AcMLineStyle(drawing);
		s.getHandle().setValue(0x18);

		// MLine style dictionary
		root.addEntry("ACAD_MLINESTYLE", dict, false);
		dict.setSoftOwner(root);

		// MLine style elements
		s.setName("Standard");
		// Two elements at offsets +0.5 and -0.5 give a standard style of total width 1, centered
		// on the line.
		AcMLineStyle.Element elem = new AcMLineStyle.Element(drawing, 0.5);
		s.addElement(elem);

		elem = new AcMLineStyle.Element(drawing, -0.5);
		s.addElement(elem);

		// MLine style
		dict.addEntry("Standard", s, false);
		s.setSoftOwner(dict);

		// Table style dictionary
		dict = new AcDictionary(drawing);
		dict.getHandle().setValue(0x7e);

		// Standard table style
		AcTableStyle ts = AcTableStyle.createStandardStyle(drawing);
		dict.addEntry("Standard", ts);
		ts.setSoftOwner(dict);

		// Table style dictionary
		root.addEntry("ACAD_TABLESTYLE", dict, false);
		dict.setSoftOwner(root);

		// Recompose data xrecord
		AcXRecord rec = new AcXRecord(drawing,
		                              new DxfInt32Group((short) 90, 1),
		                              new DxfHandleGroup((short) 330, ts));
		rec.getHandle().setValue(0x35d);
		rec.setDuplicateRecordCloningType(DuplicateRecordCloning.KeepExisting);

		// Recompose dictionary
		root.addEntry("ACDB_RECOMPOSE_DATA", rec);
		rec.setSoftOwner(root);
	}

	AcObjects(@NotNull final Drawing drawing, boolean createDefault)
	{
		super(drawing, SECTION_NAME);
		this.extensionObjects = new AcObjectCollection<>(drawing);
		// Without createDefault the root dictionary stays null until it is set by reading, by
		// addObject or by cloning.
		if (createDefault) {
			this.rootDictionary = new AcDictionary(drawing);
			this.rootDictionary.setRoot();
			this.rootDictionary.getHandle().setValue(0x0c);
		}
	}

	public void addObject(@NotNull final AcObject<?> obj)
	{
		// Only the first dictionary added while no root exists becomes the root; all other objects
		// are ignored here.
		if (this.rootDictionary == null) {
			if (obj instanceof AcDictionary) {
				this.rootDictionary = (AcDictionary) obj;
				this.rootDictionary.setRoot();
			}
		}
	}

	@Override
	void read(@NotNull final DxfGroupAccess dga) throws AcException
	{
		dga.readObjects(this);
		// A file without any dictionary in its objects section still gets a root, so
		// getRootDictionary keeps its non-null contract.
		if (this.rootDictionary == null) {
			this.rootDictionary = new AcDictionary(getDrawing());
			this.rootDictionary.getHandle().setValue(0x0c);
			this.rootDictionary.setRoot();
		}
	}

	@Override
	public void prepareWrite(@NotNull final WritePreparator wp)
	{
		super.prepareWrite(wp);

		for (final AcObject<?> obj : getObjects()) {
			obj.prepareWrite(wp);
		}
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException
	{
		writePreamble(writer);

		final Collection<AcObject<?>> objects;
		// The AutoCAD-like order can drop unreferenced objects, so it is only used when the test
		// parameter is set; the default path writes every collected object.
		if (ORDER_LIKE_ACAD) {
			objects = getObjectsInAcWriteOrder();
		} else {
			// The root dictionary must be written first; every other object is sorted by handle.
			// The comparator returns 0 only when both sides are the root, which keeps the ordering
			// consistent.
			objects = getObjects((o1, o2) -> {
				// Root dictionary has to be first
				if (o1 == rootDictionary) {
					return o2 == rootDictionary ? 0 : -1;
				}
				if (o2 == rootDictionary) {
					return +1;
				}
				// default ordering
				return AcHandledObject.BY_HANDLE_COMPARATOR.compare(o1, o2);
			});
		}
		for (AcObject obj : objects) {
			obj.write(writer);
		}

		writeEndsec(writer);
	}

	@Override
	@NotNull
	AcSection createBasicClone(@NotNull final Drawing drawing, @NotNull final CloneContext ctx)
	{
		final AcObjects rc = new AcObjects(drawing, false);
		// Only the root dictionary is deep-cloned; extension objects are not carried into the
		// clone.
		rc.rootDictionary = this.rootDictionary.getDeepClone(ctx);
		return rc;
	}

	@Override
	void deepCopyFrom(@NotNull final AcSection orig, @NotNull final CloneContext ctx)
	{
		super.deepCopyFrom(orig, ctx);
	}

	@Override
	void finishRead()
	{
		super.finishRead();
		final DxfReadState state = new DxfReadState(getDrawing());
		// Finishing starts at the root and then covers extension objects, all sharing one read
		// state.
		this.rootDictionary.finishRead(state);
		for (final AcObject<?> obj : this.extensionObjects) {
			obj.finishRead(state);
		}
	}

	/**
	 * Returns the root dictionary. It certainly has a handle.
	 *
	 * @return The root dictionary. Never {@code null}.
	 */
	@NotNull
	public AcDictionary getRootDictionary()
	{
		return this.rootDictionary;
	}

	/**
	 * Returns the dictionary with the given {@code type}.
	 * If the given dictionary doesn't exist, returns {@code null}.
	 * If you need a valid dictionary in any case, use {@link #ensureStandardDictionary(String)}
	 * instead.
	 *
	 * @param type The type of the dictionary
	 * @return The dictionary. May be {@code null}.
	 * @see #ensureStandardDictionary(String)
	 */
	@Nullable
	public AcDictionary getStandardDictionary(@NotNull final String type)
	{
		return getEntryAs(type, AcDictionary.class);
	}

	/**
	 * Returns the dictionary with the given {@code type}.
	 * If the given dictionary doesn't exist, creates it and
	 * returns the created dictionary.
	 *
	 * @param type The type of the dictionary
	 * @return The dictionary. Never {@code null}.
	 * @deprecated Use {@link #requireStandardDictionary(String)} instead
	 * @see #getStandardDictionary(String)
	 */
	@Deprecated
	@NotNull
	public AcDictionary ensureStandardDictionary(@NotNull final String type)
	{
		return requireStandardDictionary(type);
	}

	/**
	 * Returns the dictionary with the given {@code type}.
	 * If the given dictionary doesn't exist, creates it and
	 * returns the created dictionary.
	 *
	 * @param type The type of the dictionary
	 * @return The dictionary. Never {@code null}.
	 * @see #getStandardDictionary(String)
	 */
	@NotNull
	public AcDictionary requireStandardDictionary(@NotNull final String type)
	{
		AcDictionary rc = getStandardDictionary(type);
		if (rc == null) {
			// The plot style dictionary is created with a "Normal" placeholder as its default.
			if ("ACAD_PLOTSTYLENAME".equals(type)) {
				final AcDictionaryWithDefault adwd = new AcDictionaryWithDefault(getDrawing());
				final AcPlaceHolder normal = new AcPlaceHolder(getDrawing());
				adwd.setDefaultHandle(normal.getHandle());
				adwd.addEntry("Normal", normal);
				rc = adwd;
				this.rootDictionary.addEntry(type, rc);
			} else {
				rc = new AcDictionary(getDrawing());
				// Added with the two-argument addEntry, unlike ensureSubDictionary, which passes
				// true.
				this.rootDictionary.addEntry(type, rc);
			}
		}
		return rc;
	}

	/**
	 * Returns the drawing's default plot style - either a placeholder or
	 * a color dependent plot style.
	 *
	 * @return The default plot style. May be {@code null}
	 * @see AcColorDependentPlotStyles
	 * @see AcPlaceHolder
	 */
	@Nullable
	public AcObject<?> getDefaultPlotStyle()
	{
		// Never null; the requireStandardDictionary call may create the dictionary as a side
		// effect.
		final AcDictionary d = requireStandardDictionary("ACAD_PLOTSTYLENAME");
		final AcDictionaryWithDefault adwd = d.as(AcDictionaryWithDefault.class);
		if (adwd != null) {
			final AcHandle defaultHandle = adwd.getDefaultHandle();
			if (defaultHandle != null) {
				return defaultHandle.getObjectAs(AcObject.class);
			}
		}
		// Try the historical version
		return d.getObjectAs("Normal", AcObject.class);
	}

	@Nullable
	public AcMLeaderStyle getStandardMultiLeaderStyle()
	{
		return getMultiLeaderStyles().get("Standard");
	}

	@NotNull
	public AcMLeaderStyle requireStandardMultiLeaderStyle()
	{
		AcMLeaderStyle rc = getStandardMultiLeaderStyle();
		if (rc == null) {
			rc = AcMLeaderStyle.makeStandardStyle(getDrawing());
			getMultiLeaderStyles().add(rc);
		}
		return rc;
	}

	public NamedCollection<AcDbColor> getColors()
	{
		if (this.colors == null) {
			AcDictionary dict = requireStandardDictionary("ACAD_COLOR");
			this.colors = new UniqueDictionaryView<>(dict, AcDbColor.class);
		}
		return this.colors;
	}

	@NotNull
	public AcDbColor createColor(@NotNull String name, int rgb)
	{
		// The fallback color index is the closest match for the RGB value in the indexed color
		// palette.
		return createColor(name, rgb, AcIndexedColors.DARK_DARK_DARK_BACKGROUND_COLORS.getBestMatchingColorIndex(rgb));
	}

	@NotNull
	public AcDbColor createColor(@NotNull String name, int rgb, short fallbackColorIndex)
	{
		AcDbColor rc = new AcDbColor(getDrawing(), name, rgb, fallbackColorIndex);
		getColors().add(rc);
		return rc;
	}

	@NotNull
	public NamedCollection<AcLayout> getLayouts()
	{
		if (this.layouts == null) {
			AcDictionary dict = requireStandardDictionary("ACAD_LAYOUT");
			this.layouts = new UniqueDictionaryView<>(dict, AcLayout.class);
		}
		return this.layouts;
	}

	@NotNull
	public AcLayout createLayout(@NotNull final String name, @Nullable final AcBlockRecord block)
	{
		final AcLayout rc = new AcLayout(name, getDrawing(), block);
		final NamedCollection<AcLayout> layouts = getLayouts();
		// New tab order is one more than the largest existing one; with no layouts the fold yields
		// -1 and the result is 0. Example: tab orders 0 and 1 give 2.
		rc.setTabOrder(1 + Types.foldLeft(layouts, -1, (tabOrder, layout) -> Math.max(tabOrder, layout.getTabOrder())));
		layouts.add(rc);
		return rc;
	}

	@NotNull
	public NamedCollection<AcTableStyle> getTableStyles()
	{
		if (this.tableStyles == null) {
			AcDictionary dict = requireStandardDictionary("ACAD_TABLESTYLE");
			this.tableStyles = new UniqueDictionaryView<>(dict, AcTableStyle.class);
		}
		return this.tableStyles;
	}

	@NotNull
	public NamedCollection<AcMaterial> getMaterials()
	{
		if (this.materials == null) {
			AcDictionary dict = requireStandardDictionary("ACAD_MATERIAL");
			this.materials = new UniqueDictionaryView<>(dict, AcMaterial.class);
		}
		return this.materials;
	}

	@NotNull
	public AcMaterial createMaterial(@NotNull final String name)
	{
		final AcMaterial rc = new AcMaterial(name, getDrawing());
		getMaterials().add(rc);
		return rc;
	}

	@NotNull
	public NamedCollection<AcPlotSettings> getPlotSettings()
	{
		if (this.plotSettings == null) {
			final AcDictionary dict = requireStandardDictionary("ACAD_PLOTSETTINGS");
			this.plotSettings = new UniqueDictionaryView<>(dict, AcPlotSettings.class);
		}
		return this.plotSettings;
	}

	@NotNull
	public NamedCollection<AcSectionViewStyle> getSectionViewStyles()
	{
		if (this.sectionViewStyles == null) {
			final AcDictionary dict = requireStandardDictionary("ACAD_SECTIONVIEWSTYLE");
			this.sectionViewStyles = new UniqueDictionaryView<>(dict, AcSectionViewStyle.class);
		}
		return this.sectionViewStyles;
	}

	@NotNull
	public NamedCollection<AcDetailViewStyle> getDetailViewStyles()
	{
		if (this.detailViewStyles == null) {
			final AcDictionary dict = requireStandardDictionary("ACAD_DETAILVIEWSTYLE");
			this.detailViewStyles = new UniqueDictionaryView<>(dict, AcDetailViewStyle.class);
		}
		return this.detailViewStyles;
	}

	@NotNull
	public NamedCollection<AcMLeaderStyle> getMultiLeaderStyles()
	{
		if (this.multiLeaderStyles == null) {
			final AcDictionary dict = requireStandardDictionary("ACAD_MLEADERSTYLE");
			this.multiLeaderStyles = new UniqueDictionaryView<>(dict, AcMLeaderStyle.class);
		}
		return this.multiLeaderStyles;
	}

	@NotNull
	public AcPlotSettings createPlotSettings(@NotNull final String name)
	{
		final AcPlotSettings rc = new AcPlotSettings(name, getDrawing());
		getPlotSettings().add(rc);
		return rc;
	}

	/**
	 * Returns any section manager present in the drawing.
	 *
	 * @return The section manager. Most likely {@code null}.
	 * A section manager only exists if sections or section view styles
	 * exist.
	 */
	@Nullable
	public AcSectionManager getSectionManager()
	{
		return getRootDictionary().getObjectAs("ACAD_SECTION_MANAGER", AcSectionManager.class);
	}

	/**
	 * Returns the section manager. If the manager doesn't exist,
	 * it is created.
	 *
	 * @return any section manager. Creates and inserts one if it didn't
	 * exist previously.
	 * @see #getSectionManager()
	 */
	@NotNull
	public AcSectionManager requireSectionManager()
	{
		AcSectionManager rc = getSectionManager();
		if (rc == null) {
			rc = new AcSectionManager(getDrawing());
			getRootDictionary().addEntry("ACAD_SECTION_MANAGER", rc);
		}
		return rc;
	}

	@Nullable
	public AcDictionary getSectionViewStyleDictionary()
	{
		return getRootDictionary().getObjectAs("ACAD_SECTIONVIEWSTYLE", AcDictionary.class);
	}

	/**
	 * Returns a collection of the currently defined scales in the scale list.
	 * See reasons described in {@link #getScalesByKey()}.
	 *
	 * @return The scale list as collection
	 */
	@NotNull
	public Collection<AcScale> getScales()
	{
		// Entries left behind by deleted scales resolve to null and are filtered out here.
		return Types.filter(getScalesByKey().values(), Objects::nonNull);
	}

	/**
	 * Sets a named scale in the scale list.
	 *
	 * @param key   The key under which the scale will be stored
	 * @param scale The scale to store
	 */
	public void setScale(@NotNull final String key, @NotNull final AcScale scale)
	{
		checkSameDrawing(scale);
		requireStandardDictionary("ACAD_SCALELIST").addEntry(key, scale, true);
	}

	/**
	 * Returns a map of the currently defined scales in the scale list.
	 * In general, a scale list should not contain {@code null} entries. However, it can
	 * happen that an object handle is left behind if a reference is deleted.
	 * It is OK to keep that object handle in place, in case the deletion is
	 * undone later.<br/>
	 * The returned map is backed by the scale list dictionary. Its entry set
	 * does not support {@link java.util.Map.Entry#setValue(Object)}.
	 *
	 * @return The scale list as map
	 */
	@NotNull
	public Map<String, AcScale> getScalesByKey()
	{
		if (this.scales == null) {
			final AcDictionary scalesDict = requireStandardDictionary("ACAD_SCALELIST");
			// The map is a live view created once and cached, so it stays bound to the scale list
			// dictionary that existed when it was first requested.
			this.scales = new Map<String, AcScale>() {

				@Override
				public int size()
				{
					return scalesDict.size();
				}

				@Override
				public boolean isEmpty()
				{
					return scalesDict.isEmpty();
				}

				@Override
				public boolean containsKey(final Object key)
				{
					// Null keys and values are rejected with a NullPointerException instead of
					// being treated as absent.
					Objects.requireNonNull(key);
					return scalesDict.hasEntry((String) key);
				}

				@Override
				public boolean containsValue(final Object value)
				{
					Objects.requireNonNull(value);
					return scalesDict.getEntryOf((AcHandledObject<?>) value) != null;
				}

				@Override
				public AcScale get(final Object key)
				{
					Objects.requireNonNull(key);
					// LOOK_BEHIND is used so that entries whose scale was deleted still resolve
					// where possible; otherwise the result is null.
					return scalesDict.getObjectAs((String) key, AcScale.class, LookupFlags.LOOK_BEHIND);
				}

				@Override
				public AcScale put(final String key, final AcScale value)
				{
					Objects.requireNonNull(key);
					Objects.requireNonNull(value);
					// Returns the previous scale as the Map contract requires; adding an entry
					// with true replaces the existing one.
					final AcScale rc = get(key);
					scalesDict.addEntry(key, value, true);
					return rc;
				}

				@Override
				public AcScale remove(final Object key)
				{
					Objects.requireNonNull(key);
					final AcHandle handle = scalesDict.removeEntry((String) key);
					return AcHandle.getReferenceAs(handle, AcScale.class, LookupFlags.LOOK_BEHIND);
				}

				@Override
				public void putAll(final Map<? extends String, ? extends AcScale> m)
				{
					for (final Entry<? extends String, ? extends AcScale> entry : m.entrySet()) {
						put(entry.getKey(), entry.getValue());
					}
				}

				@Override
				public void clear()
				{
					scalesDict.clear();
				}

				@Override
				public Set<String> keySet()
				{
					return scalesDict.keySet();
				}

				@Override
				public Collection<AcScale> values()
				{
					return Types.viewCollection(Types.asList(scalesDict.getEntries()),
							(dictEntry) -> dictEntry.getObjectAs(AcScale.class, LookupFlags.LOOK_BEHIND));
				}

				@Override
				public Set<Entry<String, AcScale>> entrySet()
				{
					// A fresh TreeSet sorted by key is built on every call, so this entry set is a
					// snapshot, not a view, and edits to it do not reach the dictionary.
					return Types.map(new TreeSet<>(Entry.comparingByKey()), scalesDict.getEntries(),
							e -> new Entry<String, AcScale>() {
								@Override
								public String getKey()
								{
									return e.getName();
								}

								@Override
								public AcScale getValue()
								{
									return e.getObjectAs(AcScale.class, LookupFlags.LOOK_BEHIND);
								}

								@Override
								public AcScale setValue(final AcScale value)
								{
									throw new UnsupportedOperationException("No setting fr entry set!");
								}
							});
				}
			};
		}
		return this.scales;
	}

	/**
	 * Returns a scale indicated by the given {@code key}.
	 * Note that the return value may be {@code null} if
	 * the key references a deleted object.
	 *
	 * @param key The key of the scale to return
	 * @return The scale. May be {@code null}
	 */
	public AcScale getScaleByKey(@NotNull final String key)
	{
		final AcDictionary scalesDict = requireStandardDictionary("ACAD_SCALELIST");
		AcScale rc = scalesDict.getObjectAs(key, AcScale.class, LookupFlags.LOOK_BEHIND);
		return rc;
	}

	@NotNull
	public NamedCollection<AcGroup> getGroups()
	{
		if (this.groups == null) {
			AcDictionary dict = requireStandardDictionary("ACAD_GROUP");
			this.groups = new UniqueDictionaryView<>(dict, AcGroup.class);
		}
		return this.groups;
	}

	@NotNull
	public AcGroup createGroup(@NotNull final String name)
	{
		final AcGroup rc = new AcGroup(name, getDrawing());
		// A leading "*" marks the group as anonymous.
		if (name.startsWith("*")) {
			rc.setAnonymous(true);
		}
		getGroups().add(rc);
		return rc;
	}

	@NotNull
	private AcDictionary ensureSubDictionary(@NotNull final String key)
	{
		AcDictionary rc = getStandardDictionary(key);
		if (rc == null) {
			rc = new AcDictionary(getDrawing());
			// Adds through the three-argument form with true, so an existing entry for the key is
			// replaced.
			this.rootDictionary.addEntry(key, rc, true);
		}
		return rc;
	}

	@NotNull
	AcDictionary getLayoutsDictionary()
	{
		return ensureSubDictionary("ACAD_LAYOUT");
	}

	@Nullable
	public AcRasterVariables getRasterVariables()
	{
		return getEntryAs("ACAD_IMAGE_VARS", AcRasterVariables.class);
	}

	@Nullable
	public AcWipeoutVariables getWipeoutVariables()
	{
		return getEntryAs("ACAD_WIPEOUT_VARS", AcWipeoutVariables.class);
	}

	@Nullable
	public AcDictionary getVariablesDictionary()
	{
		return getEntryAs("AcDbVariableDictionary", AcDictionary.class);
	}

	@NotNull
	public AcDictionary requireVariablesDictionary()
	{
		AcDictionary rc = getVariablesDictionary();
		if (rc == null) {
			rc = new AcDictionary(getDrawing());
			getRootDictionary().addEntry("AcDbVariableDictionary", rc);
		}
		return rc;
	}

	@Nullable
	public AcDictionaryVariable getDictionaryVariable(@NotNull final String name)
	{
		final AcDictionary vars = getVariablesDictionary();
		if (vars != null) {
			return vars.getObjectAs(name, AcDictionaryVariable.class);
		}
		return null;
	}

	@NotNull
	public AcDictionaryVariable requireDictionaryVariable(@NotNull final String name)
	{
		final AcDictionary vars = requireVariablesDictionary();
		AcDictionaryVariable rc = vars.getObjectAs(name, AcDictionaryVariable.class);
		if (rc == null) {
			rc = new AcDictionaryVariable(getDrawing());
			vars.addEntry(name, rc);
		}
		return rc;
	}

	@Nullable
	public String getVariableValue(@NotNull final String name)
	{
		final AcDictionaryVariable var = getDictionaryVariable(name);
		return var != null ? var.getValue() : null;
	}

	public void setVariableValue(@NotNull final String name, @NotNull final String value)
	{
		requireDictionaryVariable(name).setValue(value);
	}

	@Nullable
	public AcDbColor getNamedColor(@NotNull final String name)
	{
		AcDictionary d = getStandardDictionary("ACAD_COLOR");
		if (d != null) {
			return d.getObjectAs(name, AcDbColor.class);
		}
		return null;
	}

	@Nullable
	public <T extends AcHandledObject<?>> T getEntryAs(@NotNull final String name, @NotNull final Class<T> expectedClass)
	{
		return getEntryAs(name, expectedClass, LookupFlags.NONE);
	}

	@Nullable
	public <T extends AcHandledObject<?>> T getEntryAs(@NotNull final String name, @NotNull final Class<T> expectedClass, @NotNull final EnumBitMask<LookupFlags> lookupFlags)
	{
		return this.rootDictionary.getObjectAs(name, expectedClass, lookupFlags);
	}

	/**
	 * Returns an iterable over all extension objects.
	 * These objects are (internal) implementation details. For a list
	 * of objects that are of interest as API, see {@link #getObjects()}.
	 *
	 * @return The extension objects. Never {@code null}.
	 */
	@NotNull
	public Iterable<AcObject<?>> getExtensionObjects()
	{
		return this.extensionObjects;
	}

	@Override
	public void clear()
	{
		super.clear();
		this.rootDictionary.clear();
		this.extensionObjects.clear();
	}

	@Override
	void attach(@NotNull final Collection<Runnable> afterInit)
	{
		super.attach(afterInit);
		// Every object in the tree, not only the extension objects, is activated before the root
		// gets its root ownership.
		for (final AcObject<?> obj : getObjects()) {
			obj.activate();
		}

		// The root dictionary has no owner, but has to have root ownership
		this.rootDictionary.fixOwner(true);
	}

	void registerExtensionObjectIfUnknown(@NotNull final AcObject<?> obj)
	{
		// The object is only activated if it was newly added and the drawing is already active;
		// objects registered earlier are activated in attach.
		if (this.extensionObjects.addObjectIfNecessary(obj) && getDrawing().isActive()) {
			obj.activate();
		}
	}

	void registerExtensionObject(@NotNull final AcObject<?> obj)
	{
		this.extensionObjects.addObject(obj);
	}

	void unregisterExtensionObject(@NotNull final AcObject<?> obj)
	{
		this.extensionObjects.removeObject(obj);
	}

	/**
	 * Visits all objects in {@link AcObjects}. First, the root dictionary
	 * is visited, then all extension objects. There is
	 * <em>no indication</em> of the nesting depth, i.e. where a sub node
	 * in the tree is being visited (this may be helpful to know whether
	 * a {@link AcPlaceHolder} at visiting time is a <em>soft</em> or
	 * <em>hard</em> owner for that visited object.<br/>
	 * No order is guaranteed, except for the hint above.
	 *
	 * @param visitor The visitor, not {@code null}
	 * @see #getObjects()
	 */
	public void accept(@NotNull AcObjectVisitor visitor)
	{
		this.rootDictionary.accept(visitor);
		for (final AcObject<?> object : this.extensionObjects) {
			object.accept(visitor);
		}
	}

	/**
	 * Returns a list of all objects. The objects will be in no defined order
	 * (actually the insertion order in the underlying set).
	 * Note that the list is not modifiable. In order to modify the objects,
	 * change the objects themselves.
	 *
	 * @return An unmodifiable list of all objects
	 * @see #accept(AcObjectVisitor)
	 */
	@NotNull
	public List<AcObject<?>> getObjects()
	{
		return Collections.unmodifiableList(collectObjects());
	}

	/**
	 * Collects all objects in the objects section.
	 *
	 * @return The collected objects.
	 */
	@NotNull
	private List<AcObject<?>> collectObjects()
	{
		// A LinkedHashSet drops objects reached more than once during the tree walk and keeps
		// first-visit order, so the root dictionary's subtree precedes the extension objects.
		final Set<AcObject<?>> allObjects = new LinkedHashSet<>();
		accept(new ObjectTreeVisitor() {
			@Override
			protected void visitObject(@NotNull final AcObject<?> object)
			{
				allObjects.add(object);
			}
		});
		return new ArrayList<>(allObjects);
	}

	/**
	 * Returns the objects sorted by the given comparator.
	 *
	 * @param c The comparator to use, not {@code null}
	 * @return The unmodifiable sorted list of objects.
	 */
	@NotNull
	public List<AcObject<?>> getObjects(@NotNull final Comparator<? super AcObject<?>> c)
	{
		// collectObjects returns a fresh ArrayList, so sorting it in place does not affect any
		// internal state.
		final List<AcObject<?>> objects = collectObjects();
		objects.sort(c);
		return Collections.unmodifiableList(objects);
	}

	/**
	 * Computes the objects in the order they would also written under AutoCAD
	 * (i.e. root dictionary first, then the references resolved, the extension
	 * dictionary, and then its dependencies followed).<br>
	 * Note that there will be differences, because objects that are not
	 * referenced will not be included in the list.
	 *
	 * @return The computed order of the objects
	 */
	@NotNull
	private List<AcObject<?>> getObjectsInAcWriteOrder()
	{
		// A LinkedList is used as a FIFO queue: objects are appended at the end and consumed with
		// removeFirst.
		final LinkedList<AcObject<?>> objects = new LinkedList<>();
		objects.add(getRootDictionary());

		// Extension objects owned by something other than an object
		// directly follow the root dictionary
		{
			final List<AcObject<?>> soHodObjects = new LinkedList<>();
			for (AcObject<?> obj : this.extensionObjects) {
				final AcHandledObject<?> owner = obj.getOwner();
				// Objects without an owner, or owned by another object, are skipped here; they
				// only appear in the result if some visited object references them, so
				// unreferenced ones are left out entirely.
				if (owner == null || owner instanceof AcObject) {
					// These objects are expected to be reached via references
					continue;
				}
				soHodObjects.add(obj);
			}
			objects.addAll(soHodObjects);
		}

		// Seeds the set of already queued handles with the root dictionary and the objects queued
		// right after it, so references back to them do not enqueue them again.
		final Set<Long> handledHandles = Types.map(new HashSet<>(), objects, (obj) -> obj.getHandle().getValue());
		final LinkedList<AcObject<?>> resolveList = new LinkedList<>();
		final AcObjectVisitor objectCollector = new AcObjectVisitor() {

			// Deduplicates by handle value, not by object identity, so two distinct objects
			// sharing a handle value would be collected only once.
			private void collect(@NotNull final AcObject<?> found)
			{
				final Long h = found.getHandle().getValue();
				if (!handledHandles.contains(h)) {
					handledHandles.add(h);
					objects.add(found);
				}
			}

			private void collect(@Nullable final AcHandle h)
			{
				final AcObject<?> found = AcHandle.getReferenceAs(h, AcObject.class);
				if (found != null) {
					collect(found);
				}
			}

			@Override
			public void visit(@NotNull final AcDictionaryWithDefault dict)
			{
				// Treat it as a plain dictionary first so its entries are collected before the
				// default, keeping entry order ahead of the default object.
				visit((AcDictionary) dict);
				final AcHandle defaultHandle = dict.getDefaultHandle();
				collect(defaultHandle);
			}

			@Override
			public void visit(@NotNull final AcDictionary dict)
			{
				for (final AcDictionary.Entry entry : dict.getEntries()) {
					final AcHandle h = entry.getHandle();
					collect(h);
				}
			}

			@Override
			public void visit(@NotNull final AcPlaceHolder placeHolder)
			{
			}

			@Override
			public void visit(@NotNull final AcContextDataObject<?> object)
			{
			}

			@Override
			public void visit(@NotNull final AcCellStyleMap acCellStyleMap)
			{
			}

			@Override
			public void visit(@NotNull final AcDataTable acDataTable)
			{
			}

			@Override
			public void visit(@NotNull final AcDbColor acDbColor)
			{
			}

			@Override
			public void visit(@NotNull final AcDetailViewStyle acDetailViewStyle)
			{
			}

			@Override
			public void visit(@NotNull final AcDictionaryVariable acDictionaryVariable)
			{
			}

			@Override
			public void visit(@NotNull final AcDimAssoc acDimAssoc)
			{
			}

			@Override
			public void visit(@NotNull final AcDynamicBlockPurgePreventer acDynamicBlockPurgePreventer)
			{
			}

			@Override
			public void visit(@NotNull final AcEvalGraph acEvalGraph)
			{
				for (final AcEvalGraph.Node node : acEvalGraph.getNodes()) {
					collect(node.getExpression());
				}
			}

			@Override
			public void visit(@NotNull final AcBlockAlignmentGrip acBlockAlignmentGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockAlignmentParameter acBlockAlignmentParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockArrayAction acBlockArrayAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockBasepointParameter acBlockBasepointParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockFlipAction acBlockFlipAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockFlipGrip acBlockFlipGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockFlipParameter acBlockFlipParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockGripExpr acBlockGripExpr)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockHorizontalConstraintParameter acBlockHorizontalConstraintParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockLinearGrip acBlockLinearGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockLinearParameter acBlockLinearParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockLookupAction acBlockLookupAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockLookupGrip acBlockLookupGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockLookupParameter acBlockLookupParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockMoveAction acBlockMoveAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockPointParameter acBlockPointParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockPolarGrip acBlockPolarGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockPolarParameter acBlockPolarParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockPolarStretchAction acBlockPolarStretchAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockPropertiesTable acBlockPropertiesTable)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockPropertiesTableGrip acBlockPropertiesTableGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockRadialConstraintParameter acBlockRadialConstraintParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockRepresentationData acBlockRepresentationData)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockScaleAction acBlockScaleAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockStretchAction acBlockStretchAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockRotateAction acBlockRotateAction)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockRotationGrip acBlockRotationGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockRotationParameter acBlockRotationParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockUserParameter acBlockUserParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockVisibilityGrip acBlockVisibilityGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockVisibilityParameter acBlockVisibilityParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockVerticalConstraintParameter acBlockVerticalConstraintParameter)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockXYGrip acBlockXYGrip)
			{
			}

			@Override
			public void visit(@NotNull final AcField acField)
			{
			}

			@Override
			public void visit(@NotNull final AcFieldList acFieldList)
			{
				for (final AcField field : acFieldList.getReferences()) {
					collect(field);
				}
			}

			@Override
			public void visit(@NotNull final AcGroup acGroup)
			{
			}

			@Override
			public void visit(@NotNull final AcIdBuffer acIdBuffer)
			{
			}

			@Override
			public void visit(@NotNull final AcImageDef acImageDef)
			{
			}

			@Override
			public void visit(@NotNull final AcImageDefReactor acImageDefReactor)
			{
			}

			@Override
			public void visit(@NotNull final AcLayerIndex acLayerIndex)
			{
			}

			@Override
			public void visit(@NotNull final AcLayout acLayout)
			{
			}

			@Override
			public void visit(@NotNull final AcMaterial acMaterial)
			{
			}

			@Override
			public void visit(@NotNull final AcMLeaderStyle acMLeaderStyle)
			{
			}

			@Override
			public void visit(@NotNull final AcMLineStyle acMLineStyle)
			{
			}

			@Override
			public void visit(@NotNull final AcPlotSettings acPlotSettings)
			{
			}

			@Override
			public void visit(@NotNull final AcProxyObject acProxyObject)
			{
				for (final AcHandledObject.HandleRef ref : acProxyObject.getDwgData().getObjectIds()) {
					collect(ref.getHandle());
				}
			}

			@Override
			public void visit(@NotNull final AcRasterVariables acRasterVariables)
			{
			}

			@Override
			public void visit(@NotNull final AcScale acScale)
			{
			}

			@Override
			public void visit(@NotNull final AcSectionManager acSectionManager)
			{
			}

			@Override
			public void visit(@NotNull final AcSectionSettings acSectionSettings)
			{
			}

			@Override
			public void visit(@NotNull final AcSectionViewStyle acSectionViewStyle)
			{
			}

			@Override
			public void visit(@NotNull final AcSortentsTable acSortentsTable)
			{
			}

			@Override
			public void visit(@NotNull final AcSpatialFilter acSpatialFilter)
			{
			}

			@Override
			public void visit(@NotNull final AcSun acSun)
			{
			}

			@Override
			public void visit(@NotNull final AcTableContent acTableContent)
			{
			}

			@Override
			public void visit(@NotNull final AcTableGeometry acTableGeometry)
			{
				for (final AcTableGeometry.CellGeometry cell : acTableGeometry.getCellGeometries().linearized()) {
					collect(cell.getUnknownHandle());
				}
			}

			@Override
			public void visit(@NotNull final AcTableStyle acTableStyle)
			{
			}

			@Override
			public void visit(@NotNull final AcXRecord acXRecord)
			{
				for (final DxfGroup group : acXRecord) {
					if (group.getType() == DxfGroup.HANDLE) {
						collect(group.handleValue(acXRecord.getDrawing()));
					}
				}
			}

			@Override
			public void visit(@NotNull final AcVisualStyle acVisualStyle)
			{
			}

			@Override
			public void visit(@NotNull final AcWipeoutVariables acWipeoutVariables)
			{
			}

			@Override
			public void visit(@NotNull final AcBlockReferenceContextData acBlockReferenceContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcFcfContextData acFcfContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcHatchScaleContextData acHatchScaleContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcHatchViewContextData acHatchViewContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcLeaderContextData acLeaderContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcMLeaderContextData acMLeaderContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcMTextAttributeContextData acMTextAttributeContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcMTextContextData acMTextContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcTextContextData acTextContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcAlignedDimensionContextData acAlignedDimensionContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcAngularDimensionContextData acAngularDimensionContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcDiametricDimensionContextData acDiametricDimensionContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcOrdinateDimensionContextData acOrdinateDimensionContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcRadialDimensionContextData acRadialDimensionContextData)
			{
			}

			@Override
			public void visit(@NotNull final AcSkippedObject<?> acSkippedObject)
			{
			}
		};
		// Breadth-first walk: each object is moved from the queue to the result, then the visitor
		// appends newly referenced objects and the object's extension dictionary to the queue's
		// end. Termination relies on handledHandles, so an object whose handle was already seen is
		// never queued twice, even across reference cycles.
		while (!objects.isEmpty()) {
			final AcObject<?> obj = objects.removeFirst();
			resolveList.add(obj);
			obj.accept(objectCollector);

			final AcDictionary extDict = obj.getExtensionDictionary();
			if (extDict != null) {
				// Extension dictionaries are queued without a check against handledHandles, so an
				// extension dictionary that was also reached through a reference can appear twice
				// in the result.
				objects.add(extDict);
			}
		}
		return resolveList;
	}

	@NotNull
	AcLayout createModelLayout(@NotNull final AcBlockRecord model)
	{
		checkSameDrawing(model);

		final Drawing dwg = getDrawing();
		// Returns an existing "Model" layout unchanged instead of creating a second one with the
		// same name.
		final AcLayout existing = getLayouts().get("Model");
		if (existing != null) {
			return existing;
		}

		final AcLayout l = new AcLayout("Model", dwg, model);
		final PlotSettings ps = l.getPlotSettings();

		// Model layout defaults: plot the screen area scaled to fit, with paper size and margins
		// chosen by the drawing's metric environment.
		ps.setPlotLayoutFlags(PlotSettings.PlotLayoutFlags.MODEL_DEFAULT);
		{
			final AcVPort viewport = dwg.getViewport("*Active");
			l.setViewport(viewport);
		}
		{
			ps.setPlotType(PlotSettings.PlotType.Screen);
			ps.setStandardScaleType(PlotSettings.StandardScaleType.ScaleToFit);

			final LengthUnit unit = PlotSettings.UNIT;
			// Only Imperial and Metric are handled; for any other environment the plot settings
			// keep their defaults.
			switch (dwg.getSettings().getMetricEnvironment()) {
				case Imperial -> {
					ps.setPaperSize("ANSI_A_(8.50_x_11.00_Inches)");
					ps.setLeftPaperMargin(unit.length(6.34999990463256));
					ps.setBottomPaperMargin(unit.length(19.04999923706055));
					ps.setRightPaperMargin(unit.length(6.350006103515625));
					ps.setTopPaperMargin(unit.length(19.04998779296875));
					ps.setPaperWidth(unit.length(215.8999938964844));
					ps.setPaperHeight(unit.length(279.3999938964844));

					ps.setDrawingUnits(2.584895464708373);
					ps.setScaleValue(0.3868628397755418);
				}
				case Metric -> {
					ps.setPaperSize("ISO_A4_(210.00_x_297.00_MM)");
					ps.setLeftPaperMargin(unit.length(7.5));
					ps.setBottomPaperMargin(unit.length(20.0));
					ps.setRightPaperMargin(unit.length(7.5));
					ps.setTopPaperMargin(unit.length(20.0));
					ps.setPaperWidth(unit.length(210));
					ps.setPaperHeight(unit.length(297));
					ps.setPlotOriginX(unit.length(11.54999923706054));
					ps.setPlotOriginY(unit.length(-13.65000009536743));

					ps.setDrawingUnits(8.704084754739808);
					ps.setScaleValue(0.1148885871608098);
				}
			}

		}
		{
			// Add the stuff AutoCAD adds
			RootExtendedDataEntry re = new RootExtendedDataEntry("ACAD_PSEXT");
			re.addSubEntry(EED.createStringEntry("None"));
			re.addSubEntry(EED.createStringEntry("None"));
			re.addSubEntry(EED.createStringEntry("Not applicable"));
			re.addSubEntry(EED.createStringEntry("The layout will not be plotted unless a new plotter configuration name is selected."));
			re.addSubEntry(EED.createInt16Entry(0));
			l.requireEED().addRootEntry(re);
		}


		getLayouts().add(l);

		return l;
	}

	@Nullable
	public AcCipPreviousProductInfo getPreviousProductInfo()
	{
		return AcCipPreviousProductInfo.fromDictionary(this.rootDictionary);
	}

	public void setPreviousProductInfo(@NotNull final AcCipPreviousProductInfo info)
	{
		final String dictKey = "ACAD_CIP_PREVIOUS_PRODUCT_INFO";
		final AcHandle existingHandle = this.rootDictionary.getHandle(dictKey);
		// An existing xrecord is updated in place; an entry that does not resolve to an xrecord is
		// removed and replaced by a new record.
		if (existingHandle != null) {
			final AcXRecord record = existingHandle.getObjectAs(AcXRecord.class);
			if (record != null) {
				info.update(record);
				return;
			} else {
				this.rootDictionary.removeEntry(dictKey);
			}
		}
		final AcXRecord record = info.toRecord(getDrawing());
		this.rootDictionary.addEntry(dictKey, record, false);
	}
}
