package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcReporter;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.util.debug.Debug;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

/**
 * Header section that keeps every header variable in one map keyed by canonized name. Writing
 * follows the map's insertion order.
 */
public class AcHeader extends AcSection implements DimStyleSettings, HeaderMetaData {

    /**
     * Minimum 1e20 and maximum -1e20 put min above max on every axis. getModelBounds therefore
     * reads these values back as an empty box rather than as null.
     */
    public static final DxfPoint3DGroup INVALID_EXTMIN = new DxfPoint3DGroup((short) 10, 1e20, 1e20, 1e20);
    public static final DxfPoint3DGroup INVALID_EXTMAX = new DxfPoint3DGroup((short) 10, -1e20, -1e20, -1e20);
    /**
     * Used for invalid paper bounds. Both corners are the origin, which passes the min <= max
     * test, so getPaperBounds reads it back as a box holding only the origin, not as an empty box.
     */
    public static final DxfPoint3DGroup GROUP_POINT3_ZERO = new DxfPoint3DGroup((short) 10, IPoint3D.ZERO);

    public static final String VAR_DIMSHO = VARIABLE_PREFIX + "DIMSHO";
    public static final String VAR_DIMSTYLE = VARIABLE_PREFIX + "DIMSTYLE";
    public static final String VAR_DIMTXSTY = VARIABLE_PREFIX + "DIMTXSTY";

    /** Header variables mapped by their canonized names, in insertion order. */
    private final LinkedHashMap<String, VarGroup> variableMap;
    /** Lazily evaluated code page, reset when {@code $DWGCODEPAGE} changes. */
    private volatile AcCodePage codePage = null;
    /** Lazily evaluated version, reset when {@code $ACADVER} changes. */
    private AcVersion version;

    /**
     * Pairs one canonized header variable name with its value group. This is the unit stored in
     * the variable map and written to DXF.
     */
    public static class VarGroup implements PropertyInfoProvider {

        @NotNull
        private final String variableName;

        @NotNull
        private final DxfGroup group;

        public VarGroup(
                @NotNull String variableName,
                @NotNull DxfGroup group
        ) {
            // The name is canonized once here, so the map key, the written name and the property
            // name always agree.
            this.variableName = canonize(variableName);
            this.group = group;
        }

        public void write(@NotNull DxfWriter writer) throws AcException {
            // In DXF each header variable is written as group code 9 with the name, followed by
            // its value group.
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
            // Exposes the variable under its canonized name with the raw group content as value.
            consumer.accept(ObjectPropertyInfo.getDirect(variableName, getGroup().getContent()));
        }
    }

    // ***********************************************************
    // *                     Generic Access                      *
    // ***********************************************************

    /**
     * Get the header variable as generic data group.
     * <p>
     * The name must be the full internal name starting with a
     * "$"-sign.
     *
     * @param name the header variable name
     *
     * @return the value group if present, or {@code null}
     */
    @Nullable
    public DxfGroup getVariableValue(@NotNull String name) {
        // The lookup uses the canonized form, the same key setVariableValue stores under, so
        // differently spelled names reach one entry.
        VarGroup vg = variableMap.get(canonize(name));
        return vg != null ? vg.getGroup() : null;
    }

    /**
     * Sets the header variable as generic data group.
     * <p>
     * The name must be the full internal name starting with a
     * "$"-sign.
     *
     * @param name  the header variable name
     * @param value the value group to set
     */
    void setVariableValue(@NotNull String name, @NotNull DxfGroup value) {
        String canonizedName = canonize(name);

        // A new VarGroup replaces any previous one for this name, so there is at most one entry
        // per canonized name.
        VarGroup vg = new VarGroup(canonizedName, value);
        // Replacing an existing key keeps its original position in a LinkedHashMap, so updating a
        // variable never changes the order in which write() emits it.
        variableMap.put(canonizedName, vg);

        // clear fast, lazy access to Code Page and Version
        if ("$DWGCODEPAGE".equals(canonizedName)) {
            codePage = null;
        } else if ("$ACADVER".equals(canonizedName)) {
            version = null;
        }
    }

    // ***********************************************************
    // *              Access to Common Attributes                *
    // ***********************************************************

