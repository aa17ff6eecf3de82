package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcReporter;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfPoint2DGroup;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.ac.JulianDate;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AcHeader extends AcSection implements DimStyleSettings, HeaderMetaData
{
    /**
     * Maps each variable name to its default rule. Insertion order is the order in which defaults
     * are added to a new header. Lookups canonize the name first, so keys must be registered in
     * canonical form to be found. Registering a name again replaces its rule.
     */
    private static final LinkedHashMap<String, VarGroupByVersionProvider> DEFAULT_VAR_GROUP_BY_VERSION_MAPPING = new LinkedHashMap<>();

    /**
     * Insertion order is kept, so variables are written in the order they were first added.
     */
    @NotNull
    private final LinkedHashMap<String, VarGroup> variableMap;
    private         AcVersion                     version;

    /**
     * null means "not computed yet". The field is volatile so a value computed lazily in
     * getCodePage() is visible to other threads.
     */
    private volatile AcCodePage codePage = null;

    private interface VarGroupByVersionProvider
    {
        @Nullable
        VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial);
    }

    /**
     * Ignores the version; only the imperial/metric choice selects the group. The one-argument
     * constructor uses the same group for both.
     */
    private static class IndifferentVarGroupByVersionProvider implements VarGroupByVersionProvider
    {
        @NotNull
        private final VarGroup groupImperial;
        @NotNull
        private final VarGroup groupMetric;

        public IndifferentVarGroupByVersionProvider(@NotNull VarGroup groupImperial, @NotNull VarGroup groupMetric)
        {
            this.groupImperial = groupImperial;
            this.groupMetric = groupMetric;
        }

        private IndifferentVarGroupByVersionProvider(@NotNull VarGroup group)
        {
            this(group, group);
        }

        @Nullable
        @Override
        public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial)
        {
            return imperial ? groupImperial : groupMetric;
        }
    }

    /**
     * Builds a new group on every call, so each header gets the Julian date of the moment it asks,
     * not a date fixed at registration.
     */
    private static class IndifferentCurrentDateVarGroupByVersionProvider implements VarGroupByVersionProvider
    {
        @NotNull
        private final String varName;

        public IndifferentCurrentDateVarGroupByVersionProvider(@NotNull String varName)
        {
            this.varName = varName;
        }

        @Nullable
        @Override
        public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial)
        {
            return new VarGroup(varName, new DxfFloatGroup((short) 40, JulianDate.getCurrentJulianDate()));
        }
    }

    public static class VarGroup implements PropertyInfoProvider
    {
        @NotNull
        private final String   variableName;
        @NotNull
        private final DxfGroup group;

        /**
         * The name is canonized once here, so write() and property output always use the canonical
         * form.
         */
        public VarGroup(@NotNull String variableName, @NotNull DxfGroup group)
        {
            this.variableName = canonize(variableName);
            this.group = group;
        }

        /**
         * A header variable is written as its name under code 9, followed by its value group.
         */
        public void write(@NotNull DxfWriter writer) throws AcException
        {
            writer.write(9, variableName);
            getGroup().write(writer);
        }

        @NotNull
        public String getVariableName()
        {
            return variableName;
        }

        @NotNull
        public DxfGroup getGroup()
        {
            return group;
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> collector)
        {
            collector.accept(ObjectPropertyInfo.getDirect(variableName, getGroup().getContent()));
        }
    }

    private static void registerIndifferentDefault(@NotNull String varName, @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentVarGroupByVersionProvider(new VarGroup(varName, defaultGroup)));
    }

    private static void registerIndifferentDefault(@NotNull String varName, @NotNull DxfGroup imperialDefaultGroup,
                                                   @NotNull DxfGroup metricDefaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentVarGroupByVersionProvider(
                new VarGroup(varName, imperialDefaultGroup), new VarGroup(varName, metricDefaultGroup)));
    }

    private static void registerPeriodDefault(@NotNull String varName,
                                              @NotNull AcVersion sinceVersion, @NotNull AcVersion untilVersion,
                                              @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new FromToVarGroupByVersionProvider(
                sinceVersion, untilVersion, new VarGroup(varName, defaultGroup)));
    }

    private static void registerFromDefault(@NotNull String varName, @NotNull AcVersion applicableFrom, @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new SwitchVarGroupByVersionProvider(
                applicableFrom, null, new VarGroup(varName, defaultGroup)));
    }

    private static void registerFromDefault(@NotNull String varName, @NotNull AcVersion applicableFrom,
                                            @NotNull DxfGroup defaultGroup, @NotNull DxfGroup fallbackGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new SwitchVarGroupByVersionProvider(
                applicableFrom, null, null, new VarGroup(varName, defaultGroup), new VarGroup(
                varName, fallbackGroup)));
    }

    private static void registerUntilDefault(@NotNull String varName, @NotNull AcVersion applicableUntilExclusive, @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new SwitchVarGroupByVersionProvider(
                applicableUntilExclusive, new VarGroup(varName, defaultGroup), null));
    }

    private static void registerIndifferentDateNow(@NotNull String varName)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentCurrentDateVarGroupByVersionProvider(varName));
    }

    private static void registerFromDateNow(@NotNull String varName, @NotNull AcVersion applicableFrom)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentCurrentDateVarGroupByVersionProvider(varName));
    }

    @NotNull
    static AcHeader createDefaultHeaderSection(@NotNull Drawing drawing, @NotNull AcVersion acadVersion, @NotNull AcSettings settings)
    {
        final AcHeader header = new AcHeader(drawing);
        final boolean imperial = settings.getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;
        // $ACADVER is set and the version field assigned before the defaults, because the
        // providers and isDefinedInVersion depend on the target version.
        header.setVariableValue("$ACADVER", new DxfStringGroup((short) 1, acadVersion.toString()));
        header.version = acadVersion;
        for (Map.Entry<String, VarGroupByVersionProvider> e : DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.entrySet())
        {
            // A null group means the variable has no default for this version, so it is left out
            // of the header.
            final VarGroup varGroup = e.getValue().getVarGroup(acadVersion, imperial);
            if (varGroup != null)
            {
                header.setVariable(varGroup);
            }
        }
        // The code page from the settings replaces any registered default, but only for versions
        // that define $DWGCODEPAGE.
        if (isDefinedInVersion("$DWGCODEPAGE", acadVersion))
        {
            header.setGroup("$DWGCODEPAGE", new DxfStringGroup((short) 3, settings.getDefaultCodePage().getDxfName()));
        }
        // New headers start their handle seed at 0x100 (256).
        header.setHandleSeed(0x100);
        return header;
    }

    /*package*/ AcHeader(@NotNull Drawing drawing)
    {
        super(drawing, "HEADER");
        this.variableMap = new LinkedHashMap<>();
    }

    /**
     * Returns the map's live values view, not a copy. Later changes to the header show through it.
     */
    public Collection<VarGroup> getVariables()
    {
        return variableMap.values();
    }

    @Override
    public void read(@NotNull DxfGroupAccess dga) throws AcException
    {
        String currentVar = "";
        Point3D point = null;
        boolean hasY = false;
        boolean hasZ = false;
        final AcReporter logger = getDrawing();
        do
        {
            final DxfGroup group = dga.readGroup();
            switch (group.getCode())
            {
                case 0:
                    if ("ENDSEC".equals(group.getContentAsString()))
                    {
                        // Same flush as for a new code 9. The last variable before ENDSEC would
                        // otherwise lose its point.
                        if (point != null)
                        {
                            if (hasZ)
                            {
                                this.addVariable(currentVar, new DxfPoint3DGroup((short) 10, point));
                            } else if (hasY)
                            {
                                this.addVariable(currentVar, new DxfPoint2DGroup((short) 10, point.x, point.y));
                            } else
                            {
                                this.addVariable(currentVar, new DxfFloatGroup((short) 10, point.x));
                            }
                        }
                        return;
                    }
                    else
                    {
                        int offset = 0;
                        // With the "GerberRepair" property set, a repeated SECTION/HEADER start
                        // inside the header is skipped instead of failing. This costs one extra
                        // group read.
                        if ((getDrawing().getAdditionalProperties().get("GerberRepair") != null) && "SECTION".equals(group.getContentAsString()))
                        {
                            dga.read();
                            if ((dga.getCode() == 2) && "HEADER".equals(dga.valToKeyword()))
                            {
                                break; // ignore that section start, we are in a header
                            }
                            // One group is two lines (code and value). After the extra read, the
                            // reader is one group past the line at fault.
                            offset = 2; // so the line number points to the line with the mismatch
                        }
                        throw new AcException("err!InHeader", group.getContentAsString(), dga.getLineNr() - offset);
                    }

                case 1:
                    this.addVariable(currentVar, group);
                    if (currentVar.equals("$ACADVER"))
                    {
                        logger.showStatus("   $ACADVER="+group.getContentAsString());
                        // Clears the stored version so getVersion(logger) cannot return one from
                        // before this $ACADVER group. The reader is switched at once, so all
                        // following groups are decoded for that version.
                        this.version = null;
                        dga.setVersion(this.getVersion(logger));
                    }
                    break;

                case 3:
                    this.addVariable(currentVar, group);
                    if (currentVar.equals("$DWGCODEPAGE"))
                    {
                        logger.showStatus("   $DWGCODEPAGE=" + group.getContentAsString());
                        // reset caches
                        this.codePage = null;
                        final AcCodePage codePage = getCodePage();
                        // test for unsupported encoding
                        if (codePage != AcCodePage.CODEPAGE_UNSET
                                && "?<UNSUPPORTED ENCODING>?".equals(codePage.getMapper().bytesToUnicode(new byte[]{69, 78, 68, 83, 69, 70}, 0, 6)))
                        {
                            this.codePage = AcCodePage.CODEPAGE_UNSET;
                        }
                        // mark unsupported
                        if (codePage == AcCodePage.CODEPAGE_UNSET)
                        {
                            logger.showWarningRes("err!UnsupportedCodepage",
                                    group.getContentAsString(), String.valueOf(dga.getLineNr()));
                        }
                    }
                    break;

                // A new name flushes the point gathered from codes 10/20/30 for the previous
                // variable. Only x gives a float group, x and y give a 2D point, and any z gives a
                // 3D point even without y. The flags are then reset so the next variable starts
                // clean.
                case 9:
                    if (point != null)
                    {
                        if (hasZ)
                        {
                            this.addVariable(currentVar, new DxfPoint3DGroup((short) 10, point));
                        } else if (hasY)
                        {
                            this.addVariable(currentVar, new DxfPoint2DGroup((short) 10, point.x, point.y));
                        } else
                        {
                            this.addVariable(currentVar, new DxfFloatGroup((short) 10, point.x));
                        }
                        point = null;
                        hasY = false;
                        hasZ = false;
                    }
                    currentVar = group.getContentAsString();
                    break;

                case 10:
                    if (point == null)
                    {
                        point = new Point3D();
                    }
                    point.x = dga.valToDouble();
                    break;

                case 20:
                    if (point == null)
                    {
                        point = new Point3D();
                    }
                    hasY = true;
                    point.y = dga.valToDouble();
                    break;

                case 30:
                    if (point == null)
                    {
                        point = new Point3D();
                    }
                    hasZ = true;
                    point.z = dga.valToDouble();
                    break;

                // Codes 40 and 70 share the default path: every code not handled above is stored
                // unchanged under the current variable name.
                case 40:
                case 70:
                default:
                    this.addVariable(currentVar, group);
                    break;
            }
        } while (true); // continue until ENDSEC
    }

    @SuppressWarnings("return.type.incompatible")
    @Nullable
    private DxfGroup getDefaultGroupFor(@NotNull String varName)
    {
        final String v = canonize(varName);
        final VarGroupByVersionProvider rule = DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.get(v);
        if (rule != null)
        {
            final VarGroup varGroup = rule.getVarGroup(this.getVersion(), this.isUsingImperialMetrics());
            if (varGroup != null)
            {
                return varGroup.getGroup();
            }
        }
        return null;
    }

    @Nullable
    private IPoint2D getDefaultPoint2DFor(@NotNull String varName)
    {
        final DxfGroup g = getDefaultGroupFor(varName);
        if (g instanceof DxfPoint2DGroup)
        {
            return ((DxfPoint2DGroup) g).getValue();
        }
        return null;
    }

    @Nullable
    private IPoint3D getDefaultPoint3DFor(@NotNull String varName)
    {
        final DxfGroup g = getDefaultGroupFor(varName);
        if (g instanceof DxfPoint3DGroup)
        {
            return ((DxfPoint3DGroup) g).getValue();
        }
        return null;
    }

    @NotNull
    public AcCodePage getCodePage()
    {
        if (codePage == null)
        {
            // From UTF_8_VERSION on, the text encoding is always UTF-8, whatever $DWGCODEPAGE
            // says.
            if (getVersion().isSameOrNewer(AcVersion.UTF_8_VERSION))
            {
                // newer versions always use UTF-8
                codePage = AcCodePage.CODEPAGE_UTF_8;
            }
            else
            {
                codePage = getCodePage(getStringVar("$DWGCODEPAGE"));
            }
        }
        return codePage;
    }

    /**
     * The variable is always written. The cache is only updated for versions before UTF_8_VERSION,
     * because newer ones stay UTF-8.
     */
    public void setDrawingCodePage(@NotNull AcCodePage codePage)
    {
        setVariable("$DWGCODEPAGE", new DxfStringGroup((short) 3, codePage.getDxfName()));
        if (!getVersion().isSameOrNewer(AcVersion.UTF_8_VERSION))
            this.codePage = codePage;
    }

    /**
     * Reads $DWGCODEPAGE directly, bypassing the cache and the UTF-8 rule. For newer versions this
     * can differ from getCodePage().
     */
    @NotNull
    public AcCodePage getDrawingCodePage()
    {
        return getCodePage(getStringVar("$DWGCODEPAGE"));
    }

    /**
     * Convert a codepage name to the associated code page.
     *
     * @param var the name of the CODEPAGE-var
     * @param defaultCodePage fallback code page
     * @return the associated code page
     */
    @NotNull
    public static AcCodePage getCodePage(@NotNull String var, @NotNull AcCodePage defaultCodePage)
    {
        return AcCodePage.getCodePage(var, defaultCodePage);
    }

    /**
     * Convert a codepage name to the associated code page.
     *
     * @param var the name of the CODEPAGE-var
     * @return the associated code page
     */
    @NotNull
    public static AcCodePage getCodePage(String var)
    {
        return AcCodePage.getCodePage(var, AcCodePage.CODEPAGE_UNSET);
    }

    @Nullable
    public IPoint2D getMinimalModelLimit()
    {
        return getPoint2DVar("$LIMMIN");
    }

    public void setMinimalModelLimit(@NotNull IPoint2D minimalModelLimit)
    {
        setVariable("$LIMMIN", new DxfPoint2DGroup((short) 10, minimalModelLimit));
    }

    @Nullable
    public IPoint2D getMaximalModelLimit()
    {
        return getPoint2DVar("$LIMMAX");
    }

    public void setMaximalModelLimit(@NotNull IPoint2D maximalModelLimit)
    {
        setVariable("$LIMMAX", new DxfPoint2DGroup((short) 10, maximalModelLimit));
    }

    @Nullable
    public IPoint2D getMinimalPaperLimit()
    {
        return getPoint2DVar("$PLIMMIN");
    }

    public void setMinimalPaperLimit(@NotNull IPoint2D minimalPaperLimit)
    {
        setVariable("$PLIMMIN", new DxfPoint2DGroup((short) 10, minimalPaperLimit));
    }

    @Nullable
    public IPoint2D getMaximalPaperLimit()
    {
        return getPoint2DVar("$PLIMMAX");
    }

    public void setMaximalPaperLimit(@NotNull IPoint2D maximalPaperLimit)
    {
        setVariable("$PLIMMAX", new DxfPoint2DGroup((short) 10, maximalPaperLimit));
    }

    public boolean isOrthogonalMode()
    {
        return getBooleanVar("$ORTHOMODE", false);
    }

    public void setOrthogonalMode(boolean orthogonalMode)
    {
        setBooleanVariable("$ORTHOMODE", orthogonalMode);
    }

    public boolean isAutomaticRegeneration()
    {
        return getBooleanVar("$REGENMODE", true);
    }

    public void setAutomaticRegeneration(boolean automaticRegeneration)
    {
        setBooleanVariable("$REGENMODE", automaticRegeneration);
    }

    public boolean isFilling()
    {
        return getBooleanVar("$FILLMODE", true);
    }

    public void setFilling(boolean use)
    {
        setBooleanVariable("$FILLMODE", use);
    }

    public boolean isQuickTextMode()
    {
        return getBooleanVar("$QTEXTMODE", false);
    }

    public void setQuickTextMode(boolean quickTextMode)
    {
        setBooleanVariable("$QTEXTMODE", quickTextMode);
    }

    public boolean isTextMirroringEnabled()
    {
        return getBooleanVar("$MIRRTEXT", true);
    }

    public void setTextMirroringEnabled(boolean enabled)
    {
        setBooleanVariable("$MIRRTEXT", enabled);
    }

    public double getLineTypeScale()
    {
        return getFloatVarCanonized("$LTSCALE", 1);
    }

    public void setLineTypeScale(double scale)
    {
        setVariable("$LTSCALE", new DxfFloatGroup((short) 40, scale));
    }

    public boolean isUsingPaperLineTypeScale()
    {
        // When the variable is absent, the default follows the unit system: true for imperial,
        // false for metric.
        return getBooleanVar("$PSLTSCALE", isUsingImperialMetrics());
    }

    public void setUsingPaperLineTypeScale(boolean use)
    {
        setBooleanVariable("$PSLTSCALE", use);
    }

    @NotNull
    public DragMode getDragMode()
    {
        return getEnumVar("$DRAGMODE", DragMode.values(), 2);
    }

    public void setDragMode(@NotNull DragMode dragMode)
    {
        // The ordinal is stored, so reordering the DragMode constants changes the values written
        // and read back.
        setVariable("$DRAGMODE", new DxfInt16Group((short) 70, (short) dragMode.ordinal()));
    }

    @NotNull
    public EnumBitMask<ObjectSnapFlags> getObjectSnapMode()
    {
        final short value = getShortVarCanonized("$OSMODE", 0);
        // Zero is mapped to the shared NONE mask without decoding.
        return (value == 0) ? ObjectSnapFlags.NONE : ObjectSnapFlags.fromInternal(value);
    }

    public void setObjectSnapMode(@NotNull EnumBitMask<ObjectSnapFlags> snapFlags)
    {
        // Only the low 16 bits of the mask survive the cast to short. For example, a bit value of
        // 0x10000 is written as 0.
        setVariable("$OSMODE", new DxfInt16Group((short) 70, (short) snapFlags.getBitMask().low32()));
    }

    @NotNull
    public AttributeVisibility getAttributeVisibility()
    {
        return getEnumVar("$ATTMODE", AttributeVisibility.values(), 1);
    }

    public void setAttributeVisibility(@NotNull AttributeVisibility visibility)
    {
        // Stored as the ordinal, the same as $DRAGMODE.
        setVariable("$ATTMODE", new DxfInt16Group((short) 70, (short) visibility.ordinal()));
    }

    public double getCurrentTextSize()
    {
        // Default when absent: 0.2 for imperial, 2.5 for metric.
        return getFloatVarCanonized("$TEXTSIZE", isUsingImperialMetrics() ? 0.2 : 2.5);
    }

    public void setCurrentTextSize(double textSize)
    {
        setVariable("$TEXTSIZE", new DxfFloatGroup((short) 40, textSize));
    }

    public double getCurrentTraceWidth()
    {
        // Default when absent: 0.05 for imperial, 1.0 for metric.
        return getFloatVarCanonized("$TRACEWID", isUsingImperialMetrics() ? 0.05 : 1.0);
    }

    public void setCurrentTraceWidth(double traceWidth)
    {
        setVariable("$TRACEWID", new DxfFloatGroup((short) 40, traceWidth));
    }

    /**
     * Falls back to the drawing's default text style when $TEXTSTYLE is missing or names no style
     * of this drawing.
     */
    @NotNull
    public AcTextStyle getCurrentTextStyle()
    {
        @SuppressWarnings("dereference.of.nullable")
        final String textStyleName = getStringVarCanonized("$TEXTSTYLE");
        if (textStyleName != null)
        {
            final AcTextStyle style = getDrawing().getTextStyle(textStyleName);
            if (style != null)
            {
                return style;
            }
        }
        return getDrawing().getDefaultTextStyle();
    }

    public void setCurrentTextStyle(@NotNull AcTextStyle textStyle)
    {
        // The style must belong to this drawing, so the stored name can later be resolved against
        // it.
        checkSameDrawing(textStyle);
        setVariable("$TEXTSTYLE", new DxfStringGroup((short) 7, textStyle.getName()));
    }

    /**
     * Falls back to the drawing's default layer when $CLAYER is missing or names no layer of this
     * drawing.
     */
    @NotNull
    public AcLayer getCurrentLayer()
    {
        @SuppressWarnings("dereference.of.nullable")
        final String layerName = getStringVarCanonized("$CLAYER");
        if (layerName != null)
        {
            final AcLayer layer = getDrawing().getLayer(layerName);
            if (layer != null)
            {
                return layer;
            }
        }
        return getDrawing().getDefaultLayer();
    }

    public void setCurrentLayer(@NotNull AcLayer layer)
    {
        checkSameDrawing(layer);
        setVariable("$CLAYER", new DxfStringGroup((short) 8, layer.getName()));
    }

    /**
     * Falls back to the drawing's default line type when $CELTYPE is missing or unknown.
     */
    @NotNull
    public AcLineType getCurrentLineType()
    {
        @SuppressWarnings("dereference.of.nullable")
        final String lineTypeName = getStringVarCanonized("$CELTYPE");
        if (lineTypeName != null)
        {
            final AcLineType lineType = getDrawing().getLineType(lineTypeName);
            if (lineType != null)
            {
                return lineType;
            }
        }
        return getDrawing().getDefaultLineType();
    }

    public void setCurrentLineType(@NotNull AcLineType lineType)
    {
        checkSameDrawing(lineType);
        setVariable("$CELTYPE", new DxfStringGroup((short) 6, lineType.getName()));
    }

    public short getCurrentColorIndex()
    {
        return getShortVarCanonized("$CECOLOR", 256);
    }

    public void setCurrentColorIndex(short colorIndex)
    {
        setVariable("$CECOLOR", new DxfInt16Group((short) 62, colorIndex));
    }

    public double getCurrentEntityLineTypeScale()
    {
        return getFloatVarCanonized("$CELTSCALE", 1);
    }

    public void setCurrentEntityLineTypeScale(double entityLineTypeScale)
    {
        setVariable("$CELTSCALE", new DxfFloatGroup((short) 40, entityLineTypeScale));
    }

    @NotNull
    public DeleteTemporaryObjectsBehavior getDeleteTemporaryObjectsBehavior()
    {
        // Values that fromInternal does not recognise give Retain.
        return DeleteTemporaryObjectsBehavior.fromInternal(getShortVarCanonized("$DELOBJ", 0),
                DeleteTemporaryObjectsBehavior.Retain);
    }

    public void setDeleteTemporaryObjectsBehavior(@NotNull DeleteTemporaryObjectsBehavior behavior)
    {
        setVariable("$DELOBJ", new DxfInt16Group((short) 70, behavior.getInternalValue()));
    }

    public boolean isDisplayingSilhouettes()
    {
        return getBooleanVar("$DISPSILH", false);
    }

    public void setDisplayingSilhouetteCurves(boolean displayingSilhouetteCurves)
    {
        setBooleanVariable("$DISPSILH", displayingSilhouetteCurves);
    }
}
