package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Scale definitions.
 */
public class AcScale extends AcObject<AcScale> {
    /**
     * Named scale object, such as "1:50", expressed as a ratio of paper units to drawing units.
     */
    public static final String DXF_RECORD_NAME = "SCALE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbScale";

    static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN;

    /**
     * The name of the {@link RootExtendedDataEntry eed} with the information of a special decomposition of annotative entities.
     */
    public static final String APPID_ANNOTATIVE_DECOMPOSITION = "AcadAnnotativeDecomposition";
    /**
     * The name of the {@link RootExtendedDataEntry eed} with the information of a special decomposition of annotative {@link AcMText} entities.
     */
    public static final String APPID_ANNOTATIVE_MTEXT_DECOMPOSITION = "AcadAnnotativeMTextDecomposition";
    /**
     * The name of the {@link RootExtendedDataEntry eed} with the information of a special decomposition of non-annotative {@link AcHatch} entities.
     */
    public static final String APPID_ANNOTATIVE_HATCH_DECOMPOSITION = "AcadNonAnnoHatchDecomposition";

    /**
     * The key of the xrecord in the extension dictionary of a layer with the scale information of an annotational layer.
     */
    public static final String KEY_SCALE_INFO = "ASDK_XREC_ANNO_SCALE_INFO";

    /**
     * All eed application ids of annotative decompositions.
     */
    private static final String[] EED_ANY_ANNOTATIVE_DECOMPOSITION = {
            APPID_ANNOTATIVE_DECOMPOSITION,
            APPID_ANNOTATIVE_MTEXT_DECOMPOSITION,
            APPID_ANNOTATIVE_HATCH_DECOMPOSITION
    };

    /**
     * The expected version of the record stored under {@link #KEY_SCALE_INFO}.
     */
    private static final Short SCALE_INFO_VERSION = (short) 1;

    private static final String I18N_PREFIX = "AcScale#";
    static final String I18N_TAG_DESCRIPTION = I18N_PREFIX + "description";
    static final String I18N_TAG_FLAGS = I18N_PREFIX + "flags";
    static final String I18N_TAG_PAPER_UNITS = I18N_PREFIX + "paperUnits";
    static final String I18N_TAG_DRAWING_UNITS = I18N_PREFIX + "drawingUnits";
    static final String I18N_TAG_UNIT_SCALE = I18N_PREFIX + "unitScale";

    /**
     * Shown name of the scale; the current annotation scale variable refers to a scale by this
     * text.
     */
    @NotNull
    private String description;
    private short unknownFlags;
    private double paperUnits;
    private double drawingUnits;
    private boolean unitScale;

    public AcScale(@NotNull Drawing drawing) {
        this("", 1.0, 1.0, drawing);
    }

    public AcScale(@NotNull String description, double paperUnits, double drawingUnits, @NotNull Drawing drawing) {
        super(drawing);
        this.description = description;
        this.paperUnits = paperUnits;
        this.drawingUnits = drawingUnits;
        // Unit scale is taken as exact equality of the two values, for example 1:1 but not
        // 2:2.000001.
        unitScale = paperUnits == drawingUnits;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        AcScale source2 = (AcScale) source;
        description = source2.description;
        unknownFlags = source2.unknownFlags;
        paperUnits = source2.paperUnits;
        drawingUnits = source2.drawingUnits;
        unitScale = source2.unitScale;
    }

    @Override
    @Nullable
    public AcScale getSameObject(@NotNull Drawing targetDrawing) {
        // Finds the scale in the target drawing that matches this one's values, so cloning reuses
        // that scale instead of adding a duplicate.
        List<AcScale> sameScales = new LinkedList<>(targetDrawing.getScales());
        if (!sameScales.isEmpty()) {
            // remove all that don't match in the values
            Types.filterOut(sameScales, scale -> scale.unknownFlags != unknownFlags
                    || scale.paperUnits != paperUnits
                    || scale.drawingUnits != drawingUnits
                    || scale.unitScale != unitScale);
            if (!sameScales.isEmpty()) {
                // check for similar names
                if (sameScales.size() > 1) {
                    for (AcScale scale : sameScales) {
                        if (scale.description.equalsIgnoreCase(description)) return scale;
                    }
                }
                // and return the first as defined in the source
                return sameScales.get(0);
            }
        }
        return null;
    }

    @Override
    @NotNull
    protected AcScale create(@NotNull Drawing drawingForClone) {
        return new AcScale(drawingForClone);
    }

    public short getUnknownFlags() {
        return unknownFlags;
    }

    public void setUnknownFlags(short unknownFlags) {
        this.unknownFlags = unknownFlags;
    }