    /**
     * Gets the line cap style.
     *
     * @return the line cap style
     */
    @NotNull
    public LineCaps getLineCaps() {
        return LineCaps.fromInternal(getShortVarCanonized("$ENDCAPS", 0), LineCaps.Flat);
    }

    /**
     * Sets the style at the end of the polyline segments.
     *
     * @param newVal the desired line cap style
     */
    public void setLineCaps(@NotNull LineCaps newVal) {
        // The ordinal is stored as the internal value, so the declaration order of the enum
        // constants must match the codes in the file. A missing variable reads as 0.
        setVariable("$ENDCAPS", new DxfInt16Group((short) 280, (short) newVal.ordinal()));
    }

    /**
     * Gets the join style.
     *
     * @return the join style
     */
    @NotNull
    public JoinStyle getJoinStyle() {
        return JoinStyle.fromInternal(getShortVarCanonized("$JOINSTYLE", 0), JoinStyle.None);
    }

    /**
     * Sets the style at the joints of the polyline segments.
     *
     * @param newVal the desired join style
     */
    public void setJoinStyle(@NotNull JoinStyle newVal) {
        setVariable("$JOINSTYLE", new DxfInt16Group((short) 280, (short) newVal.ordinal()));
    }

    /**
     * Checks whether the line weight is shown.
     *
     * @return {@code true} if line weight is displayed, {@code false} otherwise.
     */
    public boolean isDisplayingLineWeight() {
        return getBooleanVar("$LWDISPLAY", false);
    }

