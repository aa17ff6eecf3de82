package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt8Group;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.util.ac.JulianDate;
import de.torrino.util.debug.Debug;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

/**
 * A section holding header variables.
 */
public class AcHeader extends AcSection implements DimStyleSettings, HeaderMetaData {
	/**
	 * Shared int16 group with code 70 and value 0, reused as the pre-2000 maintenance version.
	 */
	public static final DxfInt16Group GROUP_INT16_0 = new DxfInt16Group((short) 70, (short) 0);
	/**
	 * Providers for default variables, keyed by canonized name. Insertion order is kept.
	 */
	private static final LinkedHashMap<String, VarGroupByVersionProvider> DEFAULT_VAR_GROUP_BY_VERSION_MAPPING = new LinkedHashMap<>();

	/**
	 * Insertion order is kept, so property collection and deep copies follow the order in which
	 * variables were added.
	 */
	@NotNull
	private final LinkedHashMap<String, VarGroup> variableMap;
	/**
	 * Volatile so a value set on one thread is seen by readers on others.
	 */
	private volatile AcCodePage codePage = null;
	private AcVersion version;

	/**
	 * Sets the upper point of the model UCS.
	 *
	 * @param point the upper point.
	 */
	public void setModelUcsOriginTop(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGTOP", point);
	}

	/**
	 * Gets the lower point of the model UCS.
	 *
	 * @return the lower point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginBottom() {
		return getPoint3D("$UCSORGBOTTOM", Point3D.ZERO);
	}

	/**
	 * Sets the lower point of the model UCS.
	 *
	 * @param point the lower point.
	 */
	public void setModelUcsOriginBottom(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGBOTTOM", point);
	}

	/**
	 * Gets the left point of the model UCS.
	 *
	 * @return the left point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginLeft() {
		return getPoint3D("$UCSORGLEFT", Point3D.ZERO);
	}

	/**
	 * Sets the left point of the model UCS.
	 *
	 * @param point the left point.
	 */
	public void setModelUcsOriginLeft(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGLEFT", point);
	}

	/**
	 * Gets the right point of the model UCS.
	 *
	 * @return the right point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginRight() {
		return getPoint3D("$UCSORGRIGHT", Point3D.ZERO);
	}

	/**
	 * Sets the right point of the model UCS.
	 *
	 * @param point the right point.
	 */
	public void setModelUcsOriginRight(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGRIGHT", point);
	}

	/**
	 * Gets the front point of the model UCS.
	 *
	 * @return the front point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginFront() {
		return getPoint3D("$UCSORGFRONT", Point3D.ZERO);
	}

	/**
	 * Sets the front point of the model UCS.
	 *
	 * @param point the front point.
	 */
	public void setModelUcsOriginFront(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGFRONT", point);
	}

	/**
	 * Gets the back point of the model UCS.
	 *
	 * @return the back point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginBack() {
		return getPoint3D("$UCSORGBACK", Point3D.ZERO);
	}

	/**
	 * Sets the back point of the model UCS.
	 *
	 * @param point the back point.
	 */
	public void setModelUcsOriginBack(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGBACK", point);
	}


	/**
	 * Gets the upper point of the paper space UCS.
	 *
	 * @return the upper point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginTop() {
		return getPoint3D("$PUCSORGTOP", Point3D.ZERO);
	}

	/**
	 * Sets the upper point of the paper space UCS.
	 *
	 * @param point the upper point.
	 */
	public void setPaperUcsOriginTop(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGTOP", point);
	}

	/**
	 * Gets the lower point of the paper space UCS.
	 *
	 * @return the lower point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginBottom() {
		return getPoint3D("$PUCSORGBOTTOM", Point3D.ZERO);
	}

	/**
	 * Sets the lower point of the paper space UCS.
	 *
	 * @param point the lower point.
	 */
	public void setPaperUcsOriginBottom(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGBOTTOM", point);
	}

	/**
	 * Gets the left point of the paper space UCS.
	 *
	 * @return the left point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginLeft() {
		return getPoint3D("$PUCSORGLEFT", Point3D.ZERO);
	}

	/**
	 * Sets the left point of the paper space UCS.
	 *
	 * @param point the left point.
	 */
	public void setPaperUcsOriginLeft(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGLEFT", point);
	}