    public double getPaperUnits() {
        return paperUnits;
    }

    public void setPaperUnits(double paperUnits) {
        this.paperUnits = paperUnits;
    }

    public double getDrawingUnits() {
        return drawingUnits;
    }

    public void setDrawingUnits(double drawingUnits) {
        this.drawingUnits = drawingUnits;
    }

    public boolean isUnitScale() {
        return unitScale;
    }

    public void setUnitScale(boolean unitScale) {
        this.unitScale = unitScale;
    }

    public double getScalingFactor() {
        // Ratio of paper to drawing units, for example 1/50 = 0.02 for "1:50"; gives infinity or
        // NaN when drawingUnits is zero.
        return paperUnits / drawingUnits;
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion forVersion) {
        return true;
    }

    /**
     * Return the severity of data loss whenever this object is lost for data processing.
     *
     * @return the severity in this class {@link de.torrino.ac.db.AcObject.MissingSeverity#Venial}
     */
    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    /**
     * Returns the reasons for privacy leaks this object can contain on a DWG export.
     *
     * @return the privacy leak flags. For this object it is the flags for the framework core elements.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    /**
     * Returns the reasons for privacy leaks this object can contain on a DXF export.
     *
     * @return the privacy leak flags. For this object it is the flags for the framework core elements.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState dxfReadState) {
        switch (code) {
            case 300:
                description = value;
                return true;
            default:
                return super.setGroup(code, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState dxfReadState) {
        switch (code) {
            case 140:
                paperUnits = value;
                return true;
            case 141:
                drawingUnits = value;
                return true;
            default:
                return super.setGroup(code, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState dxfReadState) {
        switch (code) {
            case 70:
                unknownFlags = value;
                return true;
            case 290:
                unitScale = value != 0;
                return true;
            default:
                return super.setGroup(code, value, dxfReadState);
        }
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator wp) {
        super.prepareWrite(wp);
        // Recomputed on every write, so a flag set by hand or read from a file is replaced by the
        // equality of the unit values.
        unitScale = paperUnits == drawingUnits;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter output) throws AcException {
        writePreamble(output);
        output.writeInt16(70, unknownFlags);
        output.write(300, description);
        output.writeFloat(140, paperUnits);
        output.writeFloat(141, drawingUnits);
        output.write(290, unitScale);
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CAPABILITY_FLAGS;
    }

    /**
     * Collect all properties of this object.
     *
     * @param consumer the consumer of the collected properties
     */
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_DESCRIPTION, description, new int[]{300}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_FLAGS, unknownFlags, new int[]{70}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_PAPER_UNITS, paperUnits, new int[]{140}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_DRAWING_UNITS, drawingUnits, new int[]{141}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_UNIT_SCALE, unitScale, 290));
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    public void setDescription(@NotNull String description) {
        // An unchanged name returns early and leaves the variable alone.
        if (description.equals(this.description)) return;
        // if the scale to change is the CAnnoScale variable then set the variable value as well.
        AcDictionaryVariable cAnnoScale = getDrawing().getDictionaryVariable("CANNOSCALE");
        if (cAnnoScale != null) {
            // The variable is updated before the field changes, since the comparison needs the old
            // name.
            if (cAnnoScale.getValue().equals(this.description)) cAnnoScale.setValue(description);
        }
        this.description = description;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + description + ")";
    }

    /**
     * How much would an entity has to be scaled up/down if the source scale would be changed into this one.
     *
     * @param fromScale the source scale
     * @return the scaling factor
     */
    public double getScalingFactorFrom(@NotNull AcScale fromScale) {
        // f = (fromScale.paperUnits * this.drawingUnits) / (fromScale.drawingUnits * this.paperUnits)
        return fromScale.getScalingFactor() / getScalingFactor();
    }

    /**
     * Returns an annotation scale decomposition data for this object if any.
     *
     * @param object the annotational object
     * @return the scaling decomposition data if any
     */
    @Nullable
    public static RootExtendedDataEntry getAnnotationDecompositionData(@NotNull AcHandledObject<?> object) {
        // check for an annotational decomposition
        for (String appId : EED_ANY_ANNOTATIVE_DECOMPOSITION) {
            RootExtendedDataEntry eed = object.getExtendedData(appId);
            if (eed != null) return eed;
        }
        return null;
    }

    /**
     * Checks the annotational scales for this layer.
     *
     * @param layer the layer to search the scales
     * @return available scales as of a pair of scale and layer from which these scales are used
     */
    @Nullable
    public static OrderedPair<AcScale, AcLayer> getScaleInfo(@NotNull AcLayer layer) {
        AcDictionary extDict = layer.getExtensionDictionary();
        AcXRecord xRecord;
        if (extDict != null && (xRecord = extDict.getObjectAs(KEY_SCALE_INFO, AcXRecord.class)) != null) {
            List<DxfGroup> dxfGroups = xRecord.getGroups();
            // version
            if (dxfGroups.size() >= 3) {
                DxfGroup dxfGroup = dxfGroups.get(0);
                if (dxfGroup.getCode() == 70 && dxfGroup.getNonNullContent().equals(SCALE_INFO_VERSION)) {
                    dxfGroup = dxfGroups.get(1);
                    if (dxfGroup.getCode() == 340 && dxfGroup instanceof DxfHandleGroup) {
                        AcScale scale = ((DxfHandleGroup) dxfGroup).getObjectAs(AcScale.class);
                        if (scale != null) {
                            dxfGroup = dxfGroups.get(2);
                            // This group is cast without an instanceof check, unlike the previous
                            // one, so a code 340 group of another type would throw a
                            // ClassCastException.
                            if (dxfGroup.getCode() == 340) {
                                AcLayer infoLayer = ((DxfHandleGroup) dxfGroup).getObjectAs(AcLayer.class);
                                if (infoLayer != null) return OrderedPair.create(scale, infoLayer);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    static ScaleInfo getDefaultScaleInfo(@NotNull String paperSize) {
        return DEFAULT_SCALES_BY_KEY.get(paperSize);
    }

    /**
     * Adds the default scales with fixed handle values; scaleInfo.key, not the description, is the
     * dictionary key.
     */
    static void addDefaultScales(@NotNull AcDictionary scaleList) {
        Drawing drawing = scaleList.getDrawing();
        for (ScaleInfo scaleInfo : DEFAULT_SCALES) {
            AcScale scale = new AcScale(scaleInfo.description, scaleInfo.paperUnits, scaleInfo.drawingUnits, drawing);
            scale.getHandle().setValue(scaleInfo.handleValue);
            scaleList.addEntry(scaleInfo.key, scale, false);
            scale.setSoftOwner(scaleList);
        }
    }

    @SuppressWarnings("MagicNumber")
    private static final Indexable<ScaleInfo> DEFAULT_SCALES = Indexable.viewArray(
            new ScaleInfo[]{
                    new ScaleInfo("A0", "1:1", 1d, 1d, 269L),
                    new ScaleInfo("A1", "1:2", 1d, 2d, 446L),
                    new ScaleInfo("A2", "1:4", 1d, 4d, 447L),
                    new ScaleInfo("A3", "1:5", 1d, 5d, 448L),
                    new ScaleInfo("A4", "1:8", 1d, 8d, 449L),
                    new ScaleInfo("A5", "1:10", 1d, 10d, 450L),
                    new ScaleInfo("A6", "1:16", 1d, 16d, 451L),
                    new ScaleInfo("A7", "1:20", 1d, 20d, 452L),
                    new ScaleInfo("A8", "1:30", 1d, 30d, 453L),
                    new ScaleInfo("A9", "1:40", 1d, 40d, 454L),
                    new ScaleInfo("B0", "1:50", 1d, 50d, 455L),
                    new ScaleInfo("B1", "1:100", 1d, 100d, 456L),
                    new ScaleInfo("B2", "2:1", 2d, 1d, 457L),
                    new ScaleInfo("B3", "4:1", 4d, 1d, 458L),
                    new ScaleInfo("B4", "8:1", 8d, 1d, 459L),
                    new ScaleInfo("B5", "10:1", 10d, 1d, 460L),
                    new ScaleInfo("B6", "100:1", 100d, 1d, 461L),
            }
    );
    /**
     * Filled by the static block below, which runs after DEFAULT_SCALES is set because static
     * initialisers run in source order.
     */
    private static final Map<String, ScaleInfo> DEFAULT_SCALES_BY_KEY = new HashMap<>();

    static {
        DEFAULT_SCALES.forEach(scaleInfo -> DEFAULT_SCALES_BY_KEY.put(scaleInfo.key, scaleInfo));
    }

    private static class ScaleInfo {
        @NotNull
        private final String key;
        @NotNull
        private final String description;
        private final double paperUnits;
        private final double drawingUnits;
        private final long handleValue;

        public ScaleInfo(@NotNull String key, @NotNull String description, double paperUnits, double drawingUnits, long handleValue) {
            this.key = key;
            this.description = description;
            this.paperUnits = paperUnits;
            this.drawingUnits = drawingUnits;
            this.handleValue = handleValue;
        }
    }
}