    /**
     * Sets, whether the line weight is shown.
     *
     * @param newVal {@code true} if line weight is displayed, {@code false} otherwise.
     */
    public void setDisplayingLineWeight(boolean newVal) {
        setVariable("$LWDISPLAY", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Checks whether this drawing is opened for external reference editing (XREF).
     *
     * @return {@code true} external reference editing is allowed, {@code false} if not.
     */
    public boolean isExternalEditingAllowed() {
        return getBooleanVar("$XEDIT", false);
    }

    /**
     * Sets whether this drawing is opened for external reference editing (XREF).
     *
     * @param newVal {@code true} external reference editing is allowed, {@code false} if not.
     */
    public void setExternalEditingAllowed(boolean newVal) {
        setVariable("$XEDIT", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Checks, whether entities can contain extended symbols in their names.
     * <p>
     * If the header variable is not set, the default is {@code true} for
     * AutoCAD 2000 and newer, and {@code false} for older versions.
     *
     * @return {@code true} if entities can contain extended symbols in their names
     */
    public boolean isAllowingExtendedNames() {
        // The default depends on the format version. This may parse and cache $ACADVER on first
        // use.
        return getBooleanVar("$EXTNAMES", getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000));
    }

    /**
     * @param newVal {@code true} if entities can contain extended symbols in their names
     */
    public void setAllowingExtendedNames(boolean newVal) {
        setVariable("$EXTNAMES", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Gets the plot style mode.
     *
     * @return the plot style mode.
     */
    @NotNull
    public PlotStyleMode getPlotStyleMode() {
        return PlotStyleMode.fromInternal(getShortVarCanonized("$PSTYLEMODE", 1), PlotStyleMode.Color);
    }

    /**
     * Sets the plot style mode.
     *
     * @param newVal the desired plot style mode.
     */
    public void setPlotStyleMode(@NotNull PlotStyleMode newVal) {
        setVariable("$PSTYLEMODE", new DxfInt16Group((short) 290, (short) 1));
    }

    /**
     * Checks whether this drawing was created as OLE object.
     *
     * @return {@code true} if is was created as OLE object, {@code false} if not.
     */
    public boolean isOleStartup() {
        return getBooleanVar("$OLESTARTUP", false);
    }

    /**
     * Sets whether this drawing was created as OLE object.
     *
     * @param newVal {@code true} if is was created as OLE object, {@code false} if not.
     */
    public void setOleStartup(boolean newVal) {
        setVariable("$OLESTARTUP", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Gets the default insertion units.
     *
     * @return the default insertion units.
     */
    @NotNull
    public BlockUnits getDefaultInsertionUnits() {
        // A missing variable reads as 0.
        return BlockUnits.fromInternal(getShortVarCanonized("$INSUNITS", 0), BlockUnits.Unitless);
    }

    /**
     * Sets the default insertion units.
     *
     * @param newVal the default insertion units.
     */
    public void setDefaultInsertionUnits(@NotNull BlockUnits newVal) {
        // The ordinal is stored as the internal code with group code 70.
        setVariable("$INSUNITS", new DxfInt16Group((short) 70, (short) newVal.ordinal()));
    }

    /**
     * Gets the default plot style assignment.
     *
     * @return the default plot style assignment.
     */
    @NotNull
    public PlotStyleAssignment getDefaultPlotStyleAssignment() {
        return PlotStyleAssignment.fromInternal(getShortVarCanonized("$CEPSNTYPE", 0), PlotStyleAssignment.ByLayer);
    }

    /**
     * Sets the default plot style assignment.
     *
     * @param newVal the default plot style assignment.
     */
    public void setDefaultPlotStyleAssignment(@NotNull PlotStyleAssignment newVal) {
        // The ordinal is stored with group code 380.
        setVariable("$CEPSNTYPE", new DxfInt16Group((short) 380, (short) newVal.ordinal()));
    }

    /**
     * Gets the current plot style.
     *
     * @return the current plot style if present, {@code null} otherwise.
     */
    @Nullable
    public AcHandledObject<?> getDefaultPlotStyle() {
        // Resolves the stored handle to an object. The result is null when none is found.
        return getObject("$CEPSNID", AcHandledObject.class);
    }

    /**
     * Sets the current plot style.
     * @param newVal the desired plot style.
     */
    public void setDefaultPlotStyle(@Nullable AcHandledObject<?> newVal) {
        // Written with handle group code 390.
        setObject("$CEPSNID", (short) 390, newVal);
    }

    /**
     * Checks whether the drawing format is R13 or newer.
     *
     * @return {@code true} if the version is R13 or newer
     */
    public boolean isR13orNewer() {
        return getVersion().isR13orNewer();
    }

    /**
     * Gets the format version of the drawing.
     *
     * @return the AutoCAD version. Will be {@link AcVersion#VERSION_ACAD_R12},
     *     if the version stored in {@code $ACADVER} is unknown.
     *
     * @see #getMaintenanceVerson()
     */
    @NotNull
    @Override
    public AcVersion getVersion() {
        // Passes no reporter, so nothing is reported here. Because the result is cached, a later
        // call with a reporter reports nothing unless $ACADVER was set in between.
        return getVersion(null);
    }

    /**
     * Gets the maintenance version of the drawing.
     * <p>
     * The maintenance version is used to distinguish between versions
     * which share the same format version.
     *
     * @return the maintenance version
     */
    public int getMaintenanceVerson() {
        return getIntVar("$ACADMAINTVER", 0);
    }

    /**
     * Sets the maintenance version of the drawing.
     *
     * @param newVal the maintenance version
     */
    public void setMaintenanceVersion(int newVal) {
        // The cast keeps only the low 16 bits. For example, 70000 is stored as 4464, and values
        // above 32767 up to 65535 become negative.
        setVariable("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) newVal));
    }

    /**
     * Gets the format version of the drawing.
     *
     * @param reporter the optional reporter to report status and
     *                 warnings.
     *
     * @return the version. Will be {@link AcVersion#VERSION_ACAD_R12},
     *     if the version stored in {@code $ACADVER} is unknown.
     */
    @NotNull
    private AcVersion getVersion(@Nullable AcReporter reporter) {
        // The cache holds until setVariableValue stores $ACADVER, which resets the field to null.
        // An unknown version is cached as the R12 fallback, so its warning appears at most once
        // per cached value.
        if (version == null) {
            version = AcVersion.getVersion(getACADVER());
            if (version == null) {
                // Unknown $ACADVER strings fall back to R12 instead of leaving the version null,
                // which keeps the @NotNull contract.
                version = AcVersion.VERSION_ACAD_R12;
                if (reporter != null) {
                    // The raw $ACADVER string is reported next to the chosen fallback version.
                    reporter.showWarningRes("warnUnknownVersion", getACADVER(), version,
                            version.getAutocadRelease());
                }
            } else if (version.isTooNew()) {
                if (reporter != null) {
                    reporter.showWarningRes("warnVersionTooNew", getACADVER(), version,
                            version.getAutocadRelease());
                }
            } else if (reporter != null) {
                String info = I18n.format("msgVersion", version, version.getAutocadRelease());
                // Indented by three spaces when shown as a status line.
                reporter.showStatus("   " + info);
            }
        }
        return version;
    }

    /**
     * Checks whether paper space is active.
     *
     * @return the value of {@code $TILEMODE}
     */
    public boolean isPaperSpaceActive() {
        return getTILEMODE();
    }

    /**
     * Sets whether paper space is active.
     *
     * @param newVal the new value of {@code $TILEMODE}
     */
    public void setPaperSpaceActive(boolean newVal) {
        setBooleanVariable("$TILEMODE", newVal);
    }

    // ***********************************************************
    // *                         Writing                         *
    // ***********************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The order is fixed: preamble, then every variable in insertion order, then the
        // end-of-section marker.
        writePreamble(writer);

        for (VarGroup vg : variableMap.values()) {
            vg.write(writer);
        }

        writeEndsec(writer);
    }

    // ***********************************************************
    // *                        Model Space                      *
    // ***********************************************************

    /**
     * Gets the bounding box of the model, defined through {@link #getEXTMIN()}
     * and {@link #getEXTMAX()}.
     *
     * @return the model bounding box if existing, {@code null} if not.
     *         If the extents are invalid, the returned box is empty.
     *
     * @see #setModelBounds(Bounds3D)
     */
    @Nullable
    public Bounds3D getModelBounds() {
        IPoint3D minExt = getEXTMIN();
        IPoint3D maxExt = getEXTMAX();
        // If either extent is absent the result is null. Only when both are present is an empty
        // box used to mark invalid extents.
        if (minExt == null || maxExt == null) {
            return null;
        }
        BoundingBox3D result = new BoundingBox3D();
        // validity check
        if (minExt.getX() <= maxExt.getX() && minExt.getY() <= maxExt.getY() && minExt.getZ() <= maxExt.getZ()) {
            result.add(minExt);
            result.add(maxExt);
        }
        return result;
    }

    /**
     * Sets the bounding box of the model. The result will be stored in {@code $EXTMIN}
     * and {@code $EXTMAX}.
     *
     * @param modelBounds the bounds to store. Invalid bounds result in
     *            dummy extent points.
     *
     * @see #getModelBounds()
     */
    public void setModelBounds(@NotNull Bounds3D modelBounds) {
        if (modelBounds.isValid()) {
            // Valid bounds store their corners directly. Invalid ones store the sentinels so the
            // getter returns an empty box.
            setVariable("$EXTMIN", new DxfPoint3DGroup((short) 10, modelBounds.getMinimalCorner()));
            setVariable("$EXTMAX", new DxfPoint3DGroup((short) 10, modelBounds.getMaximalCorner()));
        } else {
            setVariable("$EXTMIN", INVALID_EXTMIN);
            setVariable("$EXTMAX", INVALID_EXTMAX);
        }
    }

    /**
     * Gets whether the model placed on the paper is checked to exceed
     * the available paper.
     *
     * @return {@code true} check, {@code false} don't check
     */
    public boolean isCheckingPaperLimits() {
        return getBooleanVar("$PLIMCHECK", false);
    }

    /**
     * Sets, whether the model placed on the paper is checked to exceed
     * the available paper.
     *
     * @param newVal {@code true} check, {@code false} don't check
     */
    public void setCheckingPaperLimits(boolean newVal) {
        setBooleanVariable("$PLIMCHECK", newVal);
    }

    // ***********************************************************
    // *                        Paper Space                      *
    // ***********************************************************

    /**
     * Gets the bounding box of the paper, defined through {@link #getPEXTMIN()}
     * and {@link #getPEXTMAX()}.
     *
     * @return the paper bounding box if existing, {@code null} if not.
     *         If the extents are invalid, the returned box is empty.
     *
     * @see #setPaperBounds(Bounds3D)
     */
    @Nullable
    public Bounds3D getPaperBounds() {
        IPoint3D minExt = getPEXTMIN();
        IPoint3D maxExt = getPEXTMAX();
        if (minExt == null || maxExt == null) {
            return null;
        }
        BoundingBox3D result = new BoundingBox3D();
        // validity check
        if (minExt.getX() <= maxExt.getX() && minExt.getY() <= maxExt.getY() && minExt.getZ() <= maxExt.getZ()) {
            result.add(minExt);
            result.add(maxExt);
        }
        return result;
    }

    /**
     * Sets the bounding box of the paper. The result will be stored in {@code $PEXTMIN}
     * and {@code $PEXTMAX}.
     *
     * @param paperBounds the bounds to store. Invalid bounds result in
     *            zero extent points.
     *
     * @see #getPaperBounds()
     */
    public void setPaperBounds(@NotNull Bounds3D paperBounds) {
        if (paperBounds.isValid()) {
            setVariable("$PEXTMIN", new DxfPoint3DGroup((short) 10, paperBounds.getMinimalCorner()));
            setVariable("$PEXTMAX", new DxfPoint3DGroup((short) 10, paperBounds.getMaximalCorner()));
        } else {
            // The zero corners read back as an origin-only box, not as an empty one.
            setVariable("$PEXTMIN", GROUP_POINT3_ZERO);
            setVariable("$PEXTMAX", GROUP_POINT3_ZERO);
        }
    }

    // ***********************************************************
    // *   Access to attributes without counterpart in object    *
    // ***********************************************************

    /**
     * Gets the handle seed, i.e. the next handle to be used for new objects.
     *
     * @return the handle seed. Will be 0, if not set.
     */
    public long getHandleSeed() {
        String sVal = getStringVar("$HANDSEED");
        // The seed is stored as a hex string, so a missing variable reads as 0. setHandleSeed
        // writes 255 as "ff", which is stored as the $HANDSEED string.
        return sVal == null ? 0 : AcHandle.parseHandle(sVal);
    }

    /**
     * Sets the handle seed.
     *
     * @param theNewSeed the new handle seed
     */
    public void setHandleSeed(long theNewSeed) {
        setVariable("$HANDSEED",
                new DxfStringGroup((short) 5, Long.toString(theNewSeed, 16)));
    }

    // ***********************************************************
    // *                  Dimension Attributes                   *
    // ***********************************************************

    /**
     * Returns whether the measurements of dimension objects change
     * during their interactive creation and editing, as opposed
     * to when they are complete.
     *
     * @return {@code true} if the measurement is adjusted as the
     *                      dimension is being relocated, {@code false}
     *                      if the measurement updates when it is complete.
     *                      If not set, the default is {@code true} for
     *                      imperial drawings.
     *
     * @see #setRecomputingDimensionsWhileDragging(boolean)
     */
    public boolean isRecomputingDimensionsWhileDragging() {
        // If $DIMSHO is unset, the default follows whether the drawing uses imperial metrics.
        return getBooleanVar(VAR_DIMSHO, isUsingImperialMetrics());
    }

    /**
     * Sets whether the measurements of dimension objects change
     * during their interactive creation and editing, as opposed
     * to when they are complete.
     *
     * @param newVal {@code true} to dynamically update the measurements
     *               when entering or editing dimensions; {@code false} to
     *               only update the measurements when the dimension is
     *               complete
     *
     * @see #isRecomputingDimensionsWhileDragging()
     */
    public void setRecomputingDimensionsWhileDragging(boolean newVal) {
        setBooleanVariable(VAR_DIMSHO, newVal);
    }

    /**
     * Gets the current dimension style.
     *
     * @return currently used dimension style, or {@code null} if unset or unnamed
     *
     * @see #setCurrentDimensionStyle(AcDimStyle)
     */
    @Nullable
    public AcDimStyle getCurrentDimensionStyle() {
        String currDimStyleName = getStringVarCanonized(VAR_DIMSTYLE);
        // Absent, empty and "*UNNAMED" (in any case) all mean no named style. The setter writes
        // "*UNNAMED" for null, so null round-trips.
        if (currDimStyleName == null
                || currDimStyleName.isEmpty()
                || "*UNNAMED".equalsIgnoreCase(currDimStyleName)) {
            return null;
        }
        return getDrawing().getDimensionStyle(currDimStyleName);
    }

    /**
     * Sets the current dimension style on this drawing. The style must
     * belong to this drawing.
     *
     * @param newVal the new dimension style of this drawing,
     *               or {@code null} for an unnamed style.
     * @see #getCurrentDimensionStyle()
     */
    public void setCurrentDimensionStyle(@Nullable AcDimStyle newVal) {
        String newName;
        if (newVal == null) {
            newName = "*UNNAMED";
        } else {
            // The style is stored only by name and is resolved against this drawing on read, so it
            // has to come from this drawing.
            checkSameDrawing(newVal);
            newName = newVal.getName();
        }
        setVariable(VAR_DIMSTYLE, new DxfStringGroup((short) 2, newName));
    }

    /**
     * Gets the default text style used in dimensions.
     *
     * @return the default dimension text style.
     */
    @Nullable
    public AcTextStyle getCurrentDimensionTextStyle() {
        String desiredTextStyleName = getStringVarCanonized(VAR_DIMTXSTY);
        if (desiredTextStyleName == null || desiredTextStyleName.isEmpty()) {
            return null;
        }
        return getDrawing().getTextStyle(desiredTextStyleName);
    }

    /**
     * Sets the text style used as default for dimensions.
     *
     * @param newVal the new text style in {@link #VAR_DIMTXSTY}.
     */
    public void setCurrentDimensionTextStyle(@Nullable AcTextStyle newVal) {
        String newName;
        if (newVal == null) {
            // Null is stored as an empty name, which getCurrentDimensionTextStyle reads back as
            // null.
            newName = "";
        } else {
            checkSameDrawing(newVal);
            newName = newVal.getName();
        }
        setVariable(VAR_DIMTXSTY, new DxfStringGroup((short) 7, newName));
    }

    // ***********************************************************
    // *                     Drawing Meta Data                   *
    // ***********************************************************

    /**
     * Gets the drawing title.
     *
     * @return the drawing title
     */
    @Nullable
    @Override
    public String getTitle() {
        String result = getStringVarCanonized("$TITLE");
        // An empty string counts as unset, so setTitle("") reads back as null. The other metadata
        // getters below behave the same way.
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the drawing title.
     *
     * @param title the drawing title
     */
    public void setTitle(@NotNull String title) {
        setVariable("$TITLE", new DxfStringGroup((short) 1, title));
    }

    /**
     * Gets the drawing's subject.
     *
     * @return the subject
     */
    @Nullable
    @Override
    public String getSubject() {
        String result = getStringVarCanonized("SUBJECT");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the drawing's subject.
     *
     * @param subject the subject
     */
    public void setSubject(@NotNull String subject) {
        setVariable("SUBJECT", new DxfStringGroup((short) 1, subject));
    }

    /**
     * Gets the author of the drawing.
     *
     * @return the author
     */
    @Nullable
    @Override
    public String getAuthor() {
        String result = getStringVarCanonized("$AUTHOR");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the author of the drawing.
     *
     * @param author the author
     */
    public void setAuthor(@NotNull String author) {
        setVariable("$AUTHOR", new DxfStringGroup((short) 1, author));
    }

    /**
     * Gets the keywords of the drawing.
     *
     * @return the keywords
     */
    @Nullable
    @Override
    public String getKeywords() {
        String result = getStringVarCanonized("$KEYWORDS");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the keywords of the drawing.
     *
     * @param keywords the keywords
     */
    public void setKeywords(@NotNull String keywords) {
        setVariable("$KEYWORDS", new DxfStringGroup((short) 1, keywords));
    }

    /**
     * Gets the comments of the drawing.
     *
     * @return the comments
     */
    @Nullable
    @Override
    public String getComments() {
        String result = getStringVarCanonized("$COMMENTS");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the comments of the drawing.
     *
     * @param comments the comments
     */
    public void setComments(@NotNull String comments) {
        setVariable("$COMMENTS", new DxfStringGroup((short) 1, comments));
    }

    /**
     * Gets the name of whoever last saved the drawing.
     *
     * @return the name of the last saver
     */
    @Nullable
    @Override
    public String getLastSavedBy() {
        String result = getStringVarCanonized("$LASTSAVEDBY");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the name of whoever last saved the drawing.
     *
     * @param lastSavedBy the name of the last saver
     */
    public void setLastSavedBy(@NotNull String lastSavedBy) {
        setVariable("$LASTSAVEDBY", new DxfStringGroup((short) 1, lastSavedBy));
    }

    /**
     * Gets the fingerprint GUID of the drawing.
     *
     * @return the fingerprint GUID of the drawing
     */
    @Nullable
    @Override
    public String getFingerPrintGUID() {
        String result = getStringVarCanonized("$FINGERPRINTGUID");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the fingerprint GUID of the drawing.
     *
     * @param guid the fingerprint GUID of the drawing
     */
    public void setFingerPrintGUID(@NotNull String guid) {
        setVariable("$FINGERPRINTGUID", new DxfStringGroup((short) 2, guid));
    }

    /**
     * Gets the version GUID of the drawing.
     *
     * @return the version GUID of the drawing
     */
    @Nullable
    @Override
    public String getVersionGUID() {
        String result = getStringVarCanonized("$VERSIONGUID");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the version GUID of the drawing.
     *
     * @param guid the version GUID of the drawing
     */
    public void setVersionGUID(@NotNull String guid) {
        setVariable("$VERSIONGUID", new DxfStringGroup((short) 2, guid));
    }

    /**
     * Gets the latitude of the reference point.
     * @return latitude, or {@code null} if not set
     */
    @Nullable
    @Override
    public Double getLatitude() {
        // The presence check separates an unset variable (null) from a stored 0.0, which is a
        // valid latitude.
        return variableMap.containsKey("$LATITUDE")
                ? getFloatVar("$LATITUDE", 0.0)
                : null;
    }

    /**
     * Sets the latitude of the reference point.
     * @param latitude latitude
     */
    public void setLatitude(double latitude) {
        setVariable("$LATITUDE", new DxfFloatGroup((short) 40, latitude));
    }

    /**
     * Gets the longitude of the reference point.
     * @return longitude, or {@code null} if not set
     */
    @Nullable
    @Override
    public Double getLongitude() {
        return variableMap.containsKey("$LONGITUDE")
                ? getFloatVar("$LONGITUDE", 0.0)
                : null;
    }

    /**
     * Sets the longitude of the reference point.
     * @param longitude longitude
     */
    public void setLongitude(double longitude) {
        setVariable("$LONGITUDE", new DxfFloatGroup((short) 40, longitude));
    }

    /**
     * Gets the north direction reference angle.
     *
     * @return north direction reference angle, or {@code null} if not set
     */
    @Nullable
    @Override
    public Angle getNorthDirection() {
        // The stored value is in radians. It is null only when no group is present.
        return getGroup("$NORTHDIRECTION") == null ? null :
                Angle.radians(getFloatVar("$NORTHDIRECTION", 0.0));
    }

    /**
     * Sets the north direction reference angle.
     *
     * @param northDirection north direction reference angle
     */
    public void setNorthDirection(@NotNull Angle northDirection) {
        setVariable("$NORTHDIRECTION", new DxfFloatGroup((short) 40,
                northDirection.radians()));
    }

    /**
     * Gets the material which is currently associated to each entity of the drawing.
     *
     * @return the current material or {@code null} if not present.
     */
    @Nullable
    public AcMaterial getCurrentMaterial() {
        return getObject("$CMATERIAL", AcMaterial.class);
    }

    /**
     * Sets the material which is currently associated to each entity of the drawing.
     *
     * @param material the material to set as current. Set to {@code null} to erase it.
     */
    public void setCurrentMaterial(@Nullable AcMaterial material) {
        // Written with handle group code 347.
        setObject("$CMATERIAL", (short) 347, material);
    }

    /**
     * Gets the scale factor for newly created paper space viewports. It controls
     * the zoom level in the viewport.
     *
     * @return the factor
     */
    public double getDefaultViewportScaleFactor() {
        // An unset variable reads as 0.0.
        return getFloatVar("$PSVPSCALE", 0.0);
    }

    /**
     * Sets the scale factor for newly created paper space viewports. It controls
     * the zoom level in the viewport.
     *
     * @param newVal the factor
     */
    public void setDefaultViewportScaleFactor(double newVal) {
        setVariable("$PSVPSCALE", new DxfFloatGroup((short) 40, newVal));
    }

    /**
     * Gets the orthogonal UCS setting for model space viewport.
     *
     * @return the ortho UCS reference
     */
    @Nullable
    public AcUCS getModelUcsOrthoRef() {
        try {
            // The cast throws if the stored group is not a string group. That case is logged and
            // treated like an absent variable.
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$UCSORTHOREF");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the orthogonal UCS setting for model space viewport.
     *
     * @param newVal the ortho UCS reference or {@code null} to erase it.
     *
     * @see #setPaperUcsOrthoRef(AcUCS)
     * @see #setModelUcsBase(AcUCS)
     */
    public void setModelUcsOrthoRef(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        // Null is stored as an empty name, not removed. The getter then resolves that empty name
        // through the drawing's UCS lookup.
        setGroup("$UCSORTHOREF", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the orthogonal UCS setting for paper space viewport.
     *
     * @return the ortho UCS reference
     */
    @Nullable
    public AcUCS getPaperUcsOrthoRef() {
        try {
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$PUCSORTHOREF");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the orthogonal UCS setting for paper space viewport.
     *
     * @param newVal the ortho UCS reference or {@code null} to erase it.
     *
     * @see #setModelUcsOrthoRef(AcUCS)
     * @see #setPaperUcsBase(AcUCS)
     */
    public void setPaperUcsOrthoRef(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        setGroup("$PUCSORTHOREF", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the base UCS based on orthogonal UCS for model space viewport.
     *
     * @return the base UCS reference
     */
    @Nullable
    public AcUCS getModelUcsBase() {
        try {
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$UCSBASE");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the base UCS based on orthogonal UCS for model space viewport.
     *
     * @param newVal the base UCS reference or {@code null} to erase it.
     *
     * @see #setModelUcsOrthoRef(AcUCS)
     * @see #setPaperUcsOrthoRef(AcUCS)
     */
    public void setModelUcsBase(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        setGroup("$UCSBASE", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the base UCS based on orthogonal UCS for paper space viewport.
     *
     * @return the base UCS reference
     */
    @Nullable
    public AcUCS getPaperUcsBase() {
        try {
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$PUCSBASE");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the base UCS based on orthogonal UCS for paper space viewport.
     *
     * @param newVal the base UCS reference or {@code null} to erase it.
     *
     * @see #setPaperUcsOrthoRef(AcUCS)
     * @see #setModelUcsBase(AcUCS)
     */
    public void setPaperUcsBase(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        setGroup("$PUCSBASE", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the orthographic type of model space viewport.
     *
     * @return the orthographic type
     */
    @NotNull
    public AcUCS.OrthographicType getModelUcsOrthographicType() {
        // A missing variable reads as 0 before conversion to the enum.
        return AcUCS.OrthographicType.fromInternal(getShortVarCanonized("$UCSORTHOVIEW", 0));
    }

    /**
     * Sets the orthographic type of model space viewport.
     *
     * @param type the orthographic type.
     *
     * @see #setModelUcsOrthoRef(AcUCS)
     * @see #setModelUcsBase(AcUCS)
     */
    public void setModelUcsOrthographicType(@NotNull AcUCS.OrthographicType type) {
        // The ordinal is stored, so the enum order must match the stored codes.
        setGroup("$UCSORTHOVIEW", new DxfInt16Group((short) 70, (short) type.ordinal()));
    }

    /**
     * Gets the orthographic type of paper space viewport.
     *
     * @return the orthographic type
     */
    @NotNull
    public AcUCS.OrthographicType getPaperUcsOrthographicType() {
        return AcUCS.OrthographicType.fromInternal(getShortVarCanonized("$PUCSORTHOVIEW", 0));
    }

    /**
     * Sets the orthographic type of paper space viewport.
     *
     * @param type the orthographic type.
     *
     * @see #setPaperUcsOrthoRef(AcUCS)
     * @see #setPaperUcsBase(AcUCS)
     */
    public void setPaperUcsOrthographicType(@NotNull AcUCS.OrthographicType type) {
        setGroup("$PUCSORTHOVIEW", new DxfInt16Group((short) 70, (short) type.ordinal()));
    }

    /**
     * Gets the point which is the origin of the model space UCS for the top orthographic view.
     *
     * @return origin
     */
    @NotNull
    public IPoint3D getModelUcsOriginTop() {
        // An unset variable yields the origin.
        return getPoint3D("$UCSORGTOP", Point3D.ZERO);
    }

}