	/**
	 * Gets the right point of the paper space UCS.
	 *
	 * @return the right point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginRight() {
		return getPoint3D("$PUCSORGRIGHT", Point3D.ZERO);
	}

	/**
	 * Sets the right point of the paper space UCS.
	 *
	 * @param point the right point.
	 */
	public void setPaperUcsOriginRight(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGRIGHT", point);
	}

	/**
	 * Gets the front point of the paper space UCS.
	 *
	 * @return the front point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginFront() {
		return getPoint3D("$PUCSORGFRONT", Point3D.ZERO);
	}

	/**
	 * Sets the front point of the paper space UCS.
	 *
	 * @param point the front point.
	 */
	public void setPaperUcsOriginFront(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGFRONT", point);
	}

	/**
	 * Gets the back point of the paper space UCS.
	 *
	 * @return the back point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginBack() {
		return getPoint3D("$PUCSORGBACK", Point3D.ZERO);
	}

	/**
	 * Sets the back point of the paper space UCS.
	 *
	 * @param point the back point.
	 */
	public void setPaperUcsOriginBack(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGBACK", point);
	}


	////
	//// Metadata
	////


	/**
	 * Returns the hyperlink base.
	 *
	 * @return stored content or {@code null} if not present.
	 */
	@Override
	@Nullable
	public String getHyperlinkBase() {
		return getStringVar("$HYPERLINKBASE");
	}

	/**
	 * Sets the hyperlink base.
	 *
	 * @param text the new string.
	 */
	public void setHyperlinkBase(@NotNull String text) {
		setGroup("$HYPERLINKBASE", new DxfStringGroup((short) 1, text));
	}

	/**
	 * Returns the current drawing stylesheet.
	 *
	 * @return stored content; empty string as default.
	 */
	@NotNull
	public String getStylesheet() {
		String stringVar = getStringVar("$STYLESHEET");
		// An absent stylesheet is reported as an empty string, never null.
		return stringVar != null ? stringVar : "";
	}

	/**
	 * Sets the current drawing stylesheet.
	 *
	 * @param text the new string.
	 */
	public void setStylesheet(@NotNull String text) {
		setGroup("$STYLESHEET", new DxfStringGroup((short) 1, text));
	}

	/**
	 * Returns the name of the project.
	 *
	 * @return stored content or {@code null} if not present.
	 */
	@Override
	@Nullable
	public String getProjectName() {
		return getStringVar("$PROJECTNAME");
	}

	/**
	 * Sets the name of the project.
	 *
	 * @param text the new text.
	 */
	public void setProjectName(@NotNull String text) {
		setGroup("$PROJECTNAME", new DxfStringGroup((short) 1, text));
	}


	////
	//// DimStyleSettings
	////


	/**
	 * Returns the level of associativity for dimensions.
	 *
	 * @return the associativity level.
	 */
	@NotNull
	public Associativity getDimensionCreationAssociativity() {
		// The enum ordinal is the stored value, so the order of Associativity constants must match
		// the file values. The same holds for LinePattern below.
		return Associativity.fromInternal(getShortVarCanonized("$DIMASSOC", 0), Associativity.Exploded);
	}

	/**
	 * Sets the level of associativity for dimensions.
	 *
	 * @param associativity the new associativity level.
	 */
	public void setDimensionCreationAssociativity(@NotNull Associativity associativity) {
		setVariable("$DIMASSOC", new DxfInt16Group((short) 280, (short) associativity.ordinal()));
	}

	/**
	 * Returns the line pattern to use for the display of obscured lines.
	 *
	 * @return the line pattern.
	 */
	@NotNull
	public LinePattern getObscuredLinePattern() {
		return LinePattern.fromInternal(getShortVarCanonized("$OBSLTYPE", 0), LinePattern.Off);
	}

	/**
	 * Sets the line pattern to use for the display of obscured lines.
	 *
	 * @param pattern the new line pattern.
	 */
	public void setObscuredLinePattern(@NotNull LinePattern pattern) {
		// Unlike $DIMASSOC this is written as an 8-bit group, though both use code 280.
		setVariable("$OBSLTYPE", new DxfInt8Group((short) 280, (short) pattern.ordinal()));
	}

	/**
	 * Returns the line pattern for the frame of external references.
	 */
	@NotNull
	public LinePattern getClipFrameLinePattern() {
		// From 2010 the value is a byte pattern with default 1 (Solid). Before that it is a
		// boolean with default true, which also maps to Solid.
		if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
			return LinePattern.fromInternal(getByteVarCanonized("$XCLIPFRAME", 1), LinePattern.Solid);
		} else {
			return getBooleanVar("$XCLIPFRAME", true) ? LinePattern.Solid : LinePattern.Off;
		}
	}

	/**
	 * Sets the line pattern for the frame of external references.
	 * Older versions only store whether the frame is visible.
	 */
	public void setClipFrameLinePattern(@NotNull LinePattern pattern) {
		// Both encodings are stored so the right one is available for either side of 2010. The old
		// boolean is true for every pattern except Off, so any pattern other than Off comes back
		// as Solid in older versions.
		setVariable(new SwitchingVarGroup("$XCLIPFRAME", AcVersion.VERSION_ACAD_2010,
				new DxfBooleanGroup((short) 290, pattern != LinePattern.Off),
				new DxfInt8Group((short) 280, (short) pattern.ordinal())));
	}

	public int getHaloGap() {
		return getShortVarCanonized("$HALOGAP", 0);
	}

	public void setHaloGap(int gap) {
		// Only the low 8 bits are kept, e.g. 300 becomes 44 and -1 becomes 255.
		setVariable("$HALOGAP", new DxfInt16Group((short) 280, (short) (gap & 255)));
	}

	public int getObscuredColorIndex() {
		// Masked so the result is always in 0..255, even if a negative short is stored.
		return getShortVarCanonized("$OBSCOLOR", 0) & 0xFF;
	}

	public void setObscuredColorIndex(int colorIndex) {
		setVariable("$OBSCOLOR", new DxfInt16Group((short) 70, (short) (colorIndex & 255)));
	}

	public short getIntersectionColorIndex() {
		return getShortVarCanonized("$INTERSECTIONCOLOR", 257);
	}

	public void setIntersectionColorIndex(int colorIndex) {
		// Values outside 0..257 are replaced by 257, which is also the default when reading.
		if (colorIndex < 0 || colorIndex > 257) {
			colorIndex = 257;
		}

		setGroup("$INTERSECTIONCOLOR", new DxfInt16Group((short) 70, (short) colorIndex));
	}

	@NotNull
	public LinePattern getIntersectionDisplayLinePattern() {
		return LinePattern.fromInternal(getShortVarCanonized("$INTERSECTIONDISPLAY", 0), LinePattern.Off);
	}

	public void setIntersectionDisplayLinePattern(@NotNull LinePattern pattern) {
		setVariable("$INTERSECTIONDISPLAY", new DxfInt8Group((short) 280, (short) pattern.ordinal()));
	}

	//
	// private routines
	//

	@NotNull
	public IPoint3D getPoint3D(@NotNull String variableName, @NotNull IPoint3D defaultValue) {
		// A group of the wrong type is logged and treated as absent, so callers always get a
		// point.
		try {
			//noinspection ConstantConditions
			DxfPoint3DGroup group = (DxfPoint3DGroup) getGroup(variableName);
			if (group == null) {
				return defaultValue;
			}
			return group.getValue();
		} catch (ClassCastException e) {
			Debug.error(e);
			return defaultValue;
		}
	}

	private void setPoint3D(@NotNull String variableName, @NotNull IPoint3D point) {
		setGroup(variableName, new DxfPoint3DGroup((short) 10, point));
	}

	@Nullable
	private <T extends AcHandledObject<?>> T getObject(@NotNull String variableName, @NotNull Class<T> type) {
		// A missing group, an empty handle or a group of the wrong type all yield null rather than
		// an exception.
		try {
			DxfHandleGroup group = (DxfHandleGroup) getGroup(variableName);
			if (group == null) {
				return null;
			}
			AcHandle handle = group.getContent();
			if (handle == null) {
				return null;
			}
			return handle.getObjectAs(type);
		} catch (ClassCastException e) {
			Debug.error(e);
			return null;
		}
	}

	@SuppressWarnings("SameParameterValue")
	private void setObject(@NotNull String variableName, short code, @Nullable AcHandledObject<?> handled) {
		setGroup(variableName, new DxfHandleGroup(code, handled));
	}

	//
	// abstract methods from parent
	//

	@Override
	@NotNull AcSection createBasicClone(@NotNull Drawing drawing, @NotNull CloneContext context) {
		// Returns an empty header for the target drawing. Variables, code page and version are
		// filled in by deepCopyFrom.
		return new AcHeader(drawing);
	}

	/**
	 * Deep-copies the content of the specified section to the current section.
	 * Handle variables are updated once the referenced objects are cloned.
	 *
	 * @param temp    the section to copy.
	 * @param context the clone context.
	 */
	@Override
	void deepCopyFrom(@NotNull AcSection temp, @NotNull CloneContext context) {
		super.deepCopyFrom(temp, context);

		AcHeader oldSection = (AcHeader) temp;

		// Handle variables cannot keep the source handle, since it points into the source drawing.
		// Each gets an empty handle group now. If the handle resolves, a clone listener adds the
		// variable again with the new handle once the referenced object is cloned. Handles that do
		// not resolve stay empty.
		oldSection.variableMap.values().forEach(oldVarGroup -> {
			if (oldVarGroup.getGroup().getType() == DxfGroup.HANDLE) {
				AcHandle oldHandle = getDrawing().getHandle(AcHandle.parseHandle(oldVarGroup.getGroup().getContentAsString()));
				if (oldHandle != null) { // only register if the handle is present
					context.addCloneListener(oldHandle, CloneContext.CloneCreation.DontCreate, (oldRefHandle, newHandle) ->
							addVariable(oldVarGroup.getVariableName(), new DxfHandleGroup(oldVarGroup.getGroup().getCode(), newHandle)));
				}
				// Added whether or not a listener was registered, so the variable is always
				// present in the copy even when its target is never cloned.
				addVariable(oldVarGroup.getVariableName(), new DxfHandleGroup(oldVarGroup.getGroup().getCode()));
			} else {
				// Non-handle groups are passed on as the same group object, not rebuilt.
				addVariable(oldVarGroup.getVariableName(), oldVarGroup.getGroup());
			}
		});

		// copy meta data
		codePage = oldSection.codePage;
		version = oldSection.version;

		// make sure $HANDLING is present
		if (oldSection.getVariableValue("$HANDLING") == null) {
			addVariable("$HANDLING", new DxfInt16Group((short) 70, (short) (oldSection.isR13orNewer() ? 1 : 0)));
		}
	}

	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
		variableMap.values().forEach(varGroup -> varGroup.collectProperties(consumer));
	}


	////
	//// DxfContainer
	////


	/**
	 * Returns the DXF group with the given group code.
	 *
	 * @param groupCode the group code.
	 * @return the group, or {@code null} if not found.
	 */
	@Nullable
	@SuppressWarnings("MethodDoesntCallSuperMethod")
	@Override
	public DxfGroup getGroup(int groupCode) {
		// Group codes are mapped to variable names through the dimension style table for this
		// header's version. Codes without a mapping give null.
		String varName = AcDimStyle.getVariableForGroupCode(getVersion(), groupCode);
		return varName != null ? getGroup(varName) : null;
	}

	/**
	 * Returns the DXF group with given group name.
	 *
	 * @param varName the variable name.
	 * @return the group, or {@code null} if not found.
	 */
	@Nullable
	@Override
	public DxfGroup getGroup(@NotNull String varName) {
		VarGroup var = getVariable(varName);
		return var != null ? var.getGroup() : null;
	}

	@Override
	public void setGroup(@NotNull String varName, @NotNull DxfGroup group) {
		setVariable(varName, group);
	}

	@Override
	public <T extends AcHandledObject<T> & NamedObject> void setGroup(@NotNull String varName, short code, @Nullable T text) {
		// A null object is stored as an empty name.
		setVariable(varName, new DxfStringGroup(code, text != null ? text.getName() : ""));
	}

	/**
	 * Selects between the imperial and metric default variants.
	 */
	private boolean isUsingImperialMetrics() {
		return getDrawing().getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;
	}

	public static class VarGroup implements PropertyInfoProvider {
		@NotNull
		private final String variableName;
		@NotNull
		private final DxfGroup group;

		public VarGroup(@NotNull String name, @NotNull DxfGroup group) {
			// Names are canonized here, so map keys and lookups must use the canonized form.
			this.variableName = canonize(name);
			this.group = group;
		}

		public void write(@NotNull DxfWriter writer) throws AcException {
			writer.write(9, variableName);
			getGroup().write(writer);
		}

		@NotNull
		public String getVariableName() {
			return variableName;
		}

		@NotNull
		public DxfGroup getGroup() {
			return group;
		}

		@Override
		public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
			consumer.accept(ObjectPropertyInfo.getDirect(variableName, getGroup().getContent()));
		}
	}

	/**
	 * Holds two encodings of one variable. Non-static because getGroup() needs the owning header's
	 * version.
	 */
	private class SwitchingVarGroup extends VarGroup {
		@NotNull
		private final AcVersion switchVersion;
		@NotNull
		private final DxfGroup newGroup;

		public SwitchingVarGroup(@NotNull String name, @NotNull AcVersion switchVersion, @NotNull DxfGroup group, @NotNull DxfGroup newGroup) {
			super(name, group);
			this.switchVersion = switchVersion;
			this.newGroup = newGroup;
		}

		@Override
		public void write(@NotNull DxfWriter writer) throws AcException {
			writer.write(9, getVariableName());
			if (writer.getVersion().isSameOrNewer(switchVersion)) {
				newGroup.write(writer);
			} else {
				super.getGroup().write(writer);
			}
		}

		@NotNull
		@Override
		public DxfGroup getGroup() {
			// Reading uses the header's own version, which can differ from the encoding a writer
			// picks.
			return AcHeader.this.getVersion().isSameOrNewer(switchVersion) ? newGroup : super.getGroup();
		}
	}

	private interface VarGroupByVersionProvider {
		@Nullable
		VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial);
	}

	private static class IndifferentVarGroupByVersionProvider implements VarGroupByVersionProvider {
		@NotNull
		private final VarGroup groupImperial, groupMetric;

		public IndifferentVarGroupByVersionProvider(@NotNull VarGroup groupImperial, @NotNull VarGroup groupMetric) {
			this.groupImperial = groupImperial;
			this.groupMetric = groupMetric;
		}

		private IndifferentVarGroupByVersionProvider(@NotNull VarGroup group) {
			this(group, group);
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// Ignores the version. Only the unit system selects the group.
			return imperial ? groupImperial : groupMetric;
		}
	}

	private static class SwitchVarGroupByVersionProvider implements VarGroupByVersionProvider {
		@NotNull
		private final AcVersion changeVersion;
		@Nullable
		private final VarGroup beforeGroupImperial, beforeGroupMetric, sameAndAfterGroupImperial, sameAndAfterGroupMetric;

		public SwitchVarGroupByVersionProvider(@NotNull AcVersion changeVersion,
											   @Nullable VarGroup beforeGroupImperial, @Nullable VarGroup beforeGroupMetric,
											   @Nullable VarGroup sameAndAfterGroupImperial, @Nullable VarGroup sameAndAfterGroupMetric) {
			this.beforeGroupImperial = beforeGroupImperial;
			this.changeVersion = changeVersion;
			this.beforeGroupMetric = beforeGroupMetric;
			this.sameAndAfterGroupImperial = sameAndAfterGroupImperial;
			this.sameAndAfterGroupMetric = sameAndAfterGroupMetric;
		}

		public SwitchVarGroupByVersionProvider(@NotNull AcVersion changeVersion, @Nullable VarGroup beforeGroup, @Nullable VarGroup sameAndAfterGroup) {
			this(changeVersion, beforeGroup, beforeGroup, sameAndAfterGroup, sameAndAfterGroup);
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// The change version itself already gets the "same and after" groups. A null group
			// means the variable does not exist for that combination.
			return version.isSameOrNewer(changeVersion)
					? imperial ? sameAndAfterGroupImperial : sameAndAfterGroupMetric
					: imperial ? beforeGroupImperial : beforeGroupMetric;
		}
	}

	private static class FromToVarGroupByVersionProvider implements VarGroupByVersionProvider {
		@NotNull
		private final AcVersion startVersion, endVersion;
		@NotNull
		private final VarGroup varGroupImperial, varGroupMetric;

		public FromToVarGroupByVersionProvider(@NotNull AcVersion startVersion, @NotNull AcVersion endVersion, @NotNull VarGroup varGroupImperial, @NotNull VarGroup varGroupMetric) {
			this.endVersion = endVersion;
			this.startVersion = startVersion;
			this.varGroupImperial = varGroupImperial;
			this.varGroupMetric = varGroupMetric;
		}

		public FromToVarGroupByVersionProvider(@NotNull AcVersion startVersion, @NotNull AcVersion endVersion, @NotNull VarGroup varGroup) {
			this(startVersion, endVersion, varGroup, varGroup);
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// Both ends are inclusive: defined from startVersion through endVersion, null outside
			// that range.
			return (version.isSameOrNewer(startVersion) && !version.isNewer(endVersion))
					? (imperial ? varGroupImperial : varGroupMetric)
					: null;
		}
	}

	/**
	 * Provides a variable group holding the current date as Julian date.
	 */
	private static class IndifferentCurrentDateVarGroupByVersionProvider implements VarGroupByVersionProvider {
		@NotNull
		private final String varName;

		public IndifferentCurrentDateVarGroupByVersionProvider(@NotNull String varName) {
			this.varName = varName;
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// A new group with the current Julian date under code 40 is built on each call, so
			// every request gets the time of the call.
			return new VarGroup(varName, new DxfFloatGroup((short) 40, JulianDate.getCurrentJulianDate()));
		}
	}

	private static class FromCurrentDateVarGroupByVersionProvider extends IndifferentCurrentDateVarGroupByVersionProvider {
		@NotNull
		private final AcVersion startVersion;

		public FromCurrentDateVarGroupByVersionProvider(@NotNull String varName, @NotNull AcVersion startVersion) {
			super(varName);
			this.startVersion = startVersion;
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// Returns null before startVersion, so the date variable is absent in older versions.
			return version.isSameOrNewer(startVersion) ? super.getVarGroup(version, imperial) : null;
		}
	}

	private static class AcadMaintVerVarGroupByVersionProvider implements VarGroupByVersionProvider {
		private static final VarGroup MAINT_VERSION_OLD = new VarGroup("$ACADMAINTVER", GROUP_INT16_0);
		private static final VarGroup MAINT_VERSION_2000 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 20));
		private static final VarGroup MAINT_VERSION_2004 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 104));
		private static final VarGroup MAINT_VERSION_2007 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 50));
		private static final VarGroup MAINT_VERSION_2010 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 206));
		private static final VarGroup MAINT_VERSION_2013 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 106));

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// Versions before 2000 and versions flagged too new both fall back to the value 0 in
			// MAINT_VERSION_OLD. The nested checks test from the oldest threshold inward, so the
			// newest matching threshold wins.
			if (!version.isTooNew() && version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
				if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
					if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
						if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
							if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
								return MAINT_VERSION_2013;
							} else {
								return MAINT_VERSION_2010;
							}
						} else {
							return MAINT_VERSION_2007;
						}
					} else {
						return MAINT_VERSION_2004;
					}
				} else {
					return MAINT_VERSION_2000;
				}
			}
			return MAINT_VERSION_OLD;
		}
	}

	public static boolean isDefinedInVersion(@NotNull String varName, @NotNull AcVersion version) {
		String canonized = canonize(varName);
		// The name is canonized first to match the keys of the default mapping.
		VarGroupByVersionProvider varGroupProvider = DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.get(canonized);
		// Only the metric variant is consulted. A variable counts as defined when its provider
		// yields a group for this version.
		return varGroupProvider != null && varGroupProvider.getVarGroup(version, false) != null;
	}

	public boolean isDefinedInCurrentVersion(@NotNull String varName) {
		return isDefinedInVersion(varName, getVersion());
	}
}
